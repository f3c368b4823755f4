/*
 * Applies the results of background work to the gallery screen on the thread of the Looper it is
 * given. PhotoListThread builds one of these on the main looper for each message it sends, which
 * is why the view and dialog calls here are made on the UI thread. Progress messages move the
 * progress dialog. Result messages read a Bundle with the keys request, msg and counts and update
 * the subtitle, the message line and the static paging state on PatientGalleryActivity.
 * No-response messages and unknown codes show an error in red.
 */
package app.boca;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import nds.boca.util.Logger;

class GalleryMessageHandler extends Handler {
    final PatientGalleryActivity activity;

    public GalleryMessageHandler(PatientGalleryActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // The object is a decimal string such as "42", parsed to an int. A non-numeric string
            // throws NumberFormatException out of handleMessage.
            case R.integer.STEP_UPDATE_PROGRESS: {
                Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<-handleMessage, what(1)=" + R.integer.STEP_UPDATE_PROGRESS);
                String result = (String) msg.obj;
                int percent = Integer.valueOf(result);
                activity.progressDialog.setProgress(percent);
                break;
            } // end case

            case R.integer.STEP_RETURN_RESULT : {
                // Every result dismisses the dialog first, whatever the outcome, so a failed reply
                // still clears the progress UI.
                if (activity.progressDialog != null) activity.progressDialog.dismiss();

                Bundle reply = msg.getData();
                String reply_request = reply.getString("request");
                String reply_msg = reply.getString("msg");
                Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<----reply_msg=" + reply_msg + ", reply_request=" + reply_request);

                // Only a msg of "Succeed", compared ignoring case, counts as success. A null or
                // any other msg goes to the error branch.
                if (reply_msg != null && reply_msg.equalsIgnoreCase("Succeed")){
                    // *** Succeed ****
                    if (reply_request != null) {
                        Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<----2 reply_msg=" + reply_msg + ", reply_request=" + reply_request);
                        // An upload reply leads to deleting the local copy at
                        // patientFolder/photoFileName and then rebuilding the gallery, so the
                        // uploaded photo is not kept on the device.
                        if (reply_request.equalsIgnoreCase("upload_image patient_event_photos")) {
                            File photoFile = new File(PatientGalleryActivity.patientFolder+File.separator + PatientGalleryActivity.photoFileName);
                            if (photoFile.exists()) photoFile.delete();
                            Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<---- delete file: " + photoFile.toString());
                            activity.refreshGalleryLayout();
                            activity.messageView.setText(R.string.PatientGallery_Msg_UploadPhotoOK);
                            activity.messageView.setSelected(true);
                            activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_ActionBar_Title));

                        } else if (reply_request.equalsIgnoreCase("get patient photo list")) {
                            String reply_counts = reply.getString("counts");
                            // The subtitle is patient id, then a resource string, then the count,
                            // joined with no separators.
                            String photoCountsMsg = PatientGalleryActivity.patientId + activity.getResources().getString(R.string.PatientGallery_Msg_DownloadPhotoNr) + reply_counts;
                            activity.actionBar.setSubtitle(photoCountsMsg);
                            activity.messageView.setText(photoCountsMsg);
                            activity.messageView.setSelected(true);
                            activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_ActionBar_Title));
                            Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<----  reply_counts=" + reply_counts);
                            // Integer.valueOf throws on a null or non-numeric count, so a reply
                            // with a missing counts key fails here after the texts have already
                            // been set.
                            int total_photos_nr = Integer.valueOf(reply_counts);
                            Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<---- total_photos_nr =" + total_photos_nr + ", reply_counts=" + reply_counts);
                            // Eight photos fill a page. For example, 17 photos give ceil(17 / 8.0)
                            // = ceil(2.125) = 3 pages, and 0 photos give 0 pages.
                            PatientGalleryActivity.pageCount = (int)Math.ceil(total_photos_nr / 8.0);
                            Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<---- mTotalPage: " + PatientGalleryActivity.pageCount);
                        } else if (reply_request.equalsIgnoreCase("download image")) {
                            activity.actionBar.setSubtitle(R.string.PatientGallery_Msg_DownloadPhotoOK);
                            activity.messageView.setText(R.string.PatientGallery_Msg_DownloadPhotoOK);
                            activity.messageView.setSelected(true);
                            activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_ActionBar_Title));
                        }
                    }
                    // PhotoListThread sets photoIdString to "NoPhoto" when the count is "0". That
                    // skips updateViews, which runs after every other successful reply, including
                    // requests matched by none of the branches above.
                    if (!PatientGalleryActivity.photoIdString.equalsIgnoreCase("NoPhoto")) activity.updateViews();

                }else{
                    // no success reply
                    activity.actionBar.setSubtitle(R.string.StatusMsg_Network_UnknownResponse);
                    activity.messageView.setText(R.string.StatusMsg_Network_UnknownResponse);
                    activity.messageView.setSelected(true);
                    activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
                }
                break;
            } // end case

            case R.integer.STEP_SERVER_NO_REPONSE: {
                if (activity.progressDialog != null) activity.progressDialog.dismiss();
                Bundle reply = msg.getData();
                // The bundle is read under the literal key ServerNoResponse. PhotoListThread
                // stores the text under a key taken from a string resource, so the text appears
                // only if the two keys match. Otherwise reply_noResponse is null.
                String reply_noResponse = reply.getString("ServerNoResponse");
                Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<--reply_noResponse=" + reply_noResponse);
                activity.actionBar.setSubtitle(reply_noResponse);
                activity.messageView.setText(reply_noResponse);
                activity.messageView.setSelected(true);
                activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
                break;
            } // end case
            // This literal code only rebuilds the gallery layout. It does not dismiss the dialog
            // or change any text.
            case 72001: {
                activity.refreshGalleryLayout();
                Logger.debug(PatientGalleryActivity.logTag, PatientGalleryActivity.logTag + "<--handleMessage, performClick<---------------------------------");
                break;
            } // end case
            default: {
                // Any other code is treated as an unrecognized network reply and shown in red,
                // just like a failed result.
                Logger.error(PatientGalleryActivity.logTag, "UNKNOWN Message");
                activity.actionBar.setSubtitle(R.string.StatusMsg_Network_UnknownResponse);
                activity.messageView.setText(R.string.StatusMsg_Network_UnknownResponse);
                activity.messageView.setSelected(true);
                activity.messageView.setTextColor(activity.getResources().getColor(R.color.ANCS_Error_String));
                break;
            } // end case else
        } // end switch
    } // end handleMessage()
}
