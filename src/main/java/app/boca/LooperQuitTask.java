/*
 * Runnable that, when run, calls cancel() on its ProfileSearchThread so that thread's own looper
 * is quit.
 */
package app.boca;

class LooperQuitTask implements Runnable {
	final ProfileSearchThread	owner;
	
    LooperQuitTask(ProfileSearchThread owner) {
        this.owner = owner;
    }

    public void run() {
        // posted to the main looper: quit the owner thread's own looper, not the current one
        owner.cancel();
    }
}
