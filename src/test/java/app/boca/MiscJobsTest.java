/*
 * Drives MainActivity's side jobs through Robolectric: the login menu tabs, the help screen, a
 * version toast after repeated home taps, a share intent to a messaging package, the map screen
 * and the exit dialog. Each test starts from a new MainActivity built in startApp. The open helper
 * clicks a view, checks which screen was started and builds that screen from the recorded intent.
 * The map tests feed positions through the shadow LocationManager and read back the javascript
 * URLs the screen sends to its WebView. The exit test installs a SecurityManager only around the
 * call that exits, and removes it in a finally block.
 */
package app.boca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Issue 7 jobs 2-7: login menu, help, version toast, LINE share, map, exit. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
	/**
	 * The controller is kept so the exit test can pause, resume and deliver a new intent to this
	 * same MainActivity instance.
	 */
	ActivityController<MainActivity> mainController;
	MainActivity main;

	@Before
	public void startApp() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
	}

	/** Clicks a view of the current screen and opens the screen it starts. */
	<T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
		from.findViewById(viewId).performClick();
		// Each call consumes one intent recorded on the from-screen, so repeated opens on one
		// screen each see only their own click.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup runs create, start and resume before the screen is returned.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void loginMenuTabsAndButtons() {
		LoginMenuActivity menu = open(main, R.id.rl_main_content, LoginMenuActivity.class);
		TabHost tabs = menu.findViewById(android.R.id.tabhost);
		// About is shown first, then tabs 1 and 2 are Privacy Policy and User Agreement.
		assertEquals("tabAbout", tabs.getCurrentTabTag());
		tabs.setCurrentTab(1);
		assertEquals("tabPrivacyPolicy", tabs.getCurrentTabTag());
		tabs.setCurrentTab(2);
		assertEquals("tabUserAgreement", tabs.getCurrentTabTag());
		String copyright = ((TextView) menu.findViewById(R.id.tv_LoginMenu_Copyright)).getText().toString();
		assertTrue(copyright.endsWith(", version: 1.0"));
		// Both buttons are clicked on the same menu screen. Each open takes only the intent its
		// own click started.
		open(menu, R.id.btn_LoginMenu_Login, LoginActivity.class);
		open(menu, R.id.btn_LoginMenu_SignUp, SignUpActivity.class);
	}

	@Test
	public void helpShowsVersionAndGoesMain() {
		HelpActivity help = open(main, R.id.btn_goHelp, HelpActivity.class);
		assertTrue(((TextView) help.findViewById(R.id.tv_help_Copyright_prompt)).getText().toString()
				.endsWith("\nversion: 1.0"));
		open(help, R.id.btn_help_goMain, MainActivity.class);
	}

	@Test
	public void sevenHomeTapsShowVersion() {
		// Six taps leave no toast. Only the seventh tap on this one screen shows the version.
		for (int i = 0; i < 6; i++)
			shadowOf(main).clickMenuItem(android.R.id.home);
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals("Boca Version = 1.0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lineShareFromMain() {
		// Without the package installed, the click shows a toast and starts nothing.
		main.findViewById(R.id.btn_main_goLINE).performClick();
		assertEquals("Please Install LINE before use this function", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A PackageInfo carrying just the package name is enough for the shadow PackageManager to
		// report the package as installed.
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(main.getPackageManager()).installPackage(line);
		main.findViewById(R.id.btn_main_goLINE).performClick();
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("jp.naver.line.android", sent.getPackage());
		assertEquals("Hello from boca", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mapShowsAndReturnsPosition() {
		// Fine location is granted and GPS is enabled with a last known fix before the map opens,
		// so the screen starts from 25.5, 121.25.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.5);
		here.setLongitude(121.25);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		main.findViewById(R.id.btn_main_goMap).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GPSLocation.class.getName(), intent.getComponent().getClassName());
		ActivityController<GPSLocation> controller = Robolectric.buildActivity(GPSLocation.class, intent).setup();
		GPSLocation map = controller.get();
		ShadowWebView web = shadowOf(map.webView);
		// The map is a local asset page, and Robolectric's WebView runs no page script. The
		// page-finished callback is therefore fired by hand before a location is simulated.
		assertEquals("file:///android_asset/googleMap.html", web.getLastLoadedUrl());
		assertEquals("25.5", map.latitudeField.getText().toString());
		web.getWebViewClient().onPageFinished(map.webView, web.getLastLoadedUrl());
		shadowOf(lm).simulateLocation(here);
		// The location callback is delivered through the main looper, so it is idled before the
		// URL is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:centerAt(25.5,121.25)", web.getLastLoadedUrl());
		map.latitudeField.setText("25.75");
		// Submit centres the map on the typed latitude with the current longitude:
		// centerAt(25.75,121.25).
		map.findViewById(R.id.btn_GpsLocation_Submit).performClick();
		assertEquals("javascript:centerAt(25.75,121.25)", web.getLastLoadedUrl());

		// Home returns to PatientDataActivity with the longitude as an extra. It also stores the
		// pair in patientManager as "lat, lng".
		shadowOf(map).clickMenuItem(android.R.id.home);
		Intent back = shadowOf(map).getNextStartedActivity();
		assertEquals(PatientDataActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("121.25", back.getStringExtra("Lng"));
		assertEquals("25.75, 121.25", MainActivity.patientManager.getGps());
		// out of sight positioning stops, and starts again when the map comes back
		controller.pause().stop();
		// Stopping the screen removes its GPS requests, and restart with resume registers them
		// again.
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		controller.restart().resume();
		assertFalse(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void mapWithoutLocationProvider() {
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With every provider off, the screen disables submit and writes its no-positioning
		// message in the action bar label.
		for (String provider : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(provider, false);
		GPSLocation map = open(main, R.id.btn_main_goMap, GPSLocation.class);
		assertFalse(map.findViewById(R.id.btn_GpsLocation_Submit).isEnabled());
		assertEquals("本機無定位系統, 請按左上角圖示回患者資訊頁.",
				((TextView) map.findViewById(R.id.GpsLocation_actionBar)).getText().toString());
	}

	@Test
	public void exitDialogFromMainAndOtherScreens() throws Exception {
		// Back on main shows the exit dialog. The negative button closes it, and the activity
		// keeps running.
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		LoginActivity login = open(main, R.id.btn_goLogin, LoginActivity.class);
		// Login's exit item sends an intent to MainActivity with ExitBoca set to true.
		shadowOf(login).clickMenuItem(R.id.action_Login_Exit);
		Intent exit = shadowOf(login).getNextStartedActivity();
		assertTrue(exit.getBooleanExtra("ExitBoca", false));
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		// The manifest's singleTask launch mode routes that intent to the running main through
		// onNewIntent, which the controller's newIntent reproduces.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(exit.getComponent(), 0).launchMode);
		mainController.pause().newIntent(exit).resume();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A further pause and resume after cancelling must not build a new dialog, so the latest
		// dialog is still the same object.
		mainController.pause().resume();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		// the confirm path ends the process: System.exit is stopped here so that the test JVM lives on
		main.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// checkPermission allows everything, so installing the manager and the rest of the click
		// run normally. checkExit turns System.exit into a SecurityException that carries the
		// status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			fail("System.exit was not called");
		} catch (SecurityException stopped) {
			// The confirm button exits with status -1.
			assertEquals("exit -1", stopped.getMessage());
		} finally {
			// The manager is removed in finally, so later tests run without it even when an
			// assertion above fails.
			System.setSecurityManager(null);
		}
		// The activity is already finishing when the exit call is stopped, so finish runs before
		// System.exit.
		assertTrue(main.isFinishing());
	}
}
