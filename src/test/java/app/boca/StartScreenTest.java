/*
 * Robolectric tests of the start screen. Each test launches a fresh MainActivity through
 * setupActivity. With the default network, the first test checks the welcome text, logo and action
 * bar, and which buttons start out gone. It then clicks each entry control in turn and checks
 * which activity that click starts. With no active network, the second test checks that the
 * no-internet text appears in the description and in a toast, and that tapping the content area
 * starts nothing.
 */
package app.boca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 7 job 1: the start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void startScreenShowsWelcomeAndButtonsOpenTheirScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertFalse(PwtConfig.getEngineeringMode());
		TextView text = main.findViewById(R.id.tv_Main_Description);
		assertTrue(text.getText().toString().startsWith(main.getString(R.string.welcome_splash)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_Main_logo).getVisibility());
		assertEquals(main.getString(R.string.app_name), main.getActionBar().getTitle());
		assertEquals(main.getString(R.string.main_actionbar_string_Subtitle), main.getActionBar().getSubtitle());
		// These six are gone at launch yet are still clicked below, because performClick runs the
		// click listener whatever the view's visibility is.
		for (int id : new int[] { R.id.btn_goPractitionerRoom, R.id.btn_goForgetPwd, R.id.btn_main_goBarcodeScan,
				R.id.btn_main_goMap, R.id.btn_goPatientList, R.id.btn_goPractitionerProfile })
			assertEquals(View.GONE, main.findViewById(id).getVisibility());

		// the controls view slides away 100 ms after start; the main buttons stay
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// isShown needs every ancestor to be visible too, so this shows the main buttons'
		// container stayed on screen after the delayed change.
		assertTrue(main.findViewById(R.id.btn_goLogin).isShown());

		// ids and screens are parallel arrays: a click on ids[i] must start screens[i], so add or
		// remove entries in both at once; the last id, the whole content area, opens
		// LoginMenuActivity.
		int[] ids = { R.id.btn_goLogin, R.id.btn_goSignUp, R.id.btn_goPatientData, R.id.btn_goTakePicture,
				R.id.btn_goGallery, R.id.btn_goHelp, R.id.btn_goPractitionerRoom, R.id.btn_goForgetPwd,
				R.id.btn_main_goBarcodeScan, R.id.btn_main_goMap, R.id.btn_goPatientList,
				R.id.btn_goPractitionerProfile, R.id.rl_main_content };
		Class<?>[] screens = { LoginActivity.class, SignUpActivity.class, PatientDataActivity.class,
				TakePictureActivity.class, PatientGalleryActivity.class, HelpActivity.class, UserRoomActivity.class,
				ForgetPwdActivity.class, com.google.zxing.client.android.CaptureActivity.class, GPSLocation.class,
				PatientListActivity.class, UserProfileActivity.class, LoginMenuActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each check sees only the
			// start caused by its own click.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void withoutNetworkShowsNoInternet() {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the active network before launch means MainActivity finds no connection from
		// its very first check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		String noInet = main.getString(R.string.err_No_Inet_Access);
		assertTrue(((TextView) main.findViewById(R.id.tv_Main_Description)).getText().toString().contains(noInet));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(noInet));
		main.findViewById(R.id.rl_main_content).performClick();
		// Null here means the tap on the content area started no activity at all.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
