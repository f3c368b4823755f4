/*
 * Builds the XML request body that asks the server for the patient list. The body is a boca root
 * holding one request, with a login block (the active account and its stored password) and a fixed
 * type text. The serializer writes into an in-memory StringWriter, and the finished document is
 * returned as a String; nothing is sent from here.
 */
package nds.boca.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PatientListXml {

    /**
     * Any IOException from the serializer goes straight to the caller, and no partial string is
     * returned in that case.
     */
    public static String buildPatientListXml(Context context, int reqTaskType)
            throws IOException {

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        // The account is read once and used twice: it is written as the login account, and it is
        // the key for the password lookup. So both login fields always refer to the same account.
        String account = PractitionerRecords.loadActiveAccount(context);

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
                    serializer.text(PractitionerRecords.getAccountValue(context, account, "password")); // pass
                    serializer.endTag("", "pass");
                }
                serializer.endTag("", "login"); // login tag

                serializer.startTag("", "type"); // type tag
                {
                    serializer.text("get patient_list");
                }
                serializer.endTag("", "type"); // type tag
            }
            serializer.endTag("", "request"); // request tag
        }
        serializer.endTag("", "boca"); // root tag
        serializer.endDocument();

        return writer.toString();
    }
}
