/*
 * Shows one patient's photos as a list read from a per-patient folder on external storage, and
 * runs background threads that fetch a photo id list, download photos and upload either a photo
 * named in the intent or one the user picks. onCreate builds the action bar and views, and onStart
 * resolves the patient id, event id and folder from the intent or MainActivity.patientManager.
 * onResume then calls updateViews, which either downloads the ids held in photoIdString or starts
 * a new list-fetch thread. Much of the state is static, so the helper classes that receive this
 * activity share it. Each thread has an active flag and a reference, which the stop methods clear.
 */
package app.boca;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import nds.boca.util.BocaFileUtils;
import nds.boca.util.ImageOrientation;
import nds.boca.util.Logger;
import nds.boca.util.PatientRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * @ClassName: PatientGalleryActivity
 * @Description: The Photo Gallery of a patient.
 *
 */
public class PatientGalleryActivity extends Activity {
    /**
     * Prefix for every log call; it is also repeated at the start of each message text.
     */
    static String logTag = "PGA";
    static String statusText, patientId, eventId;
    /**
     * photoIdString holds ids joined by '+'. updateViews treats more than 20 characters as a list
     * to download, then sets it to "NoPhoto" (7 characters), so the next resume fetches the list
     * instead.
     */
    static String photoFileName, photoIdString = "";
    /**
     * pageIndex is moved by the previous and next page menu items; the previous item clamps it at
     * 0.
     */
    static int pageIndex = 0, pageCount = 0;
    /**
     * Set in onStart to appPath + "Patients" + separator + patient id.
     */
    static String patientFolder;
    Context context;
    PhotoGalleryAdapter photoAdapter;
    /**
     * Raw list of HashMap entries with the keys "FileName" and "Folder". It is static, so
     * loadPhotoList clears and refills the same instance that the adapter was built with.
     */
    static ArrayList photoList;
    private Menu optionsMenu;
    private MenuItem pageIndexItem;
    ActionBar actionBar;
    ListView photoListView;
    private GridView photoGridView;
    ImageView photoView;
    TextView subjectView, messageView;
    ProgressBar downloadProgress;
    Button prevPageButton, nextPageButton;
    private Button mainButton, backButton;
    ProgressDialog progressDialog;
    private Bitmap photoBitmap;
    private int[] emoticonIds = { R.drawable.emo_im_angel, R.drawable.emo_im_cool, R.drawable.emo_im_crying,
            R.drawable.emo_im_embarrassed, R.drawable.emo_im_foot_in_mouth, R.drawable.emo_im_happy,
            R.drawable.emo_im_kissing, R.drawable.emo_im_laughing };

    /**
     * Result of splitting photoIdString on '+' in updateViews.
     */
    private String[] photoIds;

    /**
     * Each flag pairs with the thread reference of the same kind below; the stop methods act only
     * while the flag is true.
     */
    boolean listFetchActive = false;
    boolean photoDownloadActive = false;
    boolean photoUploadActive = false;
    boolean pickedUploadActive = false;
    private PhotoListThread listFetchThread = null;
    private PhotoDownloadThread photoDownloadThread = null;
    private PatientPhotoUploadThread photoUploadThread = null;
    private PickedPhotoUploadThread pickedUploadThread = null;
    GalleryMessageHandler refreshTask = null;

    /* Collect all .jpg files under the folder and its sub folders */
    private int scanPhotos(File targetFile){
        // Stays 0 and is returned only when the folder did not exist and has just been created.
        int count =0;
        if (targetFile.exists()) {
            File[] files = targetFile.listFiles();
            // Sorts by modification time in descending order, so newer entries come first. A
            // subfolder's photos are inserted at the point where that subfolder falls in this
            // order.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified())); // newest first
            for (File f : files) {
                // The match ignores case, so "IMG1.JPG" and "img1.jpg" are both collected.
                if( f.getName().toLowerCase().endsWith(".jpg")) {
                    HashMap<String, String> photoEntry = new HashMap<String, String>();
                    photoEntry.put("FileName", f.getName());
                    photoEntry.put("Folder", f.getParent());

                    photoList.add(photoEntry);
                }
                /* If it is a directory*/
                if(f.isDirectory()) {
                    // The recursion appends into the same shared photoList rather than a new list.
                    scanPhotos(f);
                }
            }
            // Returns the size of the whole shared list, not just this folder's entries. This
            // equals the total only because loadPhotoList clears the list before the top-level
            // call.
            return photoList.size();
        }else{
            // Creates the missing folder so later scans find it empty rather than absent.
            targetFile.mkdirs();
        }
        return count;
    }

    /**
     * Registers click and long-click handlers on the list view. refreshGalleryLayout calls it only
     * when at least one photo was found.
     */
    private void setItemListeners(Context ctx) {
        photoListView.setOnItemClickListener(new GalleryItemClickListener(this,ctx));
        photoListView.setOnItemLongClickListener(new GalleryItemLongClickListener(this,ctx));

    }

    /**
     * Writes the given XML to the app-private file add_new_patient.xml, replacing any earlier
     * content.
     */
    final void writeAddPatientXml(String xml) {

        File file = context.getFileStreamPath("add_new_patient.xml");
        // The existence check only chooses the log message; the write below runs either way.
        if (file.exists()) {
            Logger.debug(logTag, logTag + "<-----file exist=[" + file.getPath() + "]");
        } else {
            Logger.debug(logTag, logTag + "<-----file create=[" + file.getPath() + "]");
        }
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    context.openFileOutput("add_new_patient.xml", Context.MODE_PRIVATE));
            outputStreamWriter.write(xml);
            outputStreamWriter.close();
        } catch (IOException e) {
            // A failed write is logged and otherwise ignored, so callers get no signal.
            Logger.error("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Interrupts the running list fetch and drops its reference, so a fresh PhotoListThread can
     * take its place.
     */
    private void stopListFetch(){
        if(listFetchActive==true) {
            listFetchActive = false;
            if( listFetchThread != null ) {
                listFetchThread.interrupt();
                listFetchThread = null;
            }
        }
    }
    private void stopPhotoDownload(){
        if(photoDownloadActive==true) {
            photoDownloadActive = false;
            photoDownloadThread.interrupt();
            photoDownloadThread = null;
        }
    }
    private void stopPhotoUpload(){
        if(photoUploadActive==true) {
            photoUploadActive = false;
            photoUploadThread.interrupt();
            photoUploadThread = null;
        }
    }

    /**
     * Runs once from onCreate. It appends " of <id>" to the subject text from the layout; for
     * example, "Photos" with id "P7" becomes "Photos of P7". It falls back to the id "Test".
     */
    private void initViews(){
        subjectView = (TextView) findViewById(R.id.tv_PatientGallery_Subject);
        patientId = PatientRecord.getProcessingCardId(context);
        if( patientId == null) {
            patientId = "Test";
        }
        String subject = subjectView.getText() + " of " + patientId;
        subjectView.setText(subject);

        // messageView must be found before loadPhotoList below, which writes the photo count into
        // it.
        messageView = (TextView) findViewById(R.id.tv_ActionBar_Message);
        messageView.setText(R.string.tab_PatientGallery_name);
        messageView.setSelected(true);
        messageView.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
        photoView = (ImageView) findViewById(R.id.iv_PatientGallery_PhotoDL);
        prevPageButton = (Button) findViewById(R.id.btn_PatientGallery_PrevPage);
        prevPageButton.setVisibility(View.VISIBLE);
        prevPageButton.setOnClickListener(new PrevPageClickListener(this));

        nextPageButton = (Button) findViewById(R.id.btn_PatientGallery_NextPage);
        nextPageButton.setVisibility(View.VISIBLE);
        nextPageButton.setOnClickListener(new NextPageClickListener(this));

        downloadProgress = (ProgressBar) findViewById(R.id.pb_PatientGallery_PhotoDL);
        downloadProgress.setMax(100);
        downloadProgress.setVisibility(View.INVISIBLE);

        photoGridView = (GridView) findViewById(R.id.gv_PatientGallery_Photos);
        // The first load of the local photo list; it fills the list that onCreate has just
        // created.
        photoList = this.loadPhotoList();

        photoListView = (ListView) findViewById(R.id.lv_PatientGallery_Photos);
        mainButton = (Button) findViewById(R.id.btn_PatientGallery_goMain);
        mainButton.setOnClickListener(new GalleryClickListener(this));
    }

    /**
     * Chooses between downloading known ids and fetching the id list. onResume calls it every time
     * the activity comes to the front.
     */
    final void updateViews() {

        Logger.debug(logTag, logTag + "<-----updateViews mPhotoIdList_String=["+PatientGalleryActivity.photoIdString+"] \t mPhotoIdList_String len= ["+PatientGalleryActivity.photoIdString.length()+"]");

        // Example: "a1b2c3d4e5+f6g7h8i9j0k1" is 23 characters long and splits into 2 ids. A
        // shorter string, such as the "NoPhoto" marker, leads to a list fetch instead.
        if(PatientGalleryActivity.photoIdString != null && PatientGalleryActivity.photoIdString.length() > 20) {
            photoIds = PatientGalleryActivity.photoIdString.split("\\+");
            Logger.debug(logTag, logTag + "<-----updateViews photoIds len= ["+photoIds.length+"]");
            PatientGalleryActivity.photoIdString = "NoPhoto";
            String downloadInfo = String.format(Locale.getDefault(), getResources().getString(R.string.PatientGallery_Msg_DownloadPhotoInfo),PatientGalleryActivity.patientId, photoIds.length);
            messageView.setText(downloadInfo);
            messageView.setSelected(true);
            messageView.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
            // The ids are passed both to the constructor and as the execute arguments.
            new PhotoDownloadTask(this, photoIds).execute(photoIds);
        }
        else {
            // Stops any earlier fetch first, so only one list-fetch thread is referenced and
            // flagged at a time.
            stopListFetch();
            listFetchThread = new PhotoListThread(this);
            listFetchActive = true;
            listFetchThread.start();
        }
    }

    /**
     * Reloads the local photo list and redraws the list view.
     */
    final void refreshGalleryLayout() {

       photoList  = loadPhotoList();

        Logger.debug(logTag, logTag+"<---refreshGalleryLayout_List() items collection len = " + photoList.size());

        // The adapter is created only once; the Runnable posted to the list view's queue attaches
        // it. Later calls reuse it over the same static list.
        if( photoListView.getAdapter() == null ) {
            photoAdapter = new PhotoGalleryAdapter(context, R.layout.list_row_patientphoto, photoList);
            photoListView.post(new SetAdapterRunnable(this));
        }
        photoAdapter.getCount();

        if(photoList.size()>0) {
            setItemListeners(context);
        }
        // Toggles the selected state and requests a layout so that the list redraws with the
        // reloaded entries.
        photoListView.setSelected(!photoListView.isSelected());
        photoListView.requestLayout();
    }

    /**
     * Clears the shared list and rescans the patient folder, but only when external storage is
     * mounted; otherwise it returns an empty list and leaves the message unchanged.
     */
    private ArrayList loadPhotoList() {

        if (photoList != null) photoList.clear();
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            /* Use the current patient id, or "Test" if there is none */
            String pid = PatientGalleryActivity.patientId;
            if( pid == null) pid = "Test";
            // The folder is appPath/Patients/<id>, with "Test" used when no patient id is set.
            File targetDir = new File(MainActivity.appPath+File.separator + "Patients" + File.separator + pid);
            int photoCount = scanPhotos(targetDir);
            Logger.debug(logTag, logTag + "<--loadPhotoList display [" + photoCount + "] photos in : " + targetDir.getAbsolutePath().toString());

            String message;
            // A count of 0 shows the "no photo yet" text, and anything else shows the id with the
            // count.
            if (photoCount == 0) {
                message = String.format(getResources().getString(R.string.PatientGallery_Msg_PatientNoPhotoYet),PatientGalleryActivity.patientId);
            } else {
                message = String.format(getResources().getString(R.string.PatientGallery_Msg_PatientPhotoNr),PatientGalleryActivity.patientId, photoCount);
            }
            messageView.setText(message);
        }

        return photoList;
    }

    /**
     * Opens the system content chooser for any image type. Request code 1 is the one
     * onActivityResult checks for.
     */
    private void launchPhotoPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1);
    }

    /**
     * Handles the photo picked by the user: rotates it upright, saves it and starts the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick from launchPhotoPicker is handled; a cancel or other request
        // codes do nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            InputStream input = null;
            try {
                // Frees the previously picked bitmap before it is replaced.
                if(photoBitmap != null) {
                    photoBitmap.recycle();
                }
                input = getContentResolver().openInputStream(data.getData());
                photoBitmap = BitmapFactory.decodeStream(input);
                // Rotates the decoded image by the angle ImageOrientation reports. For example, 90
                // degrees turns a 4000x3000 bitmap into 3000x4000, and the true flag filters the
                // result.
                int rotation = ImageOrientation.getRotation(context, data.getData());
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap decoded = photoBitmap;
                photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(),
                        matrix, true);
                // Frees the decoded pixels once the upright copy replaces them (with no rotation it is the same bitmap).
                if (photoBitmap != decoded) decoded.recycle();
                Logger.debug(logTag, logTag + "<--- onActivityResult photo get rotation = " + rotation);

                /* Save the picked photo */
                try{
                    // A failed save only prints a stack trace; the upload below still starts.
                    BocaFileUtils.savePortrait(context, this.photoBitmap, 3 );
                }catch(IOException e){
                    e.printStackTrace();
                }
                /* Upload patient's wound photo */
                pickedUploadThread = new PickedPhotoUploadThread(this);
                pickedUploadActive = true;
                pickedUploadThread.start();
                Logger.debug(logTag, logTag + "<--- upload patient wound photo to Medora Web service");
           } catch (FileNotFoundException e) {
                e.printStackTrace();
            }finally {
                // Closes the picked stream whether or not decoding succeeded.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_gallery);
        // context must be set before initViews, which passes it to PatientRecord and the
        // listeners.
        context = this;
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
        actionBar.setHomeButtonEnabled(false);
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.fl_PatientGallery_Container);
        View barView = getLayoutInflater().inflate(R.layout.actionbar_boca, viewGroup, false);
        actionBar.setCustomView(barView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        backButton = (Button) findViewById(R.id.btn_ActionBar_BACK);
        backButton.setOnClickListener(new GalleryClickListener(this));

        actionBar.setTitle(R.string.tab_patientlist_name);
        actionBar.setSubtitle(R.string.PatientGallery_actionBar_Subtitle);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ANCS_ActionBar_Background)));
        // Looks up the platform's action bar title view by name. The lookup returns 0 when no such
        // id exists, so the recolouring is skipped.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            TextView titleTextView = (TextView) findViewById(titleId);
            if (titleTextView != null)
                titleTextView.setTextColor(getResources().getColor(R.color.ANCS_ActionBar_Title));
        }

        // Created before initViews, because scanPhotos adds entries to this list and would fail on
        // null.
        photoList = new ArrayList();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_patient_gallery, menu);
        // Kept so the page index item can be retitled later in onOptionsItemSelected.
        optionsMenu = menu;
        pageIndexItem = optionsMenu.findItem(R.id.action_PatientGallery_PageIndex);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the list fetch, download and upload threads before the activity goes away.
        stopListFetch();
        stopPhotoDownload();
        stopPhotoUpload();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_PatientGallery_uploadPhoto:
                this.launchPhotoPicker();
                Logger.debug(logTag, logTag + "<---onOptionsItemSelected action_PatientGallery_uploadPhoto");
                break;
            case R.id.action_PatientGallery_Exit:
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("ExitBoca", true);
                startActivity(i);
                finish();
                break;
            case R.id.action_PatientGallery_PrevPage:
                Logger.debug(logTag,
                        logTag
                                + "<---onOptionsItemSelected action_PatientGallery_PrevPage");
                // Example: from page 0 the decrement gives -1, which is clamped back to 0, and a
                // new list fetch starts for that page.
                pageIndex--;
                if (pageIndex <= 0) {
                    pageIndex = 0;
                }

                stopListFetch();
                listFetchThread = new PhotoListThread(this);
                listFetchActive = true;
                listFetchThread.start();

                break;
            case R.id.action_PatientGallery_PageIndex:
                // Puts the current time in milliseconds into the item's title.
                String timeStamp = String.valueOf(System.currentTimeMillis());
                pageIndexItem.setTitle(timeStamp);
                Logger.debug(logTag, logTag + "<---onOptionsItemSelected action_PatientGallery_PageIndex = " + timeStamp);
                break;
            case R.id.action_PatientGallery_NextPage:
                Logger.debug(logTag,
                        logTag
                                + "<---onOptionsItemSelected action_PatientGallery_NextPage");
                // Only advances the index; no fetch starts until another action triggers one.
                pageIndex++;
                break;
            case R.id.action_PatientGallery_DownloadList:

                // Manually restarts the id list fetch, replacing any fetch that is still running.
                stopListFetch();
                listFetchThread = new PhotoListThread(this);
                listFetchActive = true;
                listFetchThread.start();
                Logger.debug(logTag,
                        logTag
                                + "<---onOptionsItemSelected action_PatientGallery_DownloadList");
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, and again on every resume, so each return to the activity
        // triggers a download or a list fetch.
        updateViews();
        super.onResume();
    }

    @Override
    protected void onStart() {
        Intent intent = getIntent();

        // onStart runs before onResume, so updateViews sees the id resolved here. An id from the
        // intent is also recorded with PatientRecord.
        patientId = intent.getStringExtra("PatientProcessingId");
        if( patientId == null) {
            patientId = MainActivity.patientManager.getCardId();
        }else{
           PatientRecord.addPatient(context,patientId);
        }
        Logger.error(logTag, logTag+"<--onStart patient = [" + patientId + "]");
        messageView.setText("2131165376 : " + patientId);
        messageView.setSelected(true);
        // Used as the patient's storage folder by code that reads this static field.
        patientFolder = MainActivity.appPath+"Patients"+File.separator +  patientId;
        // The patient manager's event id is preferred; the stored Event_id column is the fallback.
        if(MainActivity.patientManager.getEventId() !=null){
            eventId = MainActivity.patientManager.getEventId();
        }else{
            eventId = PatientRecord.getProcessingColumn(context,"Event_id");
        }
        Logger.debug(logTag, logTag+"<--onStart event_id = [" + MainActivity.patientManager.getEventId() + "], mStr="+eventId);

        photoFileName = intent.getStringExtra("PatientPhoto");
        // A photo file name in the intent starts the upload thread at once. The intent then notes
        // it, so a later start does not upload it again (a failed upload clears the note).
        if( photoFileName != null && !intent.getBooleanExtra("PatientPhotoUploaded", false)) {
            Logger.debug(logTag, logTag + "<--onStart photo filename = [" + photoFileName+"]");
            /* Upload patient's photo file to the web service */
            photoUploadThread = new PatientPhotoUploadThread(this);
            photoUploadActive = true;
            photoUploadThread.start();
            intent.putExtra("PatientPhotoUploaded", true);
            Logger.debug(logTag, logTag + "<--- onStart upload patient photo to Medora Web service");
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
