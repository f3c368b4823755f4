/*
 * Robolectric tests that drive the app from MainActivity through login, sign-up, forgotten and
 * changed passwords, the practitioner room and the profile screen. The app talks over HTTP to a
 * StubServer that is started before each test. server() creates accounts and reads server state
 * directly, while the screen helpers click a view, wait for the started Intent and build the next
 * activity from it. Background work is awaited by polling while the main looper's fake clock
 * advances, and each test joins the threads it started. Portraits are tiny solid-color JPEGs,
 * compared byte for byte or by pixel color.
 */
package app.boca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import boca.stub.StubServer;
import nds.boca.util.PractitionerRecords;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the account jobs, from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	/**
	 * A password the app's format check accepts; "Abcdefg" in logIn is one it rejects before
	 * sending any request.
	 */
	static final String PASS = "Abc1234";
	MainActivity main;

	@Before
	public void startApp() throws Exception {
		// The server starts before MainActivity is set up, so the app's first requests find it.
		StubServer.start();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/** A request to the stand-in outside the app: sets up an account or reads what it holds. */
	static String server(String endpoint, String query, byte[] body) throws Exception {
		// The base address comes from the boca.server system property. The query is sent as given,
		// so callers percent-encode '&' and '=' themselves.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("boca.server")
				+ "/blueocean/Service_BOCA.svc/" + endpoint + "?" + query).openConnection();
		if (body != null) {
			// setDoOutput makes HttpURLConnection send a POST carrying the body; with no body the
			// request is a GET.
			c.setDoOutput(true);
			c.getOutputStream().write(body);
		}
		// Reading the response sends the request, and the body is decoded as UTF-8.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** An account on the server, with a portrait. */
	static String account(String name) throws Exception {
		String account = name + "@mail.example";
		// The account gets a fixed name, title, department, phone and facility TP01, then a red
		// portrait that later tests compare with the downloaded image.
		server("create_account", "account=" + account + "&pass=" + PASS
				+ "&lastname=Lin&firstname=Mei&title=Nurse&dept=Surgery&phone=03-4455&medical_group=TP01", null);
		server("upload_image", "account=" + account + "&pass=" + PASS + "&type=account_profile", jpeg(0xffff0000));
		return account;
	}

	static byte[] jpeg(int color) {
		// A 4 by 4 bitmap of one color, saved as JPEG at quality 90; the same color gives the same
		// bytes, so a fresh call can serve as the expected value.
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 600 rounds of 50 ms real sleep, about 30 s, while the main looper's clock moves
		// 250 ms per round, 150 s of fake time in all.
		for (int i = 0; i < 600; i++) {
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); // the fake clock moves on, so a delayed screen change comes
		}
		fail("timed out");
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the Intent it returns, so each started screen is taken
		// only once.
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		// The screen is built from the captured Intent, so its extras reach the new activity.
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) throws InterruptedException {
		from.findViewById(viewId).performClick();
		return next(from, screen);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	LoginActivity submitLogin(LoginActivity login, String account, String pass) {
		// The fields are filled directly, and the submit click then runs the screen's own checks.
		login.idField.setText(account);
		login.pwdField.setText(pass);
		login.findViewById(R.id.btn_login_Submit).performClick();
		return login;
	}

	/** Logs in from Main and waits until the room has its portrait. */
	UserRoomActivity logIn(String account, String pass) throws InterruptedException {
		return room(submitLogin(open(main, R.id.btn_goLogin, LoginActivity.class), account, pass));
	}

	static UserRoomActivity room(LoginActivity login) throws InterruptedException {
		// peekNextStartedActivity leaves the Intent in place for next(). Waiting for
		// imageDownloadRunning to clear means the portrait download has finished before the room
		// is built.
		await(() -> shadowOf(login).peekNextStartedActivity() != null && !login.imageDownloadRunning);
		UserRoomActivity room = next(login, UserRoomActivity.class);
		// The room's progress dialog closes once its own loading is done.
		await(() -> !room.progressDialog.isShowing());
		return room;
	}

	@Test
	public void logIn() throws Exception {
		String account = account("login");
		LoginActivity login = open(main, R.id.btn_goLogin, LoginActivity.class);

		submitLogin(login, account, "Abcdefg");
		// A password that fails the format check is refused on the screen: the message shows and
		// no loginThread is created.
		assertEquals(main.getString(R.string.Login_StatusMsg_CheckPwdFormat), login.messageView.getText().toString());
		assertNull(login.loginThread);

		submitLogin(login, account, "Wrong123");
		// A well-formed wrong password is sent, and the server's refusal shows.
		await(() -> login.messageView.getText().toString()
				.equals(main.getString(R.string.Login_StatusMsg_LoginFailCheckIdAndPwd)));

		submitLogin(login, account, PASS);
		// The thread is read now, before the await, so it can be joined later.
		Thread thread = login.loginThread;
		await(() -> login.messageView.getText().toString()
				.equals(main.getString(R.string.Login_StatusMsg_LoginOKGoToUserProfile)));
		// The success message shows before the room opens; room() then waits for the delayed
		// start.
		assertNull(shadowOf(login).peekNextStartedActivity());
		room(login);
		thread.join(5000);
		assertFalse(thread.isAlive());
		// After login, the active account, its stored password and the downloaded portrait bytes
		// all match what the server holds.
		assertEquals(account, PractitionerRecords.loadActiveAccount(main));
		assertEquals(PASS, PractitionerRecords.getAccountValue(main, account, "password"));
		assertArrayEquals(jpeg(0xffff0000), Files.readAllBytes(main.getFileStreamPath("download_image.jpeg").toPath()));

		// an image picked on the login screen, then a pick whose file is gone: the shown image stays usable
		File picked = new File(main.getCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), jpeg(0xff0000ff));
		// Request code 1 delivers a picked file, and the second call points at a file that does
		// not exist.
		login.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		login.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(main.getCacheDir(), "gone.jpg"))));
		ImageView image = login.findViewById(R.id.iv_result);
		// The shown bitmap must survive the failed second pick without being recycled.
		assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void signUp() throws Exception {
		SignUpActivity signUp = open(main, R.id.btn_goSignUp, SignUpActivity.class);
		signUp.userIdField.setText("new@mail.example");
		signUp.passwordField.setText("Ab1&c=d");
		signUp.passwordRetypeField.setText("Ab1&c=d");
		signUp.lastNameField.setText("Wu & Lee");
		signUp.firstNameField.setText("Yi");
		signUp.findViewById(R.id.btn_SignUp_Submit).performClick();
		// The first dialog asks to confirm the submission, and its positive button sends it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog[] confirm = new AlertDialog[1];
		// The activation dialog is the newest one holding tv_activate_emailAddress, and it shows
		// the address typed.
		await(() -> (confirm[0] = ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.tv_activate_emailAddress) != null);
		assertEquals("new@mail.example", ((TextView) confirm[0].findViewById(R.id.tv_activate_emailAddress)).getText().toString());
		confirm[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the activation dialog moves on to LoginActivity.
		next(signUp, LoginActivity.class);
		// '&' and '=' in the password and the name reach the server whole (its replies drop every '&')
		assertTrue(server("login", "account=new@mail.example&pass=Ab1%26c%3Dd", null).contains("<lastname>Wu  Lee</lastname>"));

		// the same account again: the server's reason shows
		signUp.findViewById(R.id.btn_SignUp_Submit).performClick();
		// The fields still hold the first sign-up's values, so this submits an account that
		// already exists.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Thread thread = signUp.signUpThread;
		// The subtitle shows the fail prompt followed by the server's error text.
		await(() -> signUp.subtitleView.getText().toString()
				.equals(main.getString(R.string.SignUp_Msg_SignUpFail_Prompt) + "Error:account already exists"));
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void forgetPassword() throws Exception {
		String account = account("forget");
		ForgetPwdActivity forget = open(open(main, R.id.btn_goLogin, LoginActivity.class), R.id.btn_Login_ForgetPwd,
				ForgetPwdActivity.class);
		forget.idInput.setText("nobody@mail.example");
		forget.findViewById(R.id.btn_ForgetPwd_Submit).performClick();
		// An unknown address gets the not-exist message and stays on the screen.
		await(() -> forget.subjectText.getText().toString().equals(main.getString(R.string.ForgetPwd_StatusMsg_EmailNotExist)));

		forget.idInput.setText(account);
		forget.findViewById(R.id.btn_ForgetPwd_Submit).performClick();
		Thread thread = forget.requestThread;
		// A known address leads to LoginActivity and a status asking for the emailed password, and
		// afterwards the old password no longer logs in.
		next(forget, LoginActivity.class);
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertEquals(main.getString(R.string.ForgetPwd_StatusMsg_CheckNewPwdEmail), forget.subjectText.getText().toString());
		assertTrue(server("login", "account=" + account + "&pass=" + PASS, null).contains("<msg>Fail</msg>"));
	}

	@Test
	public void changePassword() throws Exception {
		String account = account("change");
		UserProfileActivity profile = open(logIn(account, PASS), R.id.btn_UserRoom_Editinfo, UserProfileActivity.class);
		// The change-password screen opens from the profile's options menu.
		shadowOf(profile).clickMenuItem(R.id.action_PractitionerProfile_ChangePwd);
		ChangePwdActivity change = next(profile, ChangePwdActivity.class);
		change.origPwdInput.setText(PASS);
		change.pwdInput.setText("Xyz9876");
		change.pwdConfirmInput.setText("Xyz9875");
		change.findViewById(R.id.btn_ChangePwd_Submit).performClick();
		// A new password that differs from its confirmation stops before any request is made.
		assertNull(change.requestThread);
		assertEquals(main.getString(R.string.SignUp_Msg_CheckPwdConfirmation), change.subjectText.getText().toString());
		change.pwdConfirmInput.setText("Xyz9876");
		change.findViewById(R.id.btn_ChangePwd_Submit).performClick();
		Thread thread = change.requestThread;
		await(() -> change.subjectText.getText().toString().equals(main.getString(R.string.ChangePwd_Msg_SyncOKthenRetry)));
		// The message shows before the screen changes, which next() then waits for.
		assertNull(shadowOf(change).peekNextStartedActivity());
		LoginActivity login = next(change, LoginActivity.class);
		thread.join(5000);
		assertFalse(thread.isAlive());

		// The old password now fails, and the new one reaches the room.
		submitLogin(login, account, PASS);
		await(() -> login.messageView.getText().toString()
				.equals(main.getString(R.string.Login_StatusMsg_LoginFailCheckIdAndPwd)));
		room(submitLogin(login, account, "Xyz9876"));
	}

	@Test
	public void practitionerRoom() throws Exception {
		String account = account("room");
		UserRoomActivity room = logIn(account, PASS);
		// The room shows the name, facility, title and department that account() set on the
		// server.
		assertEquals("Lin Mei", text(room, R.id.tv_UserRoom_Name_Value));
		assertEquals("Taipei City Hospital", text(room, R.id.tv_UserRoom_Group_Value));
		assertEquals("Nurse", text(room, R.id.tv_UserRoom_Title_Value));
		assertEquals("Surgery", text(room, R.id.tv_UserRoom_Dept_Value));
		assertNotNull(((android.widget.ImageView) room.findViewById(R.id.iv_UserRoom_Portrait)).getDrawable());
		assertArrayEquals(jpeg(0xffff0000), Files.readAllBytes(main.getFileStreamPath("download_image.jpeg").toPath()));

		// a portrait picked in the room stays shown when the room resumes; a later pick whose file is gone keeps it
		ActivityController<UserRoomActivity> again = Robolectric.buildActivity(UserRoomActivity.class).setup();
		await(() -> !again.get().progressDialog.isShowing());
		File picked = new File(main.getCacheDir(), "room.jpg");
		Files.write(picked.toPath(), jpeg(0xff0000ff));
		// The results arrive while the room is paused, and resume must keep the picked image.
		again.pause();
		again.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		again.get().onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(main.getCacheDir(), "gone.jpg"))));
		again.resume();
		Bitmap shown = ((BitmapDrawable) ((ImageView) again.get().findViewById(R.id.iv_UserRoom_Portrait)).getDrawable()).getBitmap();
		assertFalse(shown.isRecycled());
		// The pixel is blue, so the picked image is shown rather than the red download.
		assertTrue(Color.blue(shown.getPixel(0, 0)) > 200 && Color.red(shown.getPixel(0, 0)) < 50);

		// the next practitioner has no name, title, department, phone or portrait on the server
		server("create_account", "account=other@mail.example&pass=" + PASS, null);
		room = logIn("other@mail.example", PASS);
		// Empty fields must not be reported as a network failure.
		assertFalse(ShadowToast.showedToast(main.getString(R.string.StatusMsg_Network_TimeoutAndBroken)));
		String none = main.getString(R.string.Msg_Common_InputYet);
		// Each empty half of the name shows the not-entered text, joined by a space.
		assertEquals(none + " " + none, text(room, R.id.tv_UserRoom_Name_Value));
		assertEquals("", text(room, R.id.tv_UserRoom_Title_Value) + text(room, R.id.tv_UserRoom_Dept_Value));
		UserProfileActivity profile = open(room, R.id.btn_UserRoom_Editinfo, UserProfileActivity.class);
		assertEquals("", text(profile, R.id.tv_PractitionerProfile_Phone_Value));
		// no facility yet: nothing to fetch, no dialog left open; a city picked in Edit loads its facilities
		assertFalse(profile.progressDialog.isShowing());
		assertEquals("未選擇單位", profile.medicalGroupView.getText().toString());
		shadowOf(profile).clickMenuItem(R.id.action_PractitionerProfile_Edit);
		((Spinner) profile.findViewById(R.id.sp_PractitionerProfile_TaiwanRegions_Value)).setSelection(1);
		// Picking region 1 starts a fetch that fills the facility spinner with two entries.
		await(() -> profile.medicalGroupSpinner.getCount() == 2);
		// the fetch's last message is handled here, not in the next test's start-up
		((Thread) org.robolectric.util.ReflectionHelpers.getField(profile, "fetchThread")).join(5000);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void profileViewEditAndPortrait() throws Exception {
		String account = account("profile");
		UserRoomActivity room = logIn(account, PASS);
		UserProfileActivity profile = open(room, R.id.btn_UserRoom_Editinfo, UserProfileActivity.class);
		// The facility spinner holds two entries once its fetch ends, and entry 1 is a facility
		// name.
		await(() -> profile.medicalGroupSpinner.getCount() == 2);
		assertEquals("Taipei Veterans Clinic", profile.medicalGroupSpinner.getItemAtPosition(1));

		// LINE share of the messages field (issue 7 job 5): the install toast, then LINE
		profile.messagesEdit.setText("See you at 3");
		profile.findViewById(R.id.btn_PractitionerProfile_goLINE).performClick();
		// With no LINE package installed, the click only shows a toast.
		assertEquals(main.getString(R.string.UserProfile_StatusMsg_InstallLINE), ShadowToast.getTextOfLatestToast());
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		// Registering the package with the shadow PackageManager makes the install check pass, so
		// the next click shares the text.
		shadowOf(main.getPackageManager()).installPackage(line);
		profile.findViewById(R.id.btn_PractitionerProfile_goLINE).performClick();
		Intent shared = shadowOf(profile).getNextStartedActivity();
		assertEquals("jp.naver.line.android", shared.getPackage());
		assertEquals("See you at 3", shared.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(profile).clickMenuItem(R.id.action_PractitionerProfile_Edit);
		profile.lastNameEdit.setText("Chen");
		((TextView) profile.findViewById(R.id.tv_PractitionerProfile_Subject)).setText("");
		// The subject was cleared first, so the await sees a new success message rather than one
		// left from earlier.
		shadowOf(profile).clickMenuItem(R.id.action_PractitionerProfile_Submit);
		await(() -> text(profile, R.id.tv_PractitionerProfile_Subject).equals(main.getString(R.string.StatusMsg_Network_SyncBocaOK)));
		// The server now holds the edited last name.
		assertTrue(server("login", "account=" + account + "&pass=" + PASS, null).contains("<lastname>Chen</lastname>"));

		File picked = new File(main.getCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), jpeg(0xff0000ff));
		((TextView) profile.findViewById(R.id.tv_PractitionerProfile_Subject)).setText("");
		profile.findViewById(R.id.iv_PractitionerProfile_Portrait).performClick();
		// Clicking the portrait asks for content with ACTION_GET_CONTENT, and receiveResult
		// answers that request with the picked file.
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		await(() -> text(profile, R.id.tv_PractitionerProfile_Subject).equals(main.getString(R.string.StatusMsg_Network_SyncBocaOK)));
		UserRoomActivity again = Robolectric.buildActivity(UserRoomActivity.class).setup().get();
		await(() -> !again.progressDialog.isShowing());
		// The uploaded portrait, saved as practitioner_portrait.png, matches byte for byte what a
		// new room downloads.
		assertArrayEquals(Files.readAllBytes(main.getFileStreamPath("practitioner_portrait.png").toPath()),
				Files.readAllBytes(main.getFileStreamPath("download_image.jpeg").toPath()));

		// a facility picked after those replies, which carry no facility ids
		shadowOf(profile).clickMenuItem(R.id.action_PractitionerProfile_Edit);
		profile.medicalGroupSpinner.setSelection(1);
		ShadowLooper.idleMainLooper();
		// Selecting entry 1 sets the static selectedGroupId once the looper has run.
		assertEquals("TP02", UserProfileActivity.selectedGroupId);
		((TextView) profile.findViewById(R.id.tv_PractitionerProfile_Subject)).setText("");
		shadowOf(profile).clickMenuItem(R.id.action_PractitionerProfile_Submit);
		// stored with the picked facility's own id at once (the server's reply, when it comes, says the same)
		assertEquals("TP02+Taipei Veterans Clinic+Taipei", MainActivity.appDataManager.getMedicalGroup());
		await(() -> text(profile, R.id.tv_PractitionerProfile_Subject).equals(main.getString(R.string.StatusMsg_Network_SyncBocaOK)));
	}
}
