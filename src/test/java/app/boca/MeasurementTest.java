/*
 * Checks that wound sizes are scaled by the pixel size of a 2 cm ruler mark, first through the
 * static PhotoUtil steps and then through the WoundScanActivity and WoundScanCropActivity screens.
 * The photo helper paints the mark and the wound in the same red on grey, so only their positions
 * in the picture tell them apart. The scan helper writes that photo to the folder and file name
 * the measurement screen is told to open. The ruler counts are read back through static getters
 * after cropRuler, so cropRuler runs before any wound is measured. Submitting on either screen
 * writes width and height into the processing patient's columns and opens the gallery.
 */
package app.boca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.content.Intent;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nds.boca.util.PatientRecord;
import nds.boca.util.PhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.GraphicsMode;

/** Issue 6 jobs 2 and 3: wound measurement from the 2 cm ruler mark, and the rules behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementTest {

	/** A 480x640 photo: grey skin, a red ruler mark (mw x mh px) in the ruler box, a red wound (ww x wh px). */
	static Bitmap photo(int mw, int mh, int ww, int wh) {
		// ARGB_8888 keeps full 8-bit channels. Every size the tests pass in is 0 or a multiple of
		// 16, so both rectangles also end on block edges.
		Bitmap bmp = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.rgb(180, 170, 160));
		Paint red = new Paint();
		red.setColor(Color.rgb(220, 40, 40));
		// on 16 px JPEG block edges
		c.drawRect(32, 496, 32 + mw, 496 + mh, red);
		c.drawRect(240, 112, 240 + ww, 112 + wh, red);
		return bmp;
	}

	@Test
	public void woundSizeIsScaledByTheRulerOnEachAxis() {
		// The mark is 80 x 64 px, so 2 cm is 80 px across and 64 px down. The 128 x 96 px wound
		// then measures 2 x 128 / 80 = 3.2 cm wide and 2 x 96 / 64 = 3.0 cm high.
		Bitmap bmp = photo(80, 64, 128, 96);
		PhotoUtil.cropRuler(bmp);
		assertEquals(80, PhotoUtil.getPixelsIn2cmWidth(), 0);
		assertEquals(64, PhotoUtil.getPixelsIn2cmLength(), 0);
		// This must come after cropRuler, because the wound sizes read below depend on the ruler
		// counts set there.
		PhotoUtil.highlightWound(PhotoUtil.normalize(PhotoUtil.cropWound(bmp)));
		// The tolerance is tight because this bitmap never goes through JPEG compression.
		assertEquals(3.2, PhotoUtil.getWoundWidth(), 0.001);
		assertEquals(3.0, PhotoUtil.getWoundHeight(), 0.001);
	}

	@Test
	public void normalizeKeepsEachChannelInItsOwnBits() {
		Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bmp.setPixel(0, 0, Color.rgb(100, 200, 50)); // green above the image's highest red
		// The expected colour fits scaling every channel by 255 / 100, with 100 as the single red
		// value. Red becomes 255, green 510 is held at 255 instead of spilling into other bits,
		// and blue 127.5 becomes 127.
		assertEquals(Color.rgb(255, 255, 127), PhotoUtil.normalize(bmp).getPixel(0, 0));
		bmp.setPixel(0, 0, Color.rgb(0, 120, 60)); // no red at all
		// With no red in the image, the colour comes back as it was.
		assertEquals(Color.rgb(0, 120, 60), PhotoUtil.normalize(bmp).getPixel(0, 0));
	}

	/** Saves the photo where the camera screen would, and opens the measurement screen on it, as the camera screen does. */
	static WoundScanActivity scan(Bitmap photo) throws IOException {
		// P01 is added to the records before its folder and photo are made. The file name written
		// here is the one later passed as PatientPhoto.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		PatientRecord.addPatient(main, "P01");
		File dir = new File(MainActivity.appPath + "Patients/P01");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "PA_P01_20240501093000.jpg"));
		// Quality 100 keeps the JPEG damage near the mark's edges small.
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		Intent intent = new Intent(main, WoundScanActivity.class).putExtra("PatientProcessingId", "P01")
				.putExtra("PatientPhoto", "PA_P01_20240501093000.jpg");
		// setup runs create, start and resume, so the fields already hold the measurement when the
		// screen is returned.
		return Robolectric.buildActivity(WoundScanActivity.class, intent).setup().get();
	}

	@Test
	public void woundScanMeasuresThePhotoAndSubmitStoresTheSize() throws IOException {
		// With a square 80 x 80 px mark, the width is 2 x 128 / 80 = 3.2 cm and the length is 2 x
		// 96 / 80 = 2.4 cm.
		WoundScanActivity scan = scan(photo(80, 80, 128, 96));
		assertFalse(scan.isFinishing()); // OpenCV started
		String width = scan.widthInput.getText().toString(), length = scan.lengthInput.getText().toString();
		assertEquals(3.2, Double.parseDouble(width), 0.05); // JPEG edges may move by a pixel
		assertEquals(2.4, Double.parseDouble(length), 0.05);

		// Submit stores the displayed strings, so the columns are compared as text. The column
		// names differ in case and must be spelled exactly as stored.
		scan.findViewById(R.id.btn_WoundScan_Submit).performClick();
		assertEquals(width, PatientRecord.getProcessingColumn(scan, "wound_size_Width"));
		assertEquals(length, PatientRecord.getProcessingColumn(scan, "Wound_size_Height"));
		Intent gallery = shadowOf(scan).getNextStartedActivity();
		assertEquals(PatientGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("PA_P01_20240501093000.jpg", gallery.getStringExtra("PatientPhoto"));

		// Picking a photo by hand sets manualEstimate and asks the system for content with
		// ACTION_GET_CONTENT.
		scan.onOptionsItemSelected(new RoboMenuItem(R.id.action_WoundScan_PickPhoto));
		assertTrue(scan.manualEstimate);
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(scan).getNextStartedActivity().getAction());
	}

	@Test
	public void photoWithoutTheMarkGivesNoSize() throws IOException {
		// A zero-size mark draws nothing. "Infinity" is Double.toString's text for positive
		// infinity.
		WoundScanActivity scan = scan(photo(0, 0, 128, 96));
		assertEquals("Infinity", scan.widthInput.getText().toString());
		assertEquals("Infinity", scan.lengthInput.getText().toString());
	}

	@Test
	public void missingPhotoLeavesTheScreenWithoutASize() throws IOException {
		// The set-up matches scan, but the named photo is never written, so the screen opens with
		// nothing to measure.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		PatientRecord.addPatient(main, "P01");
		Intent intent = new Intent(main, WoundScanActivity.class).putExtra("PatientProcessingId", "P01")
				.putExtra("PatientPhoto", "PA_P01_20240501093001.jpg");
		WoundScanActivity scan = Robolectric.buildActivity(WoundScanActivity.class, intent).setup().get();
		assertEquals("", scan.widthInput.getText().toString());
		// The picked Uri points to a cache file that does not exist. The screen must keep its
		// empty fields and stay open.
		scan.onOptionsItemSelected(new RoboMenuItem(R.id.action_WoundScan_PickPhoto));
		shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(new File(main.getCacheDir(), "gone.jpg"))));
		assertEquals("", scan.widthInput.getText().toString());
		assertFalse(scan.isFinishing());
	}

	@Test
	public void cropSizeIsScaledByTheRulerOnEachAxis() throws IOException {
		WoundScanActivity scan = scan(photo(80, 64, 128, 96));
		// The crop menu item starts WoundScanCropActivity, which in turn starts the system crop
		// action.
		scan.onOptionsItemSelected(new RoboMenuItem(R.id.action_WoundScanCrop));
		ActivityController<WoundScanCropActivity> screen = Robolectric.buildActivity(WoundScanCropActivity.class,
				shadowOf(scan).getNextStartedActivity()).setup();
		WoundScanCropActivity crop = screen.get();
		Intent cropApp = shadowOf(crop).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", cropApp.getAction());
		// the crop app writes a 120 x 64 px cut of the wound
		FileOutputStream out = new FileOutputStream(new File(MainActivity.appPath, "wound_photo_croped.jpg"));
		// The bitmap is blank; only its 120 x 64 px size bears on the expected sizes below.
		Bitmap.createBitmap(120, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// the crop app covered the screen; on return onStart runs before the result arrives
		screen.pause().stop().restart();
		shadowOf(crop).receiveResult(cropApp, android.app.Activity.RESULT_OK, new Intent());
		screen.resume();
		assertNull(shadowOf(crop).getNextStartedActivity()); // no second crop
		String width = crop.widthField.getText().toString(), length = crop.lengthField.getText().toString();
		assertEquals(3.0, Double.parseDouble(width), 0.08); // 2 x 120 / 80
		assertEquals(2.0, Double.parseDouble(length), 0.08); // 2 x 64 / 64

		// Submit on the crop screen writes the same two columns as the scan screen and opens the
		// gallery.
		crop.findViewById(R.id.btn_WoundScanCrop_Submit).performClick();
		assertEquals(width, PatientRecord.getProcessingColumn(crop, "wound_size_Width"));
		assertEquals(length, PatientRecord.getProcessingColumn(crop, "Wound_size_Height"));
		assertEquals(PatientGalleryActivity.class.getName(),
				shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
	}
}
