package app.boca;

import android.os.Looper;

class LooperQuitTask implements Runnable {
	final ProfileSearchThread	owner;
	
    LooperQuitTask(ProfileSearchThread owner) {
        this.owner = owner;
    }

    public void run() {
        Looper.myLooper().quit();
    }
}
