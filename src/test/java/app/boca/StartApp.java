/*
 * Walks the launched window's view tree depth-first from the decor view and prints every shown,
 * non-empty text view, including buttons, beneath a heading line with the action bar title and
 * subtitle. It prints only after the main looper has run for 100 ms, so start-up work posted with
 * that delay has already changed the screen.
 */
package app.boca;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: Robolectric, the host here, launches MainActivity from the manifest
 * and this prints the start screen's visible texts and buttons. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Runs main-looper tasks posted up to 100 ms ahead; without this the tree would be printed
		// before the delayed view change.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		System.out.println("== " + main.getActionBar().getTitle() + " | " + main.getActionBar().getSubtitle());
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown is false when any ancestor is not visible, so a hidden view ends the walk for
		// its whole subtree.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
