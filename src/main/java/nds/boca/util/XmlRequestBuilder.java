/*
 * Builds the XML request for a patient search. It parses a "key=value&key=value" string into five
 * search fields, then serializes a <boca><request> document with the active account's login, the
 * type "search patient", mode 0 and those fields, and returns it as a string.
 */
package nds.boca.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class XmlRequestBuilder {
	
	public static String buildPatientSearchXml(
			Context context, String searching_pairs) 
					throws IOException
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		
		String str_key = null;
		String str_value = null;
		String searching_id = "";
		String searching_cardId = "";
		String searching_lastname = "";
		String searching_firstname = "";
		String searching_dob = "";
		
		
		// call split function to get the key array
		Logger.debug("XMLCreate_PatientDummy", "XMLCreate_PatientDummy<--searching_pairs=["+searching_pairs+"]");
		// For example, "lastname=Lee&dob=" splits into "lastname=Lee" and "dob=".
		String[] key_array = searching_pairs.split("&");
		for(int i=0; i<key_array.length; i++)
		{
			String[] tmp = key_array[i].split("=");
			str_key = tmp[0];
			// String.split drops trailing empty strings, so "dob=" gives ["dob"] and its value is
			// "". A pair with two '=' signs also gets "".
			if(tmp.length == 2)
				str_value = tmp[1];
			else
				str_value = "";
			Logger.debug("XMLCreate_PatientDummy", "XMLCreate_PatientDummy<--key=["+
					str_key+"], value=["+str_value+"]");
			
			// Keys match ignoring case, unrecognised keys are ignored, and a repeated key keeps
			// its last value.
			if(str_key.equalsIgnoreCase("patient_id")) {
				searching_id = str_value;
			}
			else if(str_key.equalsIgnoreCase("card_id")) {
				searching_cardId = str_value;
			}
			else if(str_key.equalsIgnoreCase("lastname")) {
				searching_lastname = str_value;
			}
			else if(str_key.equalsIgnoreCase("firstname")) {
				searching_firstname = str_value;
			}
			else if(str_key.equalsIgnoreCase("dob")) {
				searching_dob = str_value;
			}
		}
	
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "boca");
			serializer.startTag("", "request");
				serializer.startTag("", "login");
					// The login block carries the active account id and that account's stored
					// password, both read from PractitionerRecords.
					String str_account_id = PractitionerRecords.loadActiveAccount(context);		
					serializer.startTag("", "account");
						serializer.text(str_account_id);
					serializer.endTag("", "account");
		
					serializer.startTag("", "pass");
						serializer.text(PractitionerRecords.getAccountValue(context, str_account_id, "password"));
					serializer.endTag("", "pass");		
				serializer.endTag("", "login");	
				
				serializer.startTag("", "type");
					serializer.text("search patient");
				serializer.endTag("", "type");
				
				serializer.startTag("", "input");
					serializer.startTag("", "mode");
						serializer.text("0"); // mode is always 0
					serializer.endTag("", "mode");
					
					// All five search tags are always written, even when empty, in the order
					// patient_id, card_id, lastname, firstname, dob.
					serializer.startTag("", "patient_id");
						serializer.text(searching_id); 
					serializer.endTag("", "patient_id");
					
					serializer.startTag("", "card_id");
						serializer.text(searching_cardId);
					serializer.endTag("", "card_id");
					
					serializer.startTag("", "lastname");
						serializer.text(searching_lastname);
					serializer.endTag("", "lastname");
			
					serializer.startTag("", "firstname");
						serializer.text(searching_firstname);
					serializer.endTag("", "firstname");
					
					serializer.startTag("", "dob");
						serializer.text(searching_dob);
					serializer.endTag("", "dob");
					
				serializer.endTag("", "input");
			serializer.endTag("", "request");
		serializer.endTag("", "boca");
		serializer.endDocument();
	
		return writer.toString();
	}
	}
