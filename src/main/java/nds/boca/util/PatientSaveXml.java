/*
 * Serializes the patient currently being processed into the XML request that either adds a new
 * patient or updates an existing one. Login data comes from the active account and its stored
 * password. Each patient field is read with PatientRecord.getProcessingColumn under a fixed column
 * name and written under a fixed element name, in a fixed nesting: input, then emergency_contacts,
 * health_condition, and medical_records/event/case/desc. A missing column is filled with a
 * per-field default: the localized placeholder, an empty string, or a fixed literal. reqTaskType
 * picks the type text and decides whether the update-only identifiers are added.
 */
package nds.boca.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import app.boca.R;

import org.xmlpull.v1.XmlSerializer;

public class PatientSaveXml {

    /**
     * reqTaskType is compared against the two R.integer ids. A value that matches neither gets an
     * empty type element, and the rest of the body is still written in the create layout, because
     * both update-only blocks are skipped. IOException from any serializer call propagates and no
     * partial string is returned.
     */
    public static String buildPatientSaveXml(Context context, int reqTaskType)
            throws IOException {

        // The account is read before serialization starts because it is reused three times: as the
        // login account, inside recorder, and inside report_to. It is also the key for the
        // password lookup.
        String account = PractitionerRecords.loadActiveAccount(context);

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);

        // This resource string is read once and reused as the fallback text for most missing
        // fields. Changing the resource therefore changes every such field at once.
        String unknownPlaceHolder = context.getResources().getString(R.string.Msg_Common_InputYet);

        // One scratch variable is reused for every column read. Each block assigns it before
        // writing, so a value from one field never carries into the next.
        String value;

        // Passing true writes standalone="yes" into the declaration. Because output goes to a
        // character Writer, the encoding name only appears in the declaration and does not change
        // how characters are stored.
        serializer.startDocument("UTF-8", true); // version UTF-8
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
                    value = PractitionerRecords.getAccountValue(context, account, "password");
                    serializer.text(value); // pass
                    serializer.endTag("", "pass");

                }
                serializer.endTag("", "login"); // login tag

                serializer.startTag("", "type"); // type tag
                {
                    // Each case writes exactly one type string. When no case matches, no text is
                    // written and the type element is left empty.
                    switch (reqTaskType) {
                        case R.integer.BOCA_REQ_TYPE_PATIENT_CREATE:
                            serializer.text("add new patient");
                            break;

                        case R.integer.BOCA_REQ_TYPE_PATIENT_UPDATE:
                            serializer.text("update patient");
                            break;
                    }
                }
                serializer.endTag("", "type"); // type tag

                serializer.startTag("", "input"); // input tag
                {
                    // For an update, the request identifies the existing row with patient_id plus
                    // search_card_id. Both search_card_id and the card_id written below are read
                    // from the same Card_id column, so in the output they are always equal.
                    if (R.integer.BOCA_REQ_TYPE_PATIENT_UPDATE == reqTaskType) {
                        serializer.startTag("", "patient_id"); // patient_id tag
                        serializer.text(PatientRecord.getProcessingColumn(context, "Patient_id")); // input
                        serializer.endTag("", "patient_id");

                        serializer.startTag("", "search_card_id"); // search_card_id tag
                        serializer.text(PatientRecord.getProcessingColumn(context, "Card_id")); // input
                        serializer.endTag("", "search_card_id");
                    }

                    // card_id, lastname and firstname have no fallback: the column value is passed
                    // to the serializer exactly as returned.
                    serializer.startTag("", "card_id"); // card_id tag
                    serializer.text(PatientRecord.getProcessingColumn(context, "Card_id")); // input
                    serializer.endTag("", "card_id");

                    serializer.startTag("", "lastname"); // lastname tag
                    serializer.text(PatientRecord.getProcessingColumn(context, "Lastname")); // input
                    serializer.endTag("", "lastname");

                    serializer.startTag("", "firstname"); // firstname tag
                    serializer.text(PatientRecord.getProcessingColumn(context, "Firstname")); // input
                    serializer.endTag("", "firstname");

                    // The optional name parts, middlename and suffix, become empty elements when
                    // missing, rather than the placeholder used by most later fields.
                    value = PatientRecord.getProcessingColumn(context, "Middlename");
                    if (value == null) {
                        value = "";
                    }

                    serializer.startTag("", "middlename"); // middlename tag
                    serializer.text(value); // input
                    serializer.endTag("", "middlename");

                    value = PatientRecord.getProcessingColumn(context, "Suffix");
                    if (value == null) {
                        value = "";
                    }

                    serializer.startTag("", "suffix"); // suffix tag
                    serializer.text(value); // input
                    serializer.endTag("", "suffix");

                    // A missing DOB is replaced by a fixed literal date string, so this element
                    // always has text. The search request uses the same literal.
                    value = PatientRecord.getProcessingColumn(context, "DOB");
                    if (value == null) {
                        value = "19850101";
                    }
                    serializer.startTag("", "DOB"); // DOB tag
                    serializer.text(value); // input
                    serializer.endTag("", "DOB");

                    // A missing gender defaults to F before the truncation below, so the null case
                    // always yields F.
                    value = PatientRecord.getProcessingColumn(context, "Gender");
                    if (value == null) {
                        value = "F";
                    }
                    serializer.startTag("", "gender"); // gender tag
                    // Only the first character is sent, upper-cased with the device's default
                    // locale. For example, a stored "male" is sent as "M" and a stored "f" as "F".
                    // The value must hold at least one character, because substring(0, 1) needs
                    // it.
                    serializer.text(value.substring(0, 1).toUpperCase(Locale.getDefault())); // input
                    serializer.endTag("", "gender");

                    // Street and the address fields after it share one pattern: open the element,
                    // write either the stored value or the placeholder, then close it. Unlike
                    // middlename, a missing field here is never left empty.
                    value = PatientRecord.getProcessingColumn(context, "Street");
                    serializer.startTag("", "street"); // street tag
                    if (value == null) {
                        serializer.text(unknownPlaceHolder); // input
                    } else {
                        serializer.text(value);
                    }
                    serializer.endTag("", "street");

                    value = PatientRecord.getProcessingColumn(context, "City");
                    serializer.startTag("", "city"); // city tag
                    if (value != null) {
                        serializer.text(value); // input
                    } else {
                        serializer.text(unknownPlaceHolder); // input
                    }
                    serializer.endTag("", "city");

                    value = PatientRecord.getProcessingColumn(context, "District");
                    serializer.startTag("", "district"); // district tag
                    if (value != null) {
                        serializer.text(value); // input
                    } else {
                        serializer.text(unknownPlaceHolder); // input
                    }
                    serializer.endTag("", "district");

                    value = PatientRecord.getProcessingColumn(context, "County");
                    serializer.startTag("", "county"); // county tag
                    if (value != null) {
                        serializer.text(value); // input
                    } else {
                        serializer.text(unknownPlaceHolder); // input
                    }
                    serializer.endTag("", "county");

                    value = PatientRecord.getProcessingColumn(context, "State");
                    serializer.startTag("", "state"); // state tag
                    if (value != null) {
                        serializer.text(value); // input
                    } else {
                        serializer.text(unknownPlaceHolder); // input
                    }
                    serializer.endTag("", "state");

                    value = PatientRecord.getProcessingColumn(context, "Zip");
                    serializer.startTag("", "zip"); // zip tag
                    if (value != null) {
                        serializer.text(value); // input
                    } else {
                        serializer.text(unknownPlaceHolder); // input
                    }
                    serializer.endTag("", "zip");

                    value = PatientRecord.getProcessingColumn(context, "Country");
                    serializer.startTag("", "country"); // country tag
                    if (value != null) {
                        serializer.text(value); // input
                    } else {
                        serializer.text(unknownPlaceHolder); // input
                    }
                    serializer.endTag("", "country");

                    // This phone element sits directly under input. The emergency contact's phone
                    // further down is nested inside emergency_contacts, so the two do not collide.
                    value = PatientRecord.getProcessingColumn(context, "Phone");
                    serializer.startTag("", "phone"); // phone tag
                    if (value != null) {
                        serializer.text(value); // input
                    } else {
                        serializer.text(unknownPlaceHolder); // input
                    }
                    serializer.endTag("", "phone");

                    // social_security, disability and veteran fall back to fixed one-letter codes
                    // (G, N and N respectively) instead of the localized placeholder.
                    value = PatientRecord.getProcessingColumn(context, "Social_security");
                    serializer.startTag("", "social_security"); // social_security tag
                    if (value != null) {
                        serializer.text(value); // input
                    } else {
                        serializer.text("G"); // input
                    }
                    serializer.endTag("", "social_security");

                    value = PatientRecord.getProcessingColumn(context, "Disability");
                    serializer.startTag("", "disability"); // disability tag
                    if (value != null) {
                        serializer.text(value); // input
                    } else {
                        serializer.text("N"); // input
                    }
                    serializer.endTag("", "disability");

                    value = PatientRecord.getProcessingColumn(context, "Veteran");
                    serializer.startTag("", "veteran"); // veteran tag
                    if (value != null) {
                        serializer.text(value); // input
                    } else {
                        serializer.text("N"); // input
                    }
                    serializer.endTag("", "veteran");

                    // Exactly one name/phone/relationship triple is always written here, each part
                    // from its own column and each falling back to the placeholder.
                    serializer.startTag("", "emergency_contacts"); // emergency_contacts tag
                    {
                        value = PatientRecord.getProcessingColumn(context, "Emergency_contacts_Name");
                        serializer.startTag("", "name"); // name tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "name"); // name tag

                        value = PatientRecord.getProcessingColumn(context, "Emergency_contacts_Phone");
                        serializer.startTag("", "phone"); // phone tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "phone"); // phone tag

                        value = PatientRecord.getProcessingColumn(context, "Emergency_contacts_Relationship");
                        serializer.startTag("", "relationship"); // relationship tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "relationship");
                    }
                    serializer.endTag("", "emergency_contacts"); // emergency_contacts tag

                    // health_condition groups body measures, care codes and histories. Its
                    // children are always written in this fixed order.
                    serializer.startTag("", "health_condition"); // health_condition tag
                    {
                        value = PatientRecord.getProcessingColumn(context, "Height");
                        serializer.startTag("", "height"); // height tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "height");

                        value = PatientRecord.getProcessingColumn(context, "Weight");
                        serializer.startTag("", "weight"); // weight tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "weight");

                        value = PatientRecord.getProcessingColumn(context, "Consciousness");
                        serializer.startTag("", "consciousness"); // consciousness tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "consciousness");

                        // Special_care_Record holds several codes joined by "&" in a single
                        // column.
                        value = PatientRecord.getProcessingColumn(context, "Special_care_Record");
                        serializer.startTag("", "special_care"); // special_care tag
                        {
                            // A missing column produces an empty special_care element with no
                            // record children.
                            if (value == null) {
                                serializer.text(""); // input
                            } else {
                                // only known special care codes are sent
                                String[] stringPart = value.split("&");
                                // Each token is matched case-insensitively against the fixed list
                                // PSC_000 to PSC_007 plus PSC_999, but it is written back exactly
                                // as stored, so "psc_001" is sent in lower case. Unknown and empty
                                // tokens are dropped without notice, and repeated tokens give
                                // repeated records. For example, "PSC_001&PSC_050&&PSC_999" yields
                                // two record elements, PSC_001 and PSC_999.
                                for (String tag : stringPart) {
                                    // Every branch emits the same record element; the branches
                                    // differ only in which code they accept. Adding a code means
                                    // adding one more branch with the same three calls.
                                    if (tag.equalsIgnoreCase("PSC_000")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PSC_001")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PSC_002")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PSC_003")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PSC_004")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PSC_005")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PSC_006")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PSC_007")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PSC_999")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    }
                                }
                            }
                        }
                        serializer.endTag("", "special_care"); // special_care tag

                        // Diet, take_food_by, activity, blood_pressure and blood_glucose all fall
                        // back to the placeholder when their column is missing.
                        value = PatientRecord.getProcessingColumn(context, "Diet");
                        serializer.startTag("", "diet"); // diet tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "diet");

                        value = PatientRecord.getProcessingColumn(context, "Take_food_by");
                        serializer.startTag("", "take_food_by"); // take_food_by tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "take_food_by");

                        value = PatientRecord.getProcessingColumn(context, "Activity");
                        serializer.startTag("", "activity"); // activity tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "activity");

                        value = PatientRecord.getProcessingColumn(context, "BloodPressure");
                        serializer.startTag("", "blood_pressure"); // blood_pressure tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "blood_pressure");

                        value = PatientRecord.getProcessingColumn(context, "BloodGlucose");
                        serializer.startTag("", "blood_glucose"); // blood_glucose tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "blood_glucose");

                        // complication is always written as an empty element; no column feeds it.
                        serializer.startTag("", "complication"); // complication tag
                        serializer.endTag("", "complication"); // complication tag

                        // The raw medical history string is logged before filtering, so the log
                        // can show tokens that the loop below drops.
                        value = PatientRecord.getProcessingColumn(context, "Medical_history_Record");
                        Logger.error("XMLCreate_PatientData", "XMLCreate_PatientData<-- byXMLSerializer medical_history = [" + value + "]");

                        serializer.startTag("", "medical_history"); // medical history tag
                        {
                            // Same "&"-joined format as special care: a missing column gives an
                            // empty medical_history element.
                            if (value == null) {
                                serializer.text(""); // input
                            } else {
                                // only known medical history codes are sent
                                String[] stringPart = value.split("&");
                                // Accepted codes are PMH_000 through PMH_014, plus PMH_999.
                                // Matching ignores case, but the stored spelling is what gets
                                // sent. For example, "pmh_003&PMH_020&PMH_003" yields two records,
                                // "pmh_003" and "PMH_003", and PMH_020 is dropped.
                                for (String tag : stringPart) {
                                    if (tag.equalsIgnoreCase("PMH_000")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_001")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_002")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_003")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_004")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_005")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_006")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_007")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_008")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_009")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_010")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_011")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_012")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_013")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_014")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    } else if (tag.equalsIgnoreCase("PMH_999")) {
                                        serializer.startTag("", "record"); // record tag
                                        serializer.text(tag); // input
                                        serializer.endTag("", "record");
                                    }
                                }
                            }
                        }
                        serializer.endTag("", "medical_history"); // medical history tag

                        // Unlike the two histories above, medication history is not split. The
                        // whole stored string goes into a single record element, and a missing
                        // column gives one record holding the placeholder rather than no record at
                        // all.
                        value = PatientRecord.getProcessingColumn(context, "Medication_history_Record");
                        serializer.startTag("", "medication_history"); // medication_history tag
                        serializer.startTag("", "record"); // record tag
                        if (value != null) {
                            serializer.text(value); // input
                        } else {
                            serializer.text(unknownPlaceHolder); // input
                        }
                        serializer.endTag("", "record");
                        serializer.endTag("", "medication_history"); // medication_history tag
                    }
                    serializer.endTag("", "health_condition"); // health_condition tag

                    // medical_records always holds exactly one event, and that event holds exactly
                    // one case.
                    serializer.startTag("", "medical_records"); // medical_records tag
                    {
                        serializer.startTag("", "event"); // event tag
                        {
                            value = PatientRecord.getProcessingColumn(context, "Event_id");
                            serializer.startTag("", "event_id"); // event_id tag
                            if (value != null) {
                                serializer.text(value); // input
                            } else {
                                serializer.text(unknownPlaceHolder); // input
                            }
                            serializer.endTag("", "event_id");

                            value = PatientRecord.getProcessingColumn(context, "Event_Type");
                            serializer.startTag("", "event_type"); // event_type tag
                            if (value != null) {
                                serializer.text(value); // input
                            } else {
                                serializer.text(unknownPlaceHolder); // input
                            }
                            serializer.endTag("", "event_type");

                            // event_id, event_type and hospital_id each fall back to the
                            // placeholder when missing.
                            value = PatientRecord.getProcessingColumn(context, "Hospital_id");
                            serializer.startTag("", "hospital_id"); // hospital_id tag
                            if (value != null) {
                                serializer.text(value); // input
                            } else {
                                serializer.text(unknownPlaceHolder); // input
                            }
                            serializer.endTag("", "hospital_id");

                            // recorder and report_to both carry the account read at the start.
                            // When that account is null, both of them get the placeholder instead.
                            serializer.startTag("", "recorder"); // recorder tag
                            {
                                serializer.startTag("", "account"); // account tag
                                if (account != null) {
                                    serializer.text(account); // input
                                } else {
                                    serializer.text(unknownPlaceHolder); // input
                                }
                                serializer.endTag("", "account"); // account tag
                            }
                            serializer.endTag("", "recorder"); // recorder tag

                            value = PatientRecord.getProcessingColumn(context, "Time");
                            serializer.startTag("", "time"); // time tag
                            if (value != null) {
                                serializer.text(value); // input
                            } else {
                                serializer.text(unknownPlaceHolder); // input
                            }
                            serializer.endTag("", "time");

                            serializer.startTag("", "location"); // location tag
                            {
                                // The GPS text is sent as stored, with no parsing or reformatting
                                // here.
                                value = PatientRecord.getProcessingColumn(context, "GPS");
                                serializer.startTag("", "GPS"); // GPS tag
                                if (value != null) {
                                    serializer.text(value); // input
                                } else {
                                    serializer.text(unknownPlaceHolder); // input
                                }
                                serializer.endTag("", "GPS"); // GPS tag

                                // facility is always the literal "1"; no column feeds it.
                                serializer.startTag("", "facility"); // facility tag
                                serializer.text("1"); // input
                                serializer.endTag("", "facility"); // facility tag
                            }
                            serializer.endTag("", "location"); // location tag

                            serializer.startTag("", "report_to"); // report_to tag
                            {
                                serializer.startTag("", "account"); // account tag
                                if (account != null) {
                                    serializer.text(account); // input
                                } else {
                                    serializer.text(unknownPlaceHolder); // input
                                }
                                serializer.endTag("", "account"); // account tag
                            }
                            serializer.endTag("", "report_to"); // report_to tag

                            serializer.startTag("", "case"); // case tag
                            {
                                // category is a fixed literal, so every saved event is sent with
                                // the same category whatever the stored columns hold.
                                serializer.startTag("", "category"); // category tag
                                serializer.text("skin wound"); // input
                                serializer.endTag("", "category");

                                // A missing injury date is sent as an empty element, not the
                                // placeholder.
                                value = PatientRecord.getProcessingColumn(context, "Injury_date");
                                serializer.startTag("", "injury_date"); // injury_date tag
                                if (value != null) {
                                    serializer.text(value); // input
                                } else {
                                    serializer.text(""); // input
                                }
                                serializer.endTag("", "injury_date");

                                // Only update requests carry the case id, and a missing
                                // Med_Event_CaseId is sent as "0". Create requests leave out the
                                // id element entirely, so desc follows injury_date directly.
                                if (R.integer.BOCA_REQ_TYPE_PATIENT_UPDATE == reqTaskType) {
                                    serializer.startTag("", "id"); // id tag
                                    value = PatientRecord.getProcessingColumn(context, "Med_Event_CaseId");
                                    if (value == null) {
                                        value = "0";
                                    }
                                    serializer.text(value); // input
                                    serializer.endTag("", "id");
                                    Logger.error("XMLCreate_PatientData", "XMLCreate_PatientData<-- byXMLSerializer case/id = [" + value + "]");

                                }

                                serializer.startTag("", "desc"); // desc tag
                                {
                                    // wound_location and wound_type fall back to the localized
                                    // placeholder.
                                    value = PatientRecord.getProcessingColumn(context, "Wound_location");
                                    serializer.startTag("", "wound_location"); // wound_location tag
                                    if (value != null) {
                                        serializer.text(value); // input
                                    } else {
                                        serializer.text(unknownPlaceHolder); // input
                                    }
                                    serializer.endTag("", "wound_location");

                                    value = PatientRecord.getProcessingColumn(context, "Wound_type");
                                    serializer.startTag("", "wound_type"); // wound_type tag
                                    if (value != null) {
                                        serializer.text(value); // input
                                    } else {
                                        serializer.text(unknownPlaceHolder); // input
                                    }
                                    serializer.endTag("", "wound_type");

                                    // The three wound dimensions fall back to one fixed literal
                                    // string instead of the localized placeholder, so that text
                                    // does not follow the device language setting.
                                    serializer.startTag("", "wound_size"); // wound_size tag
                                    {
                                        value = PatientRecord.getProcessingColumn(context, "Wound_size_Height");
                                        serializer.startTag("", "height"); // height tag
                                        if (value != null) {
                                            serializer.text(value); // input
                                        } else {
                                            serializer.text("未測量"); // input
                                        }
                                        serializer.endTag("", "height");

                                        value = PatientRecord.getProcessingColumn(context, "wound_size_Width");
                                        serializer.startTag("", "width"); // width tag
                                        if (value != null) {
                                            serializer.text(value); // input
                                        } else {
                                            serializer.text("未測量"); // input
                                        }
                                        serializer.endTag("", "width");

                                        value = PatientRecord.getProcessingColumn(context, "Wound_size_Depth");
                                        serializer.startTag("", "depth"); // depth tag
                                        if (value != null) {
                                            serializer.text(value); // input
                                        } else {
                                            serializer.text("未測量"); // input
                                        }
                                        serializer.endTag("", "depth");
                                    }
                                    serializer.endTag("", "wound_size"); // wound_size tag

                                    // Exudate, bleed, fistula, bad_tissue and expose all become
                                    // empty elements when their column is missing.
                                    value = PatientRecord.getProcessingColumn(context, "Exudate");
                                    serializer.startTag("", "exudate"); // exudate tag
                                    if (value != null) {
                                        serializer.text(value); // input
                                    } else {
                                        serializer.text(""); // input
                                    }
                                    serializer.endTag("", "exudate");

                                    value = PatientRecord.getProcessingColumn(context, "Bleed");
                                    serializer.startTag("", "bleed"); // bleed tag
                                    if (value != null) {
                                        serializer.text(value); // input
                                    } else {
                                        serializer.text(""); // input
                                    }
                                    serializer.endTag("", "bleed");

                                    value = PatientRecord.getProcessingColumn(context, "Fistula");
                                    serializer.startTag("", "fistula"); // fistula tag
                                    if (value != null) {
                                        serializer.text(value); // input
                                    } else {
                                        serializer.text(""); // input
                                    }
                                    serializer.endTag("", "fistula");

                                    value = PatientRecord.getProcessingColumn(context, "Bad_tissue");
                                    serializer.startTag("", "bad_tissue"); // bad_tissue tag
                                    if (value != null) {
                                        serializer.text(value); // input
                                    } else {
                                        serializer.text(""); // input
                                    }
                                    serializer.endTag("", "bad_tissue");

                                    value = PatientRecord.getProcessingColumn(context, "Expose");
                                    serializer.startTag("", "expose"); // expose tag
                                    if (value != null) {
                                        serializer.text(value); // input
                                    } else {
                                        serializer.text(""); // input
                                    }
                                    serializer.endTag("", "expose");

                                    // Within desc, pain_index is the third field, after
                                    // wound_location and wound_type, that falls back to the
                                    // placeholder rather than to an empty string.
                                    value = PatientRecord.getProcessingColumn(context, "Pain_index");
                                    serializer.startTag("", "pain_index"); // pain_index tag
                                    if (value != null) {
                                        serializer.text(value); // input
                                    } else {
                                        serializer.text(unknownPlaceHolder); // input
                                    }
                                    serializer.endTag("", "pain_index");

                                    // The four near-skin observations all default to empty
                                    // elements when missing.
                                    serializer.startTag("", "near_skin"); // near_skin tag
                                    {
                                        value = PatientRecord.getProcessingColumn(context, "Near_skin_Wettability");
                                        serializer.startTag("", "wettability"); // wettability tag
                                        if (value != null) {
                                            serializer.text(value); // input
                                        } else {
                                            serializer.text(""); // input
                                        }
                                        serializer.endTag("", "wettability");

                                        value = PatientRecord.getProcessingColumn(context, "Near_skin_Color");
                                        serializer.startTag("", "color"); // color tag
                                        if (value != null) {
                                            serializer.text(value); // input
                                        } else {
                                            serializer.text(""); // input
                                        }
                                        serializer.endTag("", "color");

                                        value = PatientRecord.getProcessingColumn(context, "Near_skin_Rash");
                                        serializer.startTag("", "rash"); // rash tag
                                        if (value != null) {
                                            serializer.text(value); // input
                                        } else {
                                            serializer.text(""); // input
                                        }
                                        serializer.endTag("", "rash");

                                        value = PatientRecord.getProcessingColumn(context, "Near_skin_Cellulitis");
                                        serializer.startTag("", "cellulitis"); // cellulitis tag
                                        if (value != null) {
                                            serializer.text(value); // input
                                        } else {
                                            serializer.text(""); // input
                                        }
                                        serializer.endTag("", "cellulitis");
                                    }
                                    serializer.endTag("", "near_skin"); // near_skin tag
                                }
                                // Every startTag above is closed by a matching endTag in reverse
                                // order. A new field must be opened and closed inside its intended
                                // parent, or the nesting of everything after it shifts.
                                serializer.endTag("", "desc"); // desc tag
                            }
                            serializer.endTag("", "case"); // case tag
                        }
                        serializer.endTag("", "event"); // event tag
                    }
                    serializer.endTag("", "medical_records"); // medical_records tag

                }
                serializer.endTag("", "input"); // input tag
            }
            serializer.endTag("", "request"); // request tag
        }
        serializer.endTag("", "boca"); // root tag
        // endDocument closes any tags still open and flushes the serializer into the writer. The
        // writer is read only after this call so that no buffered output is missed.
        serializer.endDocument();

        return writer.toString();
    }
}
