/*
 * The app's start screen. On create it builds an app folder path under external storage, deletes
 * the patients database, and resets the practitioner, patient and GPS singletons into static
 * fields. It then binds each menu button to its own listener and styles the action bar. Each
 * resume picks the logo by locale, shows the welcome or offline text, and opens the exit dialog
 * when the current intent carries ExitBoca set to true. onNewIntent swaps in the new intent so
 * that flag is seen on the next resume. Engineering mode is forced off in onCreate, so its debug
 * text, extra buttons and one-tap version toast stay off.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import nds.boca.util.BocaFileUtils;
import nds.boca.util.GpsLocator;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;
import nds.boca.util.PractitionerRecords;
import nds.boca.util.SystemUiHelper;

/**
 * [MainActivity]. The main page of the app.
 */
public class MainActivity extends Activity {

    private ImageView logoImageView;
    private TextView descriptionTextView;
    private TextView debugTextView;

    private Button exitButton;
    private Button loginButton;
    private Button signUpButton;
    private Button forgotPasswordButton;
    private Button practitionerRoomButton;
    private Button practitionerProfileButton;
    private Button patientListButton;
    private Button patientDataButton;
    private Button barcodeScanButton;
    private Button mapButton;

    private Button lineButton;

    private Button takePictureButton;
    private Button galleryButton;

    private Button sqliteDemoButton;
    private Button helpButton;

    private LinearLayout controlsLayout;
    private RelativeLayout contentLayout;

    private final String logTag = "BOCA-MA";
    /**
     * Counts Home taps in onOptionsItemSelected and is set back to 0 each time the threshold is
     * reached, so the version toast needs a fresh run of taps.
     */
    private int homeClickCount = 0;

    /**
     * Key/path of the external storage
     */
    public static String appFolderName = null; /* the second part of the package name */
    /**
     * These three paths stay null until initPaths runs in onCreate; being static, each new
     * instance overwrites them.
     */
    public static String sdcardRootPath = null;
    public static String appPath = null;
    /**
     * Read once from the process environment when the class loads; each is null if the variable is
     * unset, and they appear only in the engineering debug text.
     */
    public static final String externalStorageDir = System.getenv("EXTERNAL_STORAGE");
    public static final String secondaryStorageDir = System.getenv("SECONDARY_STORAGE");
    public static final String emulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

    /**
     * Set to this at the start of onCreate, before clearDatabases and the manager setup, which all
     * need it.
     */
    Context activityContext;
    String fnCaller0;
    String userName;

    SystemUiHelper systemUiHelper;

    /**
     * Filled from the singletons in onCreate; onDestroy closes the practitioner and patient ones.
     */
    public static PractitionerRecords appDataManager;
    public static PatientRecord patientManager;
    public static GpsLocator gpsLocator;

    View.OnTouchListener touchListener = new MainTouchListener(this);

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * delayedRunnable runs on the UI thread.
     */
    Handler uiHandler = new Handler();
    Runnable delayedRunnable = new HideSystemUiRunnable(this);
    Handler messageHandler = new MainHandler(this);

    /**
     * Removing the pending run before posting leaves at most one queued. Two calls at 100 ms and
     * then 300 ms run the runnable once, 300 ms after the second call.
     */
    private void postRunnableDelayed(int miliSec){
        uiHandler.removeCallbacks(delayedRunnable);
        uiHandler.postDelayed(delayedRunnable, miliSec);
    }

    /**
     * getActionBar returns null when the theme has no action bar, so this needs a theme that
     * supplies one.
     */
    private void setupActionBar() {
        ActionBar bar = getActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setTitle(R.string.app_name);
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));

        // Looks up the framework's own title view by name. getIdentifier returns 0 when the name
        // is absent, so the colour step is then skipped.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0){
            TextView title = (TextView) findViewById(titleId);
            if (title != null) {
                title.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
            }
        }
        bar.setSubtitle(getResources().getString(R.string.main_actionbar_string_Subtitle));
    }

    /**
     * Runs on every resume, so connectivity and the exit request are checked again each time the
     * screen comes back.
     */
    private void updateViews(){
        final String fnCaller = "updateViews";
        String defLocale = Locale.getDefault().toString();
        String message    = getResources().getString(R.string.welcome_splash)  + "\n";
        String msgDebug   = "";
        Bitmap logoBitmap = null;
        Logger.error(logTag, logTag +"<--" + fnCaller + " language = " + defLocale + ", default constant = " + Locale.TAIWAN);
        // The locale string must equal "en_US" to get the English logo. "en_GB" or "zh_TW" both
        // get the other drawable.
        if (defLocale.equalsIgnoreCase(Locale.US.toString())){
            logoBitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.drawable.dm_140519p_en);
        }else{
            logoBitmap = BitmapFactory.decodeResource(activityContext.getResources(), R.drawable.dm_140519p);
        }
        logoImageView.setImageBitmap(logoBitmap);
        if (isNetworkAvailable() == true){
              logoImageView.setVisibility(View.VISIBLE);
        }else{
          // Offline, the welcome text is replaced rather than appended to. INVISIBLE hides the
          // logo but keeps its layout space.
          message    = "!! " + getResources().getString(R.string.err_No_Inet_Access)  + "\n" + "\n";
          descriptionTextView.setTextColor(Color.MAGENTA);
          descriptionTextView.setTextColor(getResources().getColor(R.color.ANCS_Error_String));
          logoImageView.setVisibility(View.INVISIBLE);
          Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        }
        // The debug banner is appended to whichever message was chosen above, the welcome text or
        // the offline warning.
        if (PwtConfig.getEngineeringMode() == true){
            msgDebug  = ">>DEBUG SAMPLE, NO WARRANTY<<";
            message += msgDebug;
        }
        descriptionTextView.setText(message);
        // getIntent returns whatever onNewIntent last stored. Removing the extra keeps the dialog
        // from reappearing on later resumes of the same intent.
        Intent intent = getIntent();
        boolean isExit = intent.getBooleanExtra("ExitBoca", false);
        if (isExit) {
            Logger.debug(logTag, logTag + "<-----intent to dialog_Exit() ");
            showExitDialog();
            intent.removeExtra("ExitBoca");
        }
    }

    /**
     * The package name is split on dots and its second segment taken, so "app.boca" gives "boca"
     * and appPath "<EXTERNAL_STORAGE>/boca/". A name without a dot throws
     * ArrayIndexOutOfBoundsException, and an unset variable makes the path begin with the text
     * "null".
     */
    private void initPaths(){
        Logger.debug(logTag, logTag + "<---- EXTERNAL_STORAGE=[" + externalStorageDir + "]");
        sdcardRootPath = System.getenv("EXTERNAL_STORAGE");
        Logger.debug(logTag, logTag + "<--SDCARD_ROOT_PATH string=[" + sdcardRootPath + "]");
        appFolderName = this.getPackageName().split("\\.")[1];
        appPath = sdcardRootPath + File.separator + appFolderName + File.separator;
        Logger.debug(logTag, logTag + "<--APP_PATH string=[" + appPath + "]");
    }

    /**
     * Only the "Album" extra is logged; Bundle.getString gives null for a missing key, which is
     * logged as "null".
     */
    private void logIntentExtras(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String str = "";
            str = bundle.getString("Album");
            Logger.debug(logTag, logTag + "<----BUN Album 姓名：" + str);
        }
        else{
            Logger.debug(logTag, logTag + "<----BUN start point of App. no bundle in.");
        }
    }

    /**
     * Runs before initPatientManager, so the patient store is set up after its file has been
     * deleted. onDestroy deletes it again, so no patient data outlives the activity.
     */
    private void clearDatabases(){
        Logger.info(logTag, logTag +"<----clean all databases");
        activityContext.deleteDatabase("patients.db");
    }

    /**
     * The order matters: the singleton is fetched, its fields are reset, and then the active
     * account is loaded over the defaults.
     */
    private String initAppDataManager(){
        appDataManager = PractitionerRecords.getInstance();
        PractitionerRecords.resetFields(activityContext);
        PractitionerRecords.loadActiveAccount(activityContext);
        return "";
    }

    /**
     * The database is initialised before defaults are applied and before the processing patient is
     * loaded; the log then shows the loaded names.
     */
    private String initPatientManager(){
        patientManager = PatientRecord.getInstance();
        patientManager.initDatabase(activityContext);
        patientManager.resetToDefaults(activityContext);
        PatientRecord.loadProcessingPatient(activityContext);
        Logger.debug(logTag, logTag + "<--processing patient =[" + patientManager.getLastName() + ", " + patientManager.getFirstName() + "]");
        return "";
    }

    private void initGpsLocator(){
        gpsLocator = GpsLocator.getInstance();
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or it is not
     * connected.
     */
    final boolean isNetworkAvailable() {
        boolean isNetworkAvailable = false;
        final ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = conManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            isNetworkAvailable = info.isConnected();
        }
        return isNetworkAvailable;
    }

    /**
     * Back, the Exit menu item and the ExitBoca intent extra all lead here. The dialog's two
     * listeners are bound to this activity.
     */
    protected void showExitDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activityContext);
        builder1.setTitle(getResources().getString(R.string.app_name));
        builder1.setMessage(getResources().getString(R.string.main_btn_string_Dialog_Exit_Message));

        builder1.setPositiveButton(getResources().getString(R.string.main_btn_string_Dialog_Exit_Positive),new MainExitDialogListener(this));
        builder1.setNegativeButton(getResources().getString(R.string.main_btn_string_Dialog_Exit_Negative),new MainDismissListener(this));

        // The buttons are looked up after show() because the dialog builds its views then. button1
        // is the positive button and button2 the negative one.
        AlertDialog alert11 = builder1.create();
        alert11.show();
        ((Button) alert11.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.btn_main_exit_dialog_bg_right);
        ((Button) alert11.findViewById(android.R.id.button2)).setBackgroundResource(R.drawable.btn_main_exit_dialog_bg_left);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it only opens the confirmation dialog.
        showExitDialog();
    }

    /**
     * On create, get path of external storage, clean databases, init managers and set up the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_main_fullscreen);
        activityContext = this; //this pointer
        // Engineering mode is forced off here before any check, so every engineering branch below
        // is skipped.
        PwtConfig.setEngineeringMode(false);
        Logger.debug(logTag, logTag + "<-----DEBUG Mode = " + PwtConfig.getEngineeringMode());
        initPaths();
        logIntentExtras();
        // Deletion happens before the managers are set up, so they start on an empty patients
        // store.
        clearDatabases();

        initAppDataManager();
        initPatientManager();
        initGpsLocator();

        descriptionTextView = (TextView) findViewById(R.id.tv_Main_Description);
        controlsLayout = (LinearLayout) findViewById(R.id.fullscreen_content_controls);
        contentLayout  = (RelativeLayout) findViewById(R.id.rl_main_content);

        // These are the same views as controlsLayout and descriptionTextView, held as final locals
        // for the helper and animator.
        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final View contentView = findViewById(R.id.tv_Main_Description);
        if (PwtConfig.getEngineeringMode()) {
            String pathInfo = "";
            pathInfo  = "For Debug:";
            pathInfo += "\n\t SDCARD_ROOT_PATH=[" + sdcardRootPath + "]";
            pathInfo += "\n\t EXTERNAL_STORAGE=[" + externalStorageDir + "]";
            pathInfo += "\n\t SECONDARY_STORAGE=[" + secondaryStorageDir + "]";
            pathInfo += "\n\t EMULATED_STORAGE_TARGET=[" + emulatedStorageTarget + "]";
            pathInfo += "\n\t MANUFACTURER=[" + Build.MANUFACTURER + "]";
            pathInfo += "\n\t PRODUCT=[" + Build.PRODUCT + "]";
            pathInfo += "\n\t BRAND=[" + Build.BRAND + "]";
            pathInfo += "\n\t MODEL=[" + Build.MODEL + "]";
            pathInfo += "\n\t SERIAL=[" + Build.SERIAL + "]";
            pathInfo += "\n";

            // debugTextView is assigned only in this branch and stays null otherwise.
            debugTextView = (TextView) findViewById(R.id.fullscreen_debug);
            debugTextView.setText(pathInfo);
        }
        BocaFileUtils.initGalleryDir();

        logoImageView = (ImageView) findViewById(R.id.iv_Main_logo);

        systemUiHelper = SystemUiHelper.create(this, contentView, 1);
        systemUiHelper.setup();
        systemUiHelper.setVisibilityListener(new MainScrollAnimator(this, controlsView));

        // A tap anywhere on the content area goes to the login listener.
        contentLayout.setOnClickListener(new MainLoginClickListener(this));

        // Every button gets a separate MainMenuClickListener bound to this activity.
        exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new MainMenuClickListener(this));

        loginButton = (Button) findViewById(R.id.btn_goLogin);
        loginButton.setOnClickListener(new MainMenuClickListener(this));

        signUpButton = (Button) findViewById(R.id.btn_goSignUp);
        signUpButton.setOnClickListener(new MainMenuClickListener(this));

        practitionerRoomButton = (Button) findViewById(R.id.btn_goPractitionerRoom);
        practitionerRoomButton.setOnClickListener(new MainMenuClickListener(this));
        // These buttons are only made visible in engineering mode; otherwise they keep the
        // visibility set in the layout.
        if (PwtConfig.getEngineeringMode()) {
            practitionerRoomButton.setVisibility(View.VISIBLE);
        }
        forgotPasswordButton = (Button) findViewById(R.id.btn_goForgetPwd);
        forgotPasswordButton.setOnClickListener(new MainMenuClickListener(this));
        if (PwtConfig.getEngineeringMode()) {
            forgotPasswordButton.setVisibility(View.VISIBLE);
        }

        barcodeScanButton = (Button) findViewById(R.id.btn_main_goBarcodeScan);
        barcodeScanButton.setOnClickListener(new MainMenuClickListener(this));
        if (PwtConfig.getEngineeringMode()) {
            barcodeScanButton.setVisibility(View.VISIBLE);
        }

        mapButton = (Button) findViewById(R.id.btn_main_goMap);
        mapButton.setOnClickListener(new MainMenuClickListener(this));
        if (PwtConfig.getEngineeringMode()) {
            mapButton.setVisibility(View.VISIBLE);
        }

        lineButton = (Button) findViewById(R.id.btn_main_goLINE);
        lineButton.setOnClickListener(new MainMenuClickListener(this));

        patientListButton = (Button) findViewById(R.id.btn_goPatientList);
        patientListButton.setOnClickListener(new MainMenuClickListener(this));
        if (PwtConfig.getEngineeringMode()) {
            patientListButton.setVisibility(View.VISIBLE);
        }

        practitionerProfileButton = (Button) findViewById(R.id.btn_goPractitionerProfile);
        practitionerProfileButton.setOnClickListener(new MainMenuClickListener(this));
        if (PwtConfig.getEngineeringMode()) {
            practitionerProfileButton.setVisibility(View.VISIBLE);
        }

        patientDataButton = (Button) findViewById(R.id.btn_goPatientData);
        patientDataButton.setOnClickListener(new MainMenuClickListener(this));

        takePictureButton = (Button) findViewById(R.id.btn_goTakePicture);
        takePictureButton.setOnClickListener(new MainMenuClickListener(this));

        galleryButton = (Button) findViewById(R.id.btn_goGallery);
        galleryButton.setOnClickListener(new MainMenuClickListener(this));

        sqliteDemoButton = (Button) findViewById(R.id.btn_goSQLiteDemo);
        sqliteDemoButton.setOnClickListener(new MainMenuClickListener(this));

        helpButton = (Button) findViewById(R.id.btn_goHelp);
        helpButton.setOnClickListener(new MainMenuClickListener(this));

        // Styled last, after setContentView, so the framework title view can be found by its id.
        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_main, menu);
        return true;
    }

    @Override
    protected void onDestroy(){
        // The managers are closed before the database file is deleted.
        appDataManager.close();
        patientManager.closeDatabase();
        clearDatabases();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Storing the new intent lets updateViews at the next onResume read its ExitBoca extra.
        this.setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final String fnCaller = "onOptionsItemSelected";
        boolean isDone = true;
        // It takes seven Home taps normally and one in engineering mode. On the seventh tap the
        // version toast shows and the count resets to 0; in engineering mode every tap also opens
        // WoundScanActivity.
        int threshold = 7;
        switch (item.getItemId()) {
            case android.R.id.home:
                homeClickCount++;
                Logger.debug(logTag, logTag + "<--- " + fnCaller + " home, count_toShowVersion =" + homeClickCount);
                if (PwtConfig.getEngineeringMode()) {
                    threshold = 1;
                }
                if (homeClickCount >= threshold) {
                    Toast.makeText(this.activityContext, "Boca Version = " + nds.boca.util.VersionInfo.getVersion(this.activityContext), Toast.LENGTH_LONG).show();
                    homeClickCount = 0;
                    if (PwtConfig.getEngineeringMode()) {
                        Logger.debug(logTag, logTag + "<--- " + fnCaller + " WoundScan");
                        Intent woundScanIntent = new Intent(getApplicationContext(), WoundScanActivity.class);
                        startActivity(woundScanIntent);
                    }
                }
                break;

            case R.id.action_Main_Exit:
                showExitDialog();
                break;

            default:
                // Items not handled here go to the framework, and its result is returned.
                isDone = super.onOptionsItemSelected(item);
        }
        return isDone;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The delayed runnable fires 100 ms after creation finishes, replacing any run still
        // pending.
        postRunnableDelayed(100);
    }

    @Override
    protected void onResume(){
        // The views are refreshed before super.onResume on every resume, including the first one
        // after onCreate.
        updateViews();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Only delegates; nothing is released here.
        super.onStop();
    } //end func
} //end class
