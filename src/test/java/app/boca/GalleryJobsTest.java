/*
 * Robolectric tests exercise the patient gallery, the photo browse screen and the analysis screen
 * against the server reached through helpers in PatientJobsTest and AccountJobsTest. Every test
 * starts signed in through the @Before method. The gallery test works in the patient's folder
 * under MainActivity.appPath and polls both that folder and the server's photo list, because
 * uploads and downloads run on background threads and AsyncTasks. holds and serverLists are the
 * polling predicates, jpeg supplies small valid images, and busy lets the gallery test wait until
 * its background work has ended so that none of it leaks into the next test.
 */
package app.boca;

import static app.boca.PatientJobsTest.ACCOUNT;
import static app.boca.PatientJobsTest.PASS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import nds.boca.util.PatientRecord;
import nds.boca.util.PhotoListXml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Issue 6 jobs 4 and 5: the patient gallery and photo browse, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {
	/**
	 * MEASURED follows the camera's PA_<card>_<yyyyMMddHHmmss>.jpg naming, so the gallery treats
	 * it as a photo taken on this device.
	 */
	static final String CARD = "G300000001", MEASURED = "PA_G300000001_20240501093000.jpg";
	MainActivity main;
	File folder;

	@Before
	public void startAppWithPatient() throws Exception {
		// External storage is reported as mounted before sign-in, so the patient folders can be
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = PatientJobsTest.signIn();
	}

	/**
	 * A blank 64x48 image, JPEG encoded at quality 90; it is small but still decodes as a photo.
	 */
	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Matches any file name in folder that contains part; folder must already be set and exist,
	 * otherwise list() returns null.
	 */
	boolean holds(String part) {
		for (String name : folder.list())
			if (name.contains(part))
				return true;
		return false;
	}

	/**
	 * Asks the server for the patient's photo list and checks its counts element; any failure
	 * gives false, so the await loops simply poll again.
	 */
	static boolean serverLists(String pid, int photos) {
		try {
			return PatientJobsTest.post("get_patient_photo_list", "", PatientJobsTest.request("get patient photos list",
					"<patient_id>" + pid + "</patient_id>")).contains("<counts>" + photos + "</counts>");
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void galleryUploadsTheMeasuredPhotoAndDownloadsTheServerList() throws Exception {
		String pid = PatientJobsTest.seed(CARD, "Wu", "Li");
		PatientRecord.addPatient(main, CARD);
		PatientRecord.setPatientField(main, CARD, "Patient_id", pid);
		(folder = new File(MainActivity.appPath + "Patients/" + CARD)).mkdirs();
		// Puts one photo on the server ahead of time, so after the measured photo goes up the
		// server lists two.
		AccountJobsTest.server("upload_image", "account=" + ACCOUNT + "&pass=" + PASS + "&type=patient_event_photos&patient_id="
				+ pid + "&event_id=E1&capture_time=20240101080000", jpeg());
		Files.write(new File(folder, MEASURED).toPath(), jpeg());
		// as the measurement screen's Submit opens it
		Intent intent = new Intent(main, PatientGalleryActivity.class).putExtra("PatientProcessingId", CARD)
				.putExtra("PatientPhoto", MEASURED);
		ActivityController<PatientGalleryActivity> screen = Robolectric.buildActivity(PatientGalleryActivity.class, intent).setup();
		PatientGalleryActivity gallery = screen.get();
		// Polls for up to 200 × 50 ms, about 10 s, until the server counts both photos.
		for (int i = 0; i < 200 && !serverLists(pid, 2); i++)
			Thread.sleep(50); // the measured photo is up, and the screen has not heard back yet
		// The full lifecycle round trip must not send the measured photo a second time; the count
		// of 3 expected after the next single upload depends on that.
		screen.pause().stop().restart().start().resume(); // left and shown again: the photo goes up once
		assertTrue(PhotoListXml.buildPhotoListXml(main, "E1", 0L, 0L).contains("<event_id>E1</event_id>"));

		// The server-named copy of the first photo appears in the folder and the measured file's
		// own name is gone from it.
		PatientJobsTest.await(() -> holds(pid + "_E1_20240101080000_1.jpg") && !holds(MEASURED), true);
		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_PatientGallery_DownloadList));
		PatientJobsTest.await(() -> holds("_20240501093000_1.jpg"), true); // the uploaded photo, listed by the server

		ListView list = gallery.photoListView;
		PatientJobsTest.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, true);
		// Dating this file far back makes the other photo the newest, so it sorts to position 0
		// after the refresh.
		new File(folder, pid + "_E1_20240101080000_1.jpg").setLastModified(1000000000000L);
		gallery.refreshGalleryLayout();
		list.performItemClick(null, 0, 0); // the newest
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("_20240501093000_1.jpg"));
		assertEquals("image/jpeg", view.getType());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_PatientGallery_uploadPhoto));
		Intent pick = shadowOf(gallery).getNextStartedActivity();
		File picked = new File(main.getCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), jpeg());
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The picked photo is the third on the server: the first, the measured one, and this one.
		PatientJobsTest.await(() -> serverLists(pid, 3), true);
		int before = folder.list().length;
		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_PatientGallery_DownloadList));
		// Listing again downloads just the one new photo, adding exactly one file to the folder.
		PatientJobsTest.await(() -> folder.list().length == before + 1, true);
		// the threads and download tasks have ended and shown their results here (one may start another),
		// so none of it reaches the next test
		for (int i = 0; i < 200 && (busy() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertFalse(busy());
	}

	/** Whether a photo download task or one of the gallery's threads still runs. */
	static boolean busy() {
		// AsyncTask's shared pool is a ThreadPoolExecutor, so its active count shows whether a
		// download task is still running.
		if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0)
			return true;
		// Any live thread of the three gallery thread classes also counts as busy.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof PhotoListThread || t instanceof PatientPhotoUploadThread || t instanceof PickedPhotoUploadThread)
				return true;
		return false;
	}

	/** Photo browse (nothing in the app starts it) downloads its photo of patient 33 and uploads a picked one for the processing patient. */
	@Test
	public void photoBrowseDownloadsAndUploadsAPhoto() throws Exception {
		// The patient ids the server hands out grow with each call, so patients under fresh cards
		// are seeded until one reaches 33, which the screen always asks for.
		for (String id = "0"; Integer.parseInt(id) < 33; ) // the screen's fixed patient
			id = PatientJobsTest.seed("B" + System.nanoTime(), "Browse", "Demo");
		// Creates the account the screen always signs in with.
		PatientJobsTest.post("create_account", "account=user@mail.example&pass=PASSWORD_PLACEHOLDER", ""); // its fixed account
		byte[] photo = jpeg();
		AccountJobsTest.server("upload_image", "account=" + ACCOUNT + "&pass=" + PASS
				+ "&type=patient_event_photos&patient_id=33&event_id=201&capture_time=20141215034436", photo);
		PhotoBrowseActivity browse = Robolectric.setupActivity(PhotoBrowseActivity.class);
		browse.onOptionsItemSelected(new RoboMenuItem(R.id.action_PhotoBrowse_DownloadPhoto));
		File got = browse.getFileStreamPath("patient_photo_download.jpg");
		PatientJobsTest.await(() -> got.length() == photo.length, true);
		// The subtitle is only checked after the file has its full length, so it shows the
		// download's result.
		PatientJobsTest.await(() -> String.valueOf(browse.actionBar.getSubtitle()), "抓圖成功 "); // shown

		String pid = PatientJobsTest.seed("G300000002", "Lin", "Mei");
		PatientRecord.addPatient(main, "G300000002");
		PatientRecord.setPatientField(main, "G300000002", "Patient_id", pid);
		PatientRecord.setPatientField(main, "G300000002", "Event_id", "E2");
		// The upload goes to the patient whose Patient_id and Event_id were just stored, not to
		// patient 33.
		browse.onOptionsItemSelected(new RoboMenuItem(R.id.action_PhotoBrowse_UploadPhoto));
		File picked = new File(main.getCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), photo);
		Intent pick = shadowOf(browse).getNextStartedActivity();
		shadowOf(browse).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		PatientJobsTest.await(() -> serverLists(pid, 1), true);
		// Patient 33 still has only its first photo, so the picked photo did not go to it.
		assertTrue(serverLists("33", 1));

		// a second pick that cannot be opened, then one that is no image
		shadowOf(browse).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(main.getCacheDir(), "gone.jpg"))));
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) browse
				.findViewById(R.id.iv_PhotoBrowse_download)).getDrawable()).getBitmap();
		// After a pick that cannot be opened, the view keeps either no bitmap or one that has not
		// been recycled.
		assertTrue(shown == null || !shown.isRecycled());
		Files.write(picked.toPath(), "not a photo".getBytes());
		shadowOf(browse).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Bytes that are not an image must not end the screen.
		assertFalse(browse.isFinishing());
	}

	@Test
	public void analysisShowsThePickedImage() throws Exception {
		AnalysisActivity analysis = Robolectric.setupActivity(AnalysisActivity.class);
		File picked = new File(main.getCacheDir(), "analysis.jpg");
		Files.write(picked.toPath(), jpeg());
		android.view.ViewGroup screen = (android.view.ViewGroup) analysis.findViewById(R.id.iv_Analysis_Image).getParent();
		// The image's parent holds the pick control as its first child.
		screen.getChildAt(0).performClick();
		Intent pick = shadowOf(analysis).getNextStartedActivity();
		shadowOf(analysis).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		android.graphics.drawable.BitmapDrawable shown = (android.graphics.drawable.BitmapDrawable)
				((android.widget.ImageView) analysis.findViewById(R.id.iv_Analysis_Image)).getDrawable();
		// Width 64 is that of jpeg()'s bitmap, so the picked file itself is on show.
		assertEquals(64, shown.getBitmap().getWidth());
		// a second pick that cannot be opened leaves no recycled bitmap in the view
		shadowOf(analysis).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(main.getCacheDir(), "gone.jpg"))));
		Bitmap now = ((android.graphics.drawable.BitmapDrawable)
				((android.widget.ImageView) analysis.findViewById(R.id.iv_Analysis_Image)).getDrawable()).getBitmap();
		// The earlier bitmap stays usable, or the view holds none.
		assertTrue(now == null || !now.isRecycled());
	}
}
