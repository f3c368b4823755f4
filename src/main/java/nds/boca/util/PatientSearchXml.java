/*
 * Builds the XML request for a patient search. It holds a boca root with login data (the active
 * account and its stored password), the fixed type text, and an input block containing a mode plus
 * five identifying fields read from the patient being processed. Any field missing from the stored
 * row is replaced by a fixed sample literal, so every element always carries text. The document is
 * written into a StringWriter and returned as a String.
 */
package nds.boca.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PatientSearchXml {

    /**
     * No request-type parameter is taken: the type text is always the same. Any IOException from
     * the serializer propagates to the caller.
     */
    public static String buildPatientSearchXml(Context context)
            throws IOException {

        // The account is read once and reused both as the login account and as the key for the
        // password lookup.
        String account = PractitionerRecords.loadActiveAccount(context);

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        serializer.setOutput(writer);

        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "boca"); // root tag
        {
            serializer.startTag("", "request"); // request tag
            {
                serializer.startTag("", "login"); // login tag
                {
                    serializer.startTag("", "account"); // account tag
                    serializer.text(account); // account
                    serializer.endTag("", "account");

                    serializer.startTag("", "pass"); // pass tag
                    serializer.text(PractitionerRecords.getAccountValue(context, account, "password")); // password
                    serializer.endTag("", "pass");
                }
                serializer.endTag("", "login"); // login tag

                serializer.startTag("", "type"); // type tag
                {
                    serializer.text("search patient");
                }
                serializer.endTag("", "type"); // type tag

                serializer.startTag("", "input"); // input tag
                {

                    // mode is always sent as "0"; no parameter or column changes it.
                    serializer.startTag("", "mode"); // mode tag
                    serializer.text("0"); // mode
                    serializer.endTag("", "mode");

                    String value;

                    // patient_id and card_id share the same fallback literal, so a row missing
                    // both columns sends two identical ids.
                    serializer.startTag("", "patient_id"); // patient_id tag
                    value = PatientRecord.getProcessingColumn(context, "Patient_id");
                    if (value == null) {
                        value = "Z987654321";
                    }
                    serializer.text(value); // patient_id
                    serializer.endTag("", "patient_id");

                    value = PatientRecord.getProcessingColumn(context, "Card_id");
                    if (value == null) {
                        value = "Z987654321";
                    }
                    serializer.startTag("", "card_id"); // card_id tag
                    serializer.text(value); // card_id
                    serializer.endTag("", "card_id");

                    // Missing names are replaced by fixed upper-case literals rather than left
                    // empty, so the search input never has an empty name element.
                    value = PatientRecord.getProcessingColumn(context, "Lastname");
                    if (value == null) {
                        value = "LASTNAME";
                    }
                    serializer.startTag("", "lastname"); // lastname tag
                    serializer.text(value); // lastname
                    serializer.endTag("", "lastname");

                    value = PatientRecord.getProcessingColumn(context, "Firstname");
                    if (value == null) {
                        value = "FIRSTNAME";
                    }
                    serializer.startTag("", "firstname"); // firstname tag
                    serializer.text(value); // firstname
                    serializer.endTag("", "firstname");

                    // The date of birth uses the same fixed default as the save request. Here it
                    // is written under a lower-case dob element, whereas the save request writes
                    // DOB.
                    value = PatientRecord.getProcessingColumn(context, "DOB");
                    if (value == null) {
                        value = "19850101";
                    }
                    serializer.startTag("", "dob"); // dob tag
                    serializer.text(value); // dob
                    serializer.endTag("", "dob");

                }
                serializer.endTag("", "input"); // input tag

            }
            serializer.endTag("", "request"); // request tag
        }
        serializer.endTag("", "boca"); // root tag
        // endDocument flushes the serializer, so the writer holds the full document only after
        // this call.
        serializer.endDocument();

        return writer.toString();
    }
}
