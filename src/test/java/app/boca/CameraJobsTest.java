/*
 * Robolectric tests drive the camera screen from the main screen through a shutter press, a camera
 * that cannot be opened, and the standalone barcode scanner. The shutter test fires the fake
 * surface holder's callbacks by hand so the screen opens the shadow camera, feeds a uniform NV21
 * frame through the autofocus and preview callbacks, then follows each started intent to the scan,
 * gallery and main screens. The nested YuvImage shadow supplies JPEG encoding, so the saved frame
 * is a real file whose bounds can be read back. The app and the assertions share static state in
 * MainActivity and PatientRecord, so patient setup must come before the click that opens the
 * camera.
 */
package app.boca;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import nds.boca.util.PatientRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** Issue 6 job 1: take a wound photo; ShadowCamera stands in for the camera device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraJobsTest.ShadowYuvImage.class)
public class CameraJobsTest {

	/** Robolectric has no NV21 to JPEG encoder: decode the frame here (BT.601) and let Bitmap encode it. */
	@Implements(YuvImage.class)
	public static class ShadowYuvImage {
		/**
		 * Robolectric sets this to the YuvImage being shadowed, so the getters below read the
		 * frame the app built.
		 */
		@RealObject YuvImage real;

		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
			int w = real.getWidth(), h = real.getHeight();
			byte[] d = real.getYuvData();
			int[] px = new int[w * h];
			for (int i = 0; i < px.length; i++) {
				// NV21 keeps a w*h luma plane followed by interleaved V,U pairs at half resolution
				// both ways, so pixel row r uses chroma row r/2 and column x rounds down to even;
				// e.g. w=4, i=5 (row 1, column 1) gives c = 8 + 0 + 0 = 8, with V at d[8] and U at
				// d[9].
				int c = w * h + i / w / 2 * w + (i % w & ~1);
				// Bytes are masked to 0..255 before use, and chroma is centred on zero; V comes
				// first in each pair, which is the NV21 order.
				int y = d[i] & 0xff, v = (d[c] & 0xff) - 128, u = (d[c + 1] & 0xff) - 128;
				// BT.601 full-range conversion, each channel clamped; a frame filled with 128
				// gives v = u = 0 and so the grey rgb(128,128,128).
				px[i] = Color.rgb(clamp(y + 1.402 * v), clamp(y - 0.344 * u - 0.714 * v), clamp(y + 1.772 * u));
			}
			// Bitmap.compress does the JPEG work, so the quality argument and the boolean result
			// are passed straight through from it.
			return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}

		/**
		 * Bounds the value to 0..255, then the cast truncates toward zero: 300.2 gives 255, -4
		 * gives 0 and 127.9 gives 127.
		 */
		private static int clamp(double c) {
			return (int) Math.max(0, Math.min(255, c));
		}
	}

	@Test
	public void shutterSavesPreviewFrameAndOpensWoundScan() throws Exception {
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		// The long-press leaves P01 as the processing patient, and the saved photo and later
		// intents must follow it rather than P00.
		PatientRecord.addPatient(main, "P01"); // the processing patient, as the patient list's long-press leaves it
		MainActivity.patientManager.setCardId("P00"); // a patient opened before stays in the manager
		main.findViewById(R.id.btn_goTakePicture).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		TakePictureActivity cam = Robolectric.buildActivity(TakePictureActivity.class, start).setup().get();

		// the device creates the preview surface
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) cam.findViewById(R.id.cameraSurfaceView)).getFakeSurfaceHolder();
		// Robolectric never calls surface callbacks itself, so they are called here with a
		// portrait 480x640 surface; the camera screen opens its camera in response.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 640);
		}
		Camera camera = cam.camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One NV21 frame holds 1.5 bytes per pixel, e.g. 640x480 needs 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);

		// The shutter click is followed by a successful autofocus and then a preview frame, in
		// that order, and that frame becomes the saved photo.
		cam.findViewById(R.id.iv_takePicture_CameraShot).performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(camera).invokePreviewCallback(frame);

		Intent scan = shadowOf(cam).getNextStartedActivity();
		assertEquals(WoundScanActivity.class.getName(), scan.getComponent().getClassName());
		String name = scan.getStringExtra("PatientPhoto");
		// The file name carries the patient id and a 14-digit timestamp, the same yyyyMMddHHmmss
		// layout as the formatter below.
		assertTrue(name, name.matches("PA_P01_\\d{14}\\.jpg"));
		assertEquals("P01", scan.getStringExtra("PatientProcessingId"));
		File photo = new File(MainActivity.appPath + "Patients/P01/" + name);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getPath(), o);
		// Width and height come back swapped against the preview size, so the photo was rotated by
		// a quarter turn before it was saved.
		assertEquals(size.height, o.outWidth); // turned upright
		assertEquals(size.width, o.outHeight);
		// a photo taken in a second that already has one of this patient keeps that one
		SimpleDateFormat second = new SimpleDateFormat("yyyyMMddHHmmss");
		long now = System.currentTimeMillis();
		File[] taken = new File[3];
		// One-byte files are made for this second and the next two, so whichever second savePhoto
		// falls in already has a file of this patient.
		for (int s = 0; s < taken.length; s++)
			Files.write((taken[s] = new File(photo.getParentFile(), "PA_P01_" + second.format(new Date(now + 1000 * s)) + ".jpg")).toPath(), new byte[1]);
		// None of the three files may change length afterwards, so savePhoto has to pick a name
		// that none of them holds.
		TakePictureActivity.savePhoto(cam, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		for (File earlier : taken)
			assertEquals(earlier.getName(), 1, earlier.length());

		cam.findViewById(R.id.iv_CameraFlash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		cam.findViewById(R.id.iv_cameraPreview).performClick();
		Intent gallery = shadowOf(cam).getNextStartedActivity();
		assertEquals(PatientGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("P01", gallery.getStringExtra("PatientProcessingId"));
		cam.findViewById(R.id.btn_takePicture_goMain).performClick();
		assertTrue(cam.isFinishing());
		// the running MainActivity takes the intent (Robolectric applies no launch mode itself)
		Intent goMain = shadowOf(cam).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), goMain.getComponent().getClassName());
		// The manifest's singleTask mode is checked here because the test delivers the intent to
		// the running activity itself.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(goMain.getComponent(), 0).launchMode);
		// Passing the intent through pause, newIntent and resume stands in for the system reusing
		// the running MainActivity.
		mainController.pause().newIntent(goMain).resume();
		assertTrue(photo.exists());
		assertEquals("P01", PatientRecord.getProcessingCardId(main));
	}

	/** Camera.open throws while another app holds the camera. */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera {
		/**
		 * Every call to open throws, the way the platform reports a camera held by another app.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void cameraHeldByAnotherAppLeavesTheScreenOpen() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		PatientRecord.addPatient(main, "P01");
		TakePictureActivity cam = Robolectric.buildActivity(TakePictureActivity.class,
				new Intent(main, TakePictureActivity.class).putExtra("PatientProcessingId", "P01")).setup().get();
		SurfaceView preview = (SurfaceView) cam.findViewById(R.id.cameraSurfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBX_8888, 480, 640);
		}
		// A failed open leaves the field null instead of ending the screen.
		assertNull(cam.camera);
		// Engineering mode is switched on before the preview is clicked, and the message checked
		// below follows that click.
		PwtConfig.setEngineeringMode(true);
		preview.performClick();
		assertTrue(cam.messageView.getText().toString().startsWith("抱歉"));
		assertFalse(cam.isFinishing());
	}

	/** Issue 6 job 6: the standalone scanner (main screen, engineering mode) decodes the picture the run names. */
	@Test
	public void standaloneScannerDecodesABarcodePicture() throws Exception {
		// A 240x60 Code 128 pattern, copied below pixel by pixel into black and white.
		BitMatrix bars = new Code128Writer().encode("W12345678", BarcodeFormat.CODE_128, 240, 60);
		Bitmap bmp = Bitmap.createBitmap(240, 60, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 60; y++)
				bmp.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
		File picture = File.createTempFile("scan", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The scanner reads this system property to find the image to decode, so it must be set
		// before the scanner activity is built.
		System.setProperty("boca.scan.image", picture.getPath());

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_main_goBarcodeScan).performClick();
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The scanner decodes the image while it is being set up and finishes at once with its
		// result.
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals("W12345678", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
		assertEquals("CODE_128", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
	}
}
