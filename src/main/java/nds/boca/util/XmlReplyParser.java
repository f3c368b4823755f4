/*
 * Turns XML replies from the server into '&'-joined strings and, on success, copies user or
 * patient fields into app state. Each public parse method first hands the raw stream to
 * saveInputStream, which writes it, with every '&' removed, to the private file
 * DOM_parser_instream.xml, and then DOM-parses that file. That file is the only state the methods
 * share, and every call rewrites it, so the write must finish before the parse that follows it.
 * Field values come from getChildText and getNodeText, which return "" for absent or textless
 * tags. Login-style replies store identity fields in MainActivity.appDataManager, and patient
 * replies store fields through PatientRecord keyed by the card id.
 */
package nds.boca.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import app.boca.MainActivity;
import app.boca.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlReplyParser {
	
	/**
	 * Returns "request&msg" followed by the text of each listed tag that has text, all joined by
	 * '&'. When the reply has no <boca> element, the LOGIN_REPLY_NORESPONSE resource string is
	 * returned unchanged.
	 */
	public static String parseBocaReply(
			Context context, InputStream inStream) 
					throws IOException, ParserConfigurationException, SAXException{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		
		String reply = context.getResources().getString(R.string.LOGIN_REPLY_NORESPONSE);
		// Must run before the parse below, because it writes the file that the parse reads.
		saveInputStream(context, inStream);
	
		File file = context.getFileStreamPath(
				"DOM_parser_instream.xml");
		
		Document doc = db.parse(file);
	
		// getElementsByTagName matches <boca> at any depth, in document order.
		NodeList nodeList = doc.getElementsByTagName("boca");
		for(int i=0; i<nodeList.getLength(); i++)
		{
			Element elem = (Element)nodeList.item(i);
			
			String str_request = getChildText(elem, "request");
			String str_msg = getChildText(elem, "msg");
			String str_desc = getChildText(elem, "desc");
			String str_result = getChildText(elem, "result");	
			
			String tags[] = {
					"request",
					"msg",
					"result",
					"lastname",
					"firstname",
					"middlename",
					"suffix",
					"medical_group",
					"department",
					"title",
					"team",
					"phone",
					"authorization"
			};
			
			// Assigned rather than appended, so when there are several <boca> elements only the
			// last one shapes the returned string.
			reply = str_request + "&" + str_msg;
			String str = "";
			for(String tag: tags) {
				str = getChildText(elem, tag);
				// Tags that getChildText reports as missing or textless are skipped, so an absent
				// field leaves no empty slot between separators.
				if(str != "")
					reply += ("&"+str);
			}		
		}
		return reply;
	}
	
	/**
	 * Returns the text of the caller-named field from the <boca> element, or "" if that element
	 * lacks it. When the text equals the BOCA_WEB_REPLY_SUCCEED string, ignoring case, it also
	 * stores identity fields and event record keys in MainActivity.appDataManager. With no <boca>
	 * element it returns the LOGIN_REPLY_NORESPONSE string.
	 */
	public static String readReplyField(
			Context context, InputStream inStream, String str_field_name) 
					throws IOException, ParserConfigurationException, 
					XPathExpressionException, SAXException{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		
		String result = context.getResources().getString(R.string.LOGIN_REPLY_NORESPONSE);
		saveInputStream(context, inStream);
	
		File file = context.getFileStreamPath("DOM_parser_instream.xml");
		
		Document doc = db.parse(file);
	
		NodeList nodeList = doc.getElementsByTagName("boca");
		for(int i=0; i<nodeList.getLength(); i++)
		{
			Element elem = (Element)nodeList.item(i);
			
			String str_group = "";
			result = getChildText(elem, str_field_name);
			
			if(result.equalsIgnoreCase(context.getResources().getString(R.string.BOCA_WEB_REPLY_SUCCEED)))
			{
				/* get user identity info */
				String str = "";
				str = getChildText(elem, "lastname"); //lastname
				if(str != "")
					MainActivity.appDataManager.setLastName(str);
				
				str = getChildText(elem, "firstname");
				if(str != "")
					MainActivity.appDataManager.setFirstName(str);

				
				// medical_group = group id + "+" + group name + "+" + group city ("NA" where missing)
				str = getChildText(elem, "medical_group"); //medical_group
				if(str == "")
					str = "NA";
				// Each of the three parts falls back to "NA". For example, medical_group "7" with
				// only a name "North" gives "7+North+NA".
				str_group = str + "+";
				
				str = getChildText(elem, "medical_group_name"); 
				if(str != "")
					str_group += str;
				else
					str_group += "NA";
				str_group += "+";				
				
				str = getChildText(elem, "medical_group_city"); 
				if(str != "")
					str_group += str;
				else
					str_group += "NA";
				Logger.debug("XDP", "XDP<--ReadReplyXML str_group = "+str_group );					
				MainActivity.appDataManager.setMedicalGroup(str_group);
				
				str = getChildText(elem, "department");
				if(str != "")
					MainActivity.appDataManager.setDept(str);
				
				str = getChildText(elem, "title");
				if(str != "")
					MainActivity.appDataManager.setTitle(str);
				
				str = getChildText(elem, "phone");
				if(str != "")
					MainActivity.appDataManager.setPhone(str);
				
				str = getChildText(elem, "authorization");
				if(str != "")
					MainActivity.appDataManager.setExtra(str);
				
				/* get the latest record list */	
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				// The path is absolute from the document root, so it only matches records under a
				// root named boca. The record at position i in document order goes to setRecordKey
				// slot i.
				XPathExpression expr =
						xpath.compile("/boca/result/events/record");
				Object result1 = expr.evaluate(doc, XPathConstants.NODESET);
				NodeList recordList = (NodeList) result1;
				
				for(i=0; i<recordList.getLength(); i++)
				{
					Node node = recordList.item(i);
					// getTextContent joins all descendant text of the record, not just its first
					// text child.
					str = node.getTextContent();
					if(str != "")
						MainActivity.appDataManager.setRecordKey(i, str);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the text of the first element named tagName found at any depth under parent, in
	 * document order, or "" if there is none. A nested tag that comes earlier in the document is
	 * therefore preferred over a later direct child of the same name.
	 */
	public static String getChildText(Element parent, String tagName) 
	{
		NodeList nlist = parent.getElementsByTagName(tagName);
		return getNodeText(nlist.item(0));
	}

	private static final String getNodeText(Node elem) 
	{
		String s = "";
		// A null node means getChildText found no match. An empty element such as <a/> has no
		// children, so it also yields "".
		if (elem == null || !(elem.hasChildNodes()))
			return s;
		for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
		{
			// skip everything but text nodes
			if (child.getNodeType() != Node.TEXT_NODE)
				continue;
			// Only the first plain text child is returned, untrimmed. For example, <a><b/>x</a>
			// gives "x", while CDATA sections are a different node type and are skipped.
			return child.getNodeValue();
		}
		return s;
	}
	
	/**
	 * Builds "msg&<listed tag texts>&counts&id&name&id&name..." from a search reply. For example,
	 * msg "Succeed", counts "2" and records (5,A),(9,B) give "Succeed&...&2&5&A&9&B", where "..."
	 * stands for whichever listed tags had text.
	 */
	public static String parseSearchReply(
			Context context, InputStream inStream) 
					throws IOException, ParserConfigurationException, 
					XPathExpressionException, SAXException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		
		String result = context.getResources().getString(R.string.LOGIN_REPLY_NORESPONSE);
		saveInputStream(context, inStream);
	
		File file = context.getFileStreamPath("DOM_parser_instream.xml");
		
		Document doc = db.parse(file);
	
		NodeList nodeList = doc.getElementsByTagName("boca");
		StringBuilder sb = new StringBuilder();

		for(int i=0; i<nodeList.getLength(); i++)
		{
			Element elem = (Element)nodeList.item(i);
			
			@SuppressWarnings("unused")
			String str_request = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_REQUEST));
			String str_msg = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_MSG));
			@SuppressWarnings("unused")
			String str_result = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_RESULT));
			@SuppressWarnings("unused")
			String str_ref = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_REF));	
			
			String tags[] = {
					context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_RESULT),
					context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_DESC),
					context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_REF),
					"lastname",
					"firstname",
					"middlename",
					"suffix",
					"medical_group",
					"department",
					"title",
					"team",
					"phone",
					"authorization"
			};
			
			// Restarted for each <boca> element, so only the last element's fields are kept before
			// counts and records are appended.
			sb = new StringBuilder(str_msg);
			String str = "";
			for(String tag: tags) {
				str = getChildText(elem, tag);
				if(str != "")
					sb.append("&" + str);
			}
		}
		
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression expr =
				xpath.compile("/boca/result/counts");
		Object result1 = expr.evaluate(doc, XPathConstants.NODESET);
		nodeList = (NodeList) result1;
		if (nodeList.getLength() > 0) // an error reply may have no counts: its message is returned
			sb.append("&"+nodeList.item(0).getTextContent());

		// The absolute /boca paths here run once over the whole document, outside the per-element
		// loop.
		expr =
				xpath.compile("/boca/result/record");
		result1 = expr.evaluate(doc, XPathConstants.NODESET);
		nodeList = (NodeList) result1;
		for(int i=0; i<nodeList.getLength(); i++)
		{
			Element elem = (Element)nodeList.item(i);
			String str_title = "";
			String str_id = "";
			
			// Reads the value of the first child node of the first <name> and <id> in each record,
			// trimmed of surrounding whitespace.
			str_title =  ((Element)elem.getElementsByTagName("name").item(0)).getChildNodes().item(0).getNodeValue().trim();
			str_id =  ((Element)elem.getElementsByTagName("id").item(0)).getChildNodes().item(0).getNodeValue().trim();
			
			sb.append("&"+str_id + "&" + str_title);
		}
		
		return sb.toString();
	}
		 
	/**
	 * Finds root elements by the tag name held in BOCA_WEB_REPLY_NODE_ROOT_BOCAP and returns
	 * "msg&result&ref" for each, or "" when none match. When msg equals BOCA_WEB_REPLY_SUCCEED,
	 * ignoring case, it stores identity fields and record keys exactly as readReplyField does.
	 */
	public static String parseLoginReply(
			Context context, InputStream inStream)
					throws IOException, ParserConfigurationException, 
					XPathExpressionException, SAXException
	{
		String nodeRoot = context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_ROOT_BOCAP);
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		
		StringBuilder sb = new StringBuilder();
		saveInputStream(context, inStream);
	
		File file = context.getFileStreamPath("DOM_parser_instream.xml");
		Document doc = db.parse(file);
		NodeList nodeList = doc.getElementsByTagName(nodeRoot);
		Log.d("XDP", "XDP<--nodeList.getLength()="+nodeList.getLength());
		for(int i=0; i<nodeList.getLength(); i++)
		{
			Element elem = (Element)nodeList.item(i);
			
			String str_request = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_REQUEST));
			String str_msg = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_MSG));
			String str_result = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_RESULT));	
			String str_ref = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_REF));
			
			// sb is never reset, so two root elements would yield "m1&r1&f1m2&r2&f2" with no
			// separator between them.
			sb.append(str_msg + "&" + str_result + "&" + str_ref );
			Log.d("XDP","XDP<--sb= "+sb);
			
			// Success is judged by the msg tag here, whereas readReplyField tests whatever field
			// the caller names.
			if(str_msg.equalsIgnoreCase(context.getResources().getString(R.string.BOCA_WEB_REPLY_SUCCEED)))
			{
				/* get user identity info */
				String str_group = "";
				String str = "";
				str = getChildText(elem, "lastname"); //lastname
				if(str != "")
					MainActivity.appDataManager.setLastName(str);
				
				str = getChildText(elem, "firstname");
				if(str != "")
					MainActivity.appDataManager.setFirstName(str);

				
				// medical_group = group id + "+" + group name + "+" + group city ("NA" where missing)
				str = getChildText(elem, "medical_group"); //medical_group
				if(str == "")
					str = "NA";
				str_group = str + "+";
				
				str = getChildText(elem, "medical_group_name"); 
				if(str != "")
					str_group += str;
				else
					str_group += "NA";
				str_group += "+";				
				
				str = getChildText(elem, "medical_group_city"); 
				if(str != "")
					str_group += str;
				else
					str_group += "NA";
				Logger.debug("XDP", "XDP<--ReadReplyXML str_group = "+str_group );					
				MainActivity.appDataManager.setMedicalGroup(str_group);
				
				str = getChildText(elem, "department");
				if(str != "")
					MainActivity.appDataManager.setDept(str);
				
				str = getChildText(elem, "title");
				if(str != "")
					MainActivity.appDataManager.setTitle(str);
				
				str = getChildText(elem, "phone");
				if(str != "")
					MainActivity.appDataManager.setPhone(str);
				
				str = getChildText(elem, "authorization");
				if(str != "")
					MainActivity.appDataManager.setExtra(str);
				
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				XPathExpression expr =
						xpath.compile("/boca/result/events/record");
				Object result = expr.evaluate(doc, XPathConstants.NODESET);
				NodeList recordList = (NodeList) result;
				for(i=0; i<recordList.getLength(); i++)
				{
					Node node = recordList.item(i);
					str = node.getTextContent();
					if(str != "")
						MainActivity.appDataManager.setRecordKey(i, str);
				}
			}
		}				
		return sb.toString();
	}
		
	/**
	 * Returns "request&msg&result" for each root element found by the
	 * BOCA_WEB_REPLY_NODE_ROOT_BOCAP tag name. On success it copies the patient's fields into
	 * PatientRecord under the reply's card_id. It then walks fixed /boca/record XPath sections:
	 * contacts, health condition, medication and medical history, events, cases, and wound
	 * descriptions and sizes.
	 */
	public static String parsePatientCreateUpdate(
			Context context, InputStream inStream)
					throws IOException, ParserConfigurationException, 
					XPathExpressionException, SAXException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		DocumentBuilder db = dbf.newDocumentBuilder();
		
		String nodeRoot = context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_ROOT_BOCAP);

		StringBuilder sb = new StringBuilder();
		
		saveInputStream(context, inStream);
	
		File file = context.getFileStreamPath("DOM_parser_instream.xml");
		Document doc = db.parse(file);
		NodeList nodeList = doc.getElementsByTagName(nodeRoot);
		Logger.info("XDP", "XDP<--PatientCreateUpdate nodeList.getLength()="+nodeList.getLength());
		for(int i=0; i<nodeList.getLength(); i++)
		{
			Element elem = (Element)nodeList.item(i);
			String str_request = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_REQUEST));
			String str_msg = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_MSG));
			String str_result = getChildText(elem, context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_RESULT));	
			
			sb.append(str_request + "&" + str_msg + "&" + str_result);
			Logger.debug("XDP","XDP<--ReadReplyXML_PatientCreateUpdate sb= "+sb);
			
			// Compares against the literal "Succeed", ignoring case, rather than the resource
			// string the other methods use.
			if(str_msg.equalsIgnoreCase("Succeed"))
			{			
				/* get patient's current info */
				String cardId = ""; 
	
				// Every later store is keyed by this value, which is "" when the reply has no
				// card_id.
				cardId = getChildText(elem, "card_id");
				Logger.info("XDP", "XDP<--ReadReplyXML str_cardId= "+cardId);
				
				PatientRecord.setPatientField(context, cardId, "Patient_id", getChildText(elem, "patient_id"));
				PatientRecord.setPatientField(context, cardId, "Lastname", getChildText(elem, "lastname"));
				PatientRecord.setPatientField(context, cardId, "Firstname", getChildText(elem, "firstname"));
				PatientRecord.setPatientField(context, cardId, "Suffix", getChildText(elem, "suffix"));
				PatientRecord.setPatientField(context, cardId, "DOB", getChildText(elem, "DOB"));
				PatientRecord.setPatientField(context, cardId, "Gender", getChildText(elem, "gender"));
				PatientRecord.setPatientField(context, cardId, "Height", getChildText(elem, "height"));
				PatientRecord.setPatientField(context, cardId, "Weight", getChildText(elem, "weight"));
				PatientRecord.setPatientField(context, cardId, "Street", getChildText(elem, "street"));
				PatientRecord.setPatientField(context, cardId, "Street2", getChildText(elem, "street2"));
				PatientRecord.setPatientField(context, cardId, "City", getChildText(elem, "city"));
				PatientRecord.setPatientField(context, cardId, "District", getChildText(elem, "district"));
				PatientRecord.setPatientField(context, cardId, "County", getChildText(elem, "county"));
				PatientRecord.setPatientField(context, cardId, "State", getChildText(elem, "state"));
				PatientRecord.setPatientField(context, cardId, "Zip", getChildText(elem, "zip"));
				PatientRecord.setPatientField(context, cardId, "Country", getChildText(elem, "country"));
				// Because getChildText searches at any depth, this returns the first <phone> in
				// document order, which can be an emergency contact's phone if that comes first.
				PatientRecord.setPatientField(context, cardId, "Phone", getChildText(elem, "phone"));
				PatientRecord.setPatientField(context, cardId, "Social_security", getChildText(elem, "social_security"));
				PatientRecord.setPatientField(context, cardId, "Disability", getChildText(elem, "disability"));
				PatientRecord.setPatientField(context, cardId, "Veteran", getChildText(elem, "veteran"));
				
				XPathFactory xPathfactory = XPathFactory.newInstance();
				XPath xpath = xPathfactory.newXPath();
				XPathExpression expr =
						xpath.compile("/boca/record/emergency_contacts/record");
				Object result = expr.evaluate(doc, XPathConstants.NODESET);
				NodeList node_list = (NodeList) result;
				for(int k=0; k<node_list.getLength(); k++)
				{
					// elem is reassigned to each contact record. The outer element is not read
					// again after this point in the iteration.
					elem = (Element)node_list.item(k);
					// Called once per contact, in document order, with the same three field names
					// each time.
					PatientRecord.setPatientField(context, cardId, "Emergency_contacts_Name",  getChildText(elem, "name"));
					PatientRecord.setPatientField(context, cardId, "Emergency_contacts_Phone", getChildText(elem, "phone"));
					PatientRecord.setPatientField(context, cardId, "Emergency_contacts_Relationship", getChildText(elem, "relationship"));
				}
				
				xpath.reset();
				expr =
						xpath.compile("/boca/record/health_condition");
				result = expr.evaluate(doc, XPathConstants.NODESET);
				node_list = (NodeList) result;		
				for(int k=0; k<node_list.getLength(); k++)
				{
					elem = (Element)node_list.item(k);
					PatientRecord.setPatientField(context, cardId, "Time", getChildText(elem, "time"));
					PatientRecord.setPatientField(context, cardId, "Consciousness", getChildText(elem, "consciousness"));
					PatientRecord.setPatientField(context, cardId, "Diet", getChildText(elem, "diet"));
					PatientRecord.setPatientField(context, cardId, "Take_food_by", getChildText(elem, "take_food_by"));
					PatientRecord.setPatientField(context, cardId,"Activity", getChildText(elem, "activity"));
					PatientRecord.setPatientField(context, cardId, "BloodPressure", getChildText(elem, "blood_pressure"));
					PatientRecord.setPatientField(context, cardId, "BloodGlucose", getChildText(elem, "blood_glucose"));
				}
				
				xpath.reset();
				expr =
						xpath.compile("/boca/record/health_condition/medication_history/record");
				result = expr.evaluate(doc, XPathConstants.NODESET);
				node_list = (NodeList) result;
				// Record texts are appended with no separator, so "A" and "B" become "AB". The
				// field is stored once even when there are no records, in which case the value is
				// "".
				StringBuilder medicationSb =  new StringBuilder();
				for(int k=0; k<node_list.getLength(); k++)
				{
					Node node = node_list.item(k);
					String str = node.getTextContent();
					if(str != "")
						medicationSb.append(str);
				}
				Logger.debug("XDP", "XDP<--update setMedication_history_Record="+medicationSb.toString());
				PatientRecord.setPatientField(
						context, cardId, "Medication_history_Record", medicationSb.toString());				
				
				xpath.reset();
				expr =
						xpath.compile("/boca/record/health_condition/medical_history/record");
				result = expr.evaluate(doc, XPathConstants.NODESET);
				node_list = (NodeList) result;
				for(int k=0; k<node_list.getLength(); k++)
				{
					Node node = node_list.item(k);
					String str = node.getTextContent();
					Logger.debug("XDP", "XDP<--update: node key of medical_history["+k+"]="+str);
					// Each medical history record text is passed with the flag true. Unlike the
					// medication loop, no text is filtered out here.
					PatientRecord.setMedicalHistoryRecord(context, cardId, str, true);
				}
				
				
				xpath.reset();
				expr =
						xpath.compile("/boca/record/medical_records/record/event");
				result = expr.evaluate(doc, XPathConstants.NODESET);
				node_list = (NodeList) result;
				Logger.debug("XDP","XDP<---- PatientSearch hospital_id nodelist.getLength()="+node_list.getLength());		

				for(int k=0; k<node_list.getLength(); k++)
				{
					elem = (Element)node_list.item(k);
					PatientRecord.setPatientField(context, cardId, "Event_Type", getChildText(elem, "event_type"));
					PatientRecord.setPatientField(context, cardId, "Event_id", getChildText(elem, "event_id"));
					PatientRecord.setPatientField(context, cardId, "Hospital_id", getChildText(elem, "hospital_id"));
					
					Logger.debug("XDP","XDP<----PatientSearch hospital_id nodelist("+k+") ="+getChildText(elem, "hospital_id"));		
				}
				xpath.reset();
				expr =
						xpath.compile("/boca/record/medical_records/record/event/case");
				result = expr.evaluate(doc, XPathConstants.NODESET);
				node_list = (NodeList) result;
				Logger.debug("XDP","XDP<---- PatientSearch injury nodelist.getLength()="+node_list.getLength());		

				for(int k=0; k<node_list.getLength(); k++) {
					elem = (Element)node_list.item(k);
					PatientRecord.setPatientField(context, cardId, "Injury_date", getChildText(elem, "injury_date"));
					Logger.debug("XDP","XDP<----PatientSearch injury nodelist("+k+") injury_date ="+getChildText(elem, "injury_date"));		
				}
				
				xpath.reset();
				expr =
						xpath.compile("/boca/record/medical_records/record/event/case/desc");
				result = expr.evaluate(doc, XPathConstants.NODESET);
				node_list = (NodeList) result;
				for(int k=0; k<node_list.getLength(); k++) {
					elem = (Element)node_list.item(k);
					PatientRecord.setPatientField(context, cardId, "Wound_location", getChildText(elem, "wound_location"));
					PatientRecord.setPatientField(context, cardId, "Wound_type", getChildText(elem, "wound_type"));
					PatientRecord.setPatientField(context, cardId, "Exudate", getChildText(elem, "exudate"));
					PatientRecord.setPatientField(context, cardId, "Bleed", getChildText(elem, "bleed"));
					PatientRecord.setPatientField(context, cardId, "Fistula", getChildText(elem, "fistula"));
					PatientRecord.setPatientField(context, cardId, "Bad_tissue", getChildText(elem, "bad_tissue"));
					PatientRecord.setPatientField(context, cardId, "Expose", getChildText(elem, "expose"));
					PatientRecord.setPatientField(context, cardId, "Pain_index", getChildText(elem, "pain_index"));
					// The names the fields are stored under differ from the tag names they are
					// read from.
					PatientRecord.setPatientField(context, cardId, "Near_skin_Wettability", getChildText(elem, "wettability"));
					PatientRecord.setPatientField(context, cardId, "Near_skin_Color", getChildText(elem, "color"));
					PatientRecord.setPatientField(context, cardId, "Near_skin_Rash", getChildText(elem, "rash"));
					PatientRecord.setPatientField(context, cardId, "Near_skin_Cellulitis", getChildText(elem, "cellulities"));
				}
				
				xpath.reset();
				expr =
						xpath.compile("/boca/record/medical_records/record/event/case/desc/wound_size");
				result = expr.evaluate(doc, XPathConstants.NODESET);
								
				node_list = (NodeList) result;
				for(i=0; i<node_list.getLength(); i++) {
					elem = (Element)node_list.item(i);
					
					PatientRecord.setPatientField(context, cardId, "Wound_size_Height", getChildText(elem, "height"));
					PatientRecord.setPatientField(context, cardId, "wound_size_Width", getChildText(elem, "width"));
					PatientRecord.setPatientField(context, cardId, "Wound_size_Depth", getChildText(elem, "depth"));
					// The same three values are read again here only to be logged.
					String h = getChildText(elem, "height");
					String w = getChildText(elem, "width");
					String d = getChildText(elem, "depth");
					Logger.info("XDP","XDP<--PatientCreateUpdate node_list Wound_size: [ h="+h+", w="+w+", d="+d );
				}
				xpath.reset();
				
			}//end of if(str_msg.equalsIgnoreCase("Succeed"))
		}
		Logger.debug("XDP", "XDP<--PatientCreateUpdate return sb =[" + sb.toString()+"]");		
		return sb.toString();
	}
		
	// Reads the whole reply, strips '&' and stores it in a private file for the DOM parser
	private static String saveInputStream(Context context, InputStream inStream) {
		BufferedReader bReader = new BufferedReader(new InputStreamReader(inStream));
	  
		String line = "";
		StringBuilder sBuilder = new StringBuilder();

		try {
			// readLine drops line terminators, so lines are joined directly; "<a>\n<b/>" becomes
			// "<a><b/>". An IOException mid-read keeps whatever was read up to that point.
			while ((line = bReader.readLine()) != null) {
				sBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String rsp = sBuilder.toString();
		// Every '&' in the reply is dropped before writing, so "a&b" becomes "ab".
		rsp = rsp.replaceAll("&", "");
		
		Logger.debug("XDP", "XDP<-----showInputStream inStream=("+rsp+")");    	
		File dir = context.getFileStreamPath("DOM_parser_instream.xml");
	
		try {    
			// MODE_PRIVATE replaces the file's earlier content, so each call overwrites the
			// previous reply. If the write fails, the error is only logged, and the next parse
			// reads whatever the file already held.
			OutputStreamWriter out2 = new OutputStreamWriter(
	        		context.openFileOutput("DOM_parser_instream.xml", 
	        				Context.MODE_PRIVATE));

		    out2.write(rsp);
		    out2.close();		    
		}
		catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} 		
		// Returns the text exactly as written to the file. The parse methods here ignore this
		// return value.
		return rsp;
	}
}
