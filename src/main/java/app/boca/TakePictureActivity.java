/*
 * Shows a portrait camera preview on a SurfaceView for one patient and lets the user zoom, toggle
 * the torch, autofocus and take a photo, which savePhoto writes as a JPEG into that patient's
 * folder. onCreate sets up the action bar, binds the views and plays the focus-ring animation.
 * Each onResume reads the patient id and registers this activity as the surface callback. The
 * camera is opened in surfaceCreated, configured and previewed in surfaceChanged, and released in
 * surfaceDestroyed or onDestroy. The listener objects are built with this activity and share its
 * camera, cameraParams, torchOn and zoom fields, while the static patientProcessingId is the id
 * savePhoto falls back on.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import nds.boca.util.AutofocusCrosshair;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

/**
 * Acts as the SurfaceHolder.Callback that findCameraControls registers, so the surface's lifecycle
 * decides when the camera is opened, configured and released.
 */
public class TakePictureActivity extends Activity implements SurfaceHolder.Callback {

	int mode;

	TextView messageView;
	Context appContext;

	private TextView helpTextView;

	private SurfaceView cameraSurfaceView;

	private SurfaceHolder cameraHolder;

	private ImageView cameraPreviewView;

	private ImageView zoomInView;
	private ImageView zoomOutView;
	private ImageView shutterView;

	private ImageView flashView;

	private Button goMainButton;

	private ActionBar actionBar;
	private Button backButton;

	private TextView subjectView;

	/**
	 * Lets surfaceChanged stop a running preview before it changes the camera parameters.
	 */
	private boolean previewRunning = false;

	/**
	 * Set true once the camera is open and again once it is configured; set false whenever the
	 * camera is null or released.
	 */
	boolean cameraReady = false;
	private boolean flashSupported = false;
	/**
	 * Records whether the torch was last switched on; surfaceChanged also reads it to choose
	 * between FLASH_MODE_ON and FLASH_MODE_OFF.
	 */
	boolean torchOn = false;

	/**
	 * Null until surfaceCreated opens the camera; both flash methods require it and cameraParams
	 * to be non-null, so they do nothing before that.
	 */
	Camera camera = null;
	Camera.Parameters cameraParams = null;
	/**
	 * maxZoom is read from the camera parameters in surfaceCreated; getMaxZoom returns 0 when the
	 * camera has no zoom.
	 */
	int zoomLevel = 0;
	int maxZoom = 0;
	int pendingZoom;

	/* for intent PatientProcessingId */
	static String patientProcessingId;

	/**
	 * Aim Auto Focus
	 */

	static AutofocusCrosshair crosshair;

	/**
	 * One animation object is reused; startFocusAnimation resets it before each run.
	 */
	private TransformAnimation focusAnimation;

	PreviewFrameCallback previewCallback = null;
	Camera.AutoFocusCallback autoFocusCallback = null;

	static String TAG = "TPA";

	boolean readyToSavePicture = false;

	/**
	 * The animation and the two camera callbacks are created here, before onCreate, so those
	 * fields are already set for the activity's whole life.
	 */
	public TakePictureActivity() {
		super();
		this.focusAnimation = new TransformAnimation(this);

		this.previewCallback = new PreviewFrameCallback(this);
		this.autoFocusCallback = new AutoFocusListener(this);
	}

	/**
	 * Hides the crosshair, then scales the af_casing view from startScale to endScale over
	 * duration milliseconds, attaching a new PictureAnimationListener on every call.
	 */
	final void startFocusAnimation(long duration, boolean persist,
			float startScale, float endScale) {
		crosshair.hideCrosshair();
		this.focusAnimation.reset();
		this.focusAnimation.setDuration(duration);
		this.focusAnimation.setRange(startScale, endScale);
		this.focusAnimation
				.setAnimationListener(new PictureAnimationListener(this));
		View cr = findViewById(R.id.af_casing);
		cr.startAnimation(this.focusAnimation);
	}

	/**
	 * 
	 * @param bmp
	 * @return name of the file the photo is saved in
	 */
	static String savePhoto(Context context, Bitmap bmp) throws IOException {
		// Uses the Card_id column of the processing record and falls back to the id that
		// updateViews stored when that column gives null.
		String patientId = PatientRecord.getProcessingColumn(context, "Card_id");
		if (patientId == null) {
			patientId = patientProcessingId;
		}
		// The folder is appPath/Patients/<patientId>; only the bare file name is returned, so
		// callers rebuild this path to find the file.
		String patientPath = MainActivity.appPath + File.separator + "Patients"
				+ File.separator + patientId;
		File patientFolder = new File(patientPath);
		if (patientFolder.exists()) {
			Logger.debug(TAG, TAG + "<--saveBitmapToFile exist dir=["
					+ patientFolder.getPath() + "]");
		} else {
			// mkdirs also creates any missing parent folders, such as Patients itself on first
			// use.
			patientFolder.mkdirs();
			Logger.debug(TAG, TAG + "<--saveBitmapToFile mkdir:["
					+ patientFolder.getPath() + "]");
		}
		// The timestamp has one-second resolution, so a second photo of one patient in the same
		// second takes the next free second rather than overwriting the earlier file.
		long time = System.currentTimeMillis();
		String mediaFileName;
		File mediaFile;
		do {
			mediaFileName = "PA_" + patientId + "_" + timestamp(time) + ".jpg";
			mediaFile = new File(patientFolder, mediaFileName);
			time += 1000;
		} while (mediaFile.exists());

		// Sample size for images larger than 2048 px
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;

		int scale = 1;
		if (options.outHeight > 2048 || options.outWidth > 2048) {
			// The exponent is ceil(log(2048/max)/log(0.5)); for a largest side of 4096 that is
			// ceil(1) = 1, giving 2, and for 5000 it is ceil(1.29) = 2, giving 4.
			scale = (int) Math.pow(
					2,
					(int) Math.ceil(Math.log(2048
							/ (double) Math.max(options.outHeight,
									options.outWidth))
							/ Math.log(0.5)));
		}
		options.inSampleSize = scale;

		// Writes the bitmap as a JPEG at quality 50 of 100.
		FileOutputStream fos = new FileOutputStream(mediaFile);
		bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
		fos.flush();
		fos.close();

		Logger.debug(TAG,
				TAG + "<--photo is saved as =[" + patientFolder.getPath()
						+ "]/(" + mediaFileName + ") in scale=" + scale);
		return mediaFileName;
	}

	/**
	 * bind views
	 */
	private void bindViews() {
		// Called from onCreate after setContentView, so these lookups find views in the inflated
		// layout.
		subjectView = (TextView) findViewById(R.id.tv_TakePicture_Subject);
		messageView = (TextView) findViewById(R.id.tv_ActionBar_Message);

		goMainButton = (Button) findViewById(R.id.btn_takePicture_goMain);
		goMainButton.setOnClickListener(new BackButtonListener(this));

		// Stored in a static field, so startFocusAnimation and other instances share this view.
		TakePictureActivity.crosshair = (AutofocusCrosshair) findViewById(R.id.af_crosshair);
		crosshair.hideCrosshair();

		// Grows the focus ring from nothing to full size over 600 ms when the screen first
		// appears.
		startFocusAnimation(600, false, 0.0f, 1.0f);

	}

	/**
	 * update texts and colors in UI
	 */
	private void updateViews() {

		// Runs on every onResume, so the patient id is read again each time the activity comes
		// back.
		Intent intent = getIntent();

		patientProcessingId = intent.getStringExtra("PatientProcessingId");

		// which patient is processing
		Logger.debug(TAG, TAG + "<----updateViews str_Patient_Processing= "
				+ patientProcessingId);
		// Without the extra, the processing patient is used (as savePhoto does) and nothing is stored.
		if (patientProcessingId == null) {
			patientProcessingId = PatientRecord.getProcessingCardId(appContext);
		} else {
			// An id passed in the intent is marked as the processing patient.
			PatientRecord.setPatientField(appContext, patientProcessingId, "IsProcessing", "true");
		}

		// The same text is shown in both the subject view and the action-bar message.
		String messageString = "傷口照相: " + patientProcessingId;
		subjectView.setText(messageString);
		Logger.debug(TAG, TAG + "<----updateViews: " + messageString);

		messageView.setText(messageString);
		// Selecting the TextView lets a marquee-ellipsized title scroll.
		messageView.setSelected(true);
		messageView.setTextColor(getResources().getColor(
				R.color.ANCS_ActionBar_Title));

	}

	/**
	 * Runs on every onResume, finding the views again and reattaching the surface callback and
	 * click listeners.
	 */
	private void findCameraControls() {
		Logger.debug(TAG, TAG + "<----findCameraControl finding camera....");
		this.cameraSurfaceView = (SurfaceView) findViewById(R.id.cameraSurfaceView);
		this.cameraPreviewView = (ImageView) this
				.findViewById(R.id.iv_cameraPreview);

		this.helpTextView = (TextView) findViewById(R.id.tv_helpText);

		this.cameraHolder = this.cameraSurfaceView.getHolder();
		this.cameraHolder.addCallback(this);
		// Push buffers were required for camera preview surfaces on old platform versions; later
		// versions set this on their own.
		this.cameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		this.zoomInView = (ImageView) this.findViewById(R.id.iv_zoomIn);
		this.zoomOutView = (ImageView) this.findViewById(R.id.iv_zoomOut);

		this.shutterView = (ImageView) this
				.findViewById(R.id.iv_takePicture_CameraShot);

		this.flashView = (ImageView) this.findViewById(R.id.iv_CameraFlash);

		View autoFocusButton = findViewById(R.id.btn_takePicture_autoFocus);
		autoFocusButton.setOnClickListener(new AutoFocusButtonListener(this));

		// #### Tap anywhere in the screen: auto-focus
		View surfaceArea = findViewById(R.id.cameraSurfaceView);
		surfaceArea.setOnClickListener(new InPictureAutoFocusListener(this));

		Logger.debug(TAG, TAG
				+ "<----finding camera and set Click event");

		cameraPreviewView.setOnClickListener(new PreviewIntentListener(this));

		cameraSurfaceView.setOnClickListener(new SurfaceViewClickListener(this));

	}

	/**
	 * Switches to torch mode only from the off state, re-reading parameters from the camera first
	 * so that settings changed since the last read are kept, and it also sets auto focus.
	 */
	final void turnOnFlash() {
		if (this.torchOn == false && this.camera != null
				&& this.cameraParams != null) {
			this.cameraParams = this.camera.getParameters();
			this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			this.cameraParams.setFocusMode("auto");
			this.camera.setParameters(this.cameraParams);
			this.torchOn = true;
			updateFlashIcon();
		}
	}

	/**
	 * Mirror of turnOnFlash: acts only while the torch is on and a camera with cached parameters
	 * exists.
	 */
	final void turnOffFlash() {
		if (this.torchOn && this.camera != null && this.cameraParams != null) {
			this.cameraParams = camera.getParameters();
			this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			this.camera.setParameters(this.cameraParams);
			this.torchOn = false;
			updateFlashIcon();
		}

	}

	/**
	 * Shows the flash-auto icon while the torch is on and the flash-off icon otherwise.
	 */
	private void updateFlashIcon() {
		if (this.torchOn) {
			this.flashView.setImageResource(R.drawable.ic_flash_auto_holo_light);
		} else {
			this.flashView.setImageResource(R.drawable.ic_flash_off_holo_light);
		}

	}

	/**
	 * Formats the time as 14 local-time digits, year down to second, so two calls within the same
	 * second give the same string.
	 */
	private static String timestamp(long time) {
		Date now = new java.sql.Date(time);
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
		String strDate = sdfDate.format(now);
		return strDate;
	}

	/**
	 * Activity start
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_takepicture);

		appContext = getApplicationContext();

		this.actionBar = getActionBar();

		this.actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.ANCS_ActionBar_Background)));

		this.actionBar.setHomeButtonEnabled(false);

		// Inflated with no parent because the action bar attaches it when setCustomView is called.
		View v = getLayoutInflater().inflate(R.layout.actionbar_boca, null);

		this.actionBar.setCustomView(v);
		this.actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Found through the activity after setCustomView, because the custom view is part of the
		// window by then.
		backButton = (Button) this.findViewById(R.id.btn_ActionBar_BACK);
		backButton.setOnClickListener(new BackButtonListener(this));

		this.actionBar.setTitle(R.string.tab_patientlist_name);

		this.actionBar.setSubtitle("患者照護列表增刪維護 及 其他功能 選單");

		this.actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.ANCS_ActionBar_Background)));

		// Looks up the platform's internal action-bar title id, which is 0 when the platform has
		// none, hence the check.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");

		if (titleId > 0) {
			// color the system action bar title
			TextView titleTextView = (TextView) findViewById(titleId);
			if (titleTextView != null) {
				titleTextView.setTextColor(getResources().getColor(
						R.color.ANCS_ActionBar_Title));
			}
		}

		// Runs last, once the layout and action bar exist.
		bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_patient_takephoto, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Releases the camera if surfaceDestroyed has not already done so.
		if (this.camera != null) {
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
			this.cameraReady = false;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Logger.debug(TAG, "TPA<-- onOptionsItemSelected....home");
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			finish();
			break;

		case R.id.action_PatientTakePhoto_Gallery:
			Logger.debug(TAG,
					TAG + "<-- onOptionsItemSelected....Go Gallery");
			startActivity(new Intent(getApplicationContext(),
					PatientGalleryActivity.class));
			break;

		// CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
		// it; the ExitBoca extra is passed along to it.
		case R.id.action_PatientTakePhoto_Exit:
			Intent mainIntent = new Intent(getApplicationContext(),
					MainActivity.class);

			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainIntent.putExtra("ExitBoca", true);
			startActivity(mainIntent);

			finish();
			break;

		// Other items go to the base class, and its result is returned.
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears torchOn, so the torch is off after the activity resumes.
		turnOffFlash();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Reads the patient id and finds the controls before super.onResume.
		updateViews();

		// Portrait matches the 90-degree display orientation set in surfaceChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		findCameraControls();

		// flashSupported is set only in surfaceCreated, so the first resume skips this block.
		if (this.flashSupported) {
			if (this.torchOn) {
				this.turnOnFlash();
			} else {
				this.turnOffFlash();
			}
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Only the preview is stopped; the camera stays open until the surface is destroyed.
		if (this.camera != null) {
			this.camera.stopPreview();
		}
		super.onStop();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// The camera is null here when surfaceCreated could not open it.
		if (this.camera == null) {
			this.cameraReady = false;
		} else {

			// The preview is stopped before the parameters are applied below.
			if (this.previewRunning) {

				this.camera.stopPreview();
				this.previewRunning = false;
				Logger.error(TAG, TAG + "<---stopPeview");
			}

			Logger.debug(TAG,
					TAG
							+ "<--- surfaceChanged adjusting Camera.Parameters");
			// Fresh parameters from the camera are edited and written back.
			this.cameraParams = this.camera.getParameters();

			this.cameraParams.setFocusMode("auto");

			this.cameraParams.setFocusMode("auto");

			// FLASH_MODE_ON fires the flash when a picture is taken, unlike the continuous torch
			// used by turnOnFlash.
			if (this.flashSupported && this.torchOn) {
				this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				Logger.debug(TAG,
						TAG + "<--- surfaceChanged FLASH_MODE_ON ");
			} else {
				this.cameraParams
						.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				Logger.debug(TAG,
						TAG + "<--- surfaceChanged FLASH_MODE_OFF ");
			}

			this.camera.setParameters(this.cameraParams);
			this.camera.startPreview();

			this.camera.autoFocus(null);
			this.cameraReady = true;

			try {
				this.camera.setPreviewDisplay(holder);
				// Rotates the preview 90 degrees to suit the portrait lock set in onResume.
				this.camera.setDisplayOrientation(90);
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.camera.startPreview();
			this.previewRunning = true;
			Logger.debug(TAG,
					TAG
							+ "<------surfaceChanged autoFocus callBack!");
			// The focus result goes to the autoFocusCallback created in the constructor.
			this.camera.autoFocus(this.autoFocusCallback);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug(TAG,
				TAG + "<------surfaceCreated myCamera detecting");
		try {
			// Camera.open() opens the first back-facing camera and returns null when the device
			// has none.
			this.camera = Camera.open();
			if (this.camera == null) {
				Logger.debug(TAG,
						TAG
								+ "<------surfaceCreated myCamera is NULL");
				// The error text goes to both the help view and the action-bar message, shown in
				// the error colour.
				this.helpTextView.setText("抱歉! 本 APP 無法支援您的相機照相功能, 請回上一頁...");
				messageView.setText("抱歉! 本 APP 無法支援您的相機照相功能, 請回上一頁...");
				messageView.setSelected(true);
				messageView.setTextColor(getResources().getColor(
						R.color.ANCS_Error_String));
			} else {

				this.cameraReady = true;
				Logger.error(TAG, TAG
						+ "<----camera open");

				camera.setPreviewDisplay(holder);

				Logger.debug(TAG,
						TAG
								+ "<------findControl cameara flash detecting");

				// Flash support comes from the package manager's feature list, not from the camera
				// parameters.
				this.flashSupported = appContext.getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

				if (this.flashSupported) {
					Logger.debug(TAG,
							TAG
									+ "<------findControl cameara flash is supported");
				} else {
					Logger.debug(TAG,
							TAG
									+ "<------findControl cameara flash NOT supported");
				}

				updateFlashIcon();

				// ====================camera event handler=================
				this.cameraParams = camera.getParameters();

				this.zoomInView.setEnabled(true);
				this.zoomOutView.setEnabled(true);
				this.shutterView.setEnabled(true);

				Logger.error(TAG,
						TAG
								+ "<---surfaceCreated imageView currentZoomLevel="
								+ this.zoomLevel);

				this.maxZoom = this.cameraParams.getMaxZoom();

				// The zoom, shutter and flash listeners are attached only after a camera has
				// opened, so these controls do nothing without one.
				this.zoomInView.setOnClickListener(new ZoomInListener(this));
				this.zoomOutView.setOnClickListener(new ZoomOutListener(this));
				this.shutterView.setOnClickListener(new SnapshotListener(this));
				this.flashView.setOnClickListener(new FlashToggleListener(this));
			}

		} catch (IOException exception) {
			exception.printStackTrace();
		} catch (RuntimeException exception) {
			// Camera.open throws when another app holds the camera; camera stays null as without one.
			exception.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing the camera lets other apps use it, and nulling the field stops onDestroy from
		// releasing it again.
		if (this.camera != null) {
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
		this.cameraReady = false;
	}
}
