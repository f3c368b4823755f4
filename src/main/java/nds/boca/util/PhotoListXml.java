/*
 * Builds the XML request that lists a patient's photos, optionally narrowed to one event and paged
 * by a start index and count. Unlike the other request builders, it takes the login account and
 * password from MainActivity.appDataManager rather than from the practitioner records. The patient
 * id is read right after the processing patient is loaded. The document goes into a StringWriter
 * and is returned as a String.
 */
package nds.boca.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import app.boca.MainActivity;

import org.xmlpull.v1.XmlSerializer;

public class PhotoListXml {

    /**
     * eventID is written exactly as given. fetchStartIdx and fetchCount are longs written in
     * decimal through String.valueOf. Any IOException from the serializer propagates to the
     * caller.
     */
    public static String buildPhotoListXml(Context context, String eventID, long fetchStartIdx, long fetchCount)
            throws IOException {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        // Generate an xml for photo_list
        serializer.startDocument("UTF-8", true);

        serializer.startTag("", "boca"); // root tag
        {
            serializer.startTag("", "request"); // request tag
            {
                serializer.startTag("", "login"); // login tag
                {
                    serializer.startTag("", "account"); // account tag
                    // Both login values come from the shared MainActivity.appDataManager, so that
                    // object must already hold the account and password before this is called.
                    serializer.text(MainActivity.appDataManager.getAccount()); // account
                    serializer.endTag("", "account");

                    serializer.startTag("", "pass"); // pass tag
                    serializer.text(MainActivity.appDataManager.getPassword()); // password
                    serializer.endTag("", "pass");
                }
                serializer.endTag("", "login"); // login tag

                serializer.startTag("", "type"); // type tag
                {
                    serializer.text("get patient photos list");
                }
                serializer.endTag("", "type"); // type tag

                serializer.startTag("", "input"); // input tag
                {
                    serializer.startTag("", "patient_id"); // patient_id tag
                    // The processing patient is loaded immediately before its Patient_id column is
                    // read; this load must stay ahead of the read.
                    PatientRecord.loadProcessingPatient(context);
                    String patientId = PatientRecord.getProcessingColumn(context, "Patient_id"); // input
                    serializer.text(patientId);
                    Logger.debug("XC_getPhotoList", "XC_getPhotoList<-- byXMLSerializer patientId=" + patientId);
                    serializer.endTag("", "patient_id");

                    serializer.startTag("", "event_id"); // event_id tag
                    serializer.text(eventID); // empty: the photos of every event
                    serializer.endTag("", "event_id");

                    serializer.startTag("", "start"); // start tag
                    // The start element is always present but left empty when fetchStartIdx is 0.
                    // For example, an index of 20 is written as "20".
                    if (fetchStartIdx != 0) {
                        serializer.text(String.valueOf(fetchStartIdx));
                    }
                    serializer.endTag("", "start");

                    serializer.startTag("", "count"); // count tag
                    if (fetchStartIdx != 0) {
                        serializer.text(String.valueOf(fetchCount));
                    }
                    serializer.endTag("", "count");
                }
                serializer.endTag("", "input"); // input tag
            }
            serializer.endTag("", "request"); // request tag
        }
        serializer.endTag("", "boca"); // root tag
        // endDocument flushes the serializer before the writer is read, so the returned string
        // holds the complete document.
        serializer.endDocument();

        return writer.toString();
    }
}
