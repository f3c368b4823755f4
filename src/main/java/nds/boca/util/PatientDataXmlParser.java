/*
 * Turns a patient-data XML reply into a short status string and, on success, into stored patient
 * fields. The stream is first joined into one line, stripped of every '&' and written to the
 * private file DOM_parser_instream.xml, which is then parsed into a DOM; PatientListXmlParser
 * writes the same file name, so the two share it. Each boca element adds its request and msg to
 * the reply. When msg is Succeed and card_id is set, fixed absolute XPath paths pull the record,
 * contacts, health condition, histories and medical record details, and each value goes to
 * PatientRecord under card_id. That card also becomes the processing patient, replacing the prior
 * one.
 */
package nds.boca.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PatientDataXmlParser {

	/**
	 * Returns the reply as it stands after the last boca element: each element's request and msg,
	 * joined by '&', are appended with no separator between elements, then trimmed, and one
	 * trailing '&' is cut. Parse and XPath failures propagate to the caller.
	 */
	public static String parseReplyXml(Context context, InputStream stream) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
		String reply = "";
		StringBuilder sb_reply = new StringBuilder();
		// This must run before the parse, because the DOM is read from the file it writes and not
		// from the stream.
		saveStream(context, stream);

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		// getFileStreamPath resolves the name inside the app's private files directory, where
		// saveStream wrote it.
		Document document = documentBuilder.parse(context.getFileStreamPath("DOM_parser_instream.xml"));
		
		//print Boca Node
		NodeList nodeList_boca_root = document.getElementsByTagName("boca");
		
		// getElementsByTagName finds boca elements at any depth, in document order, and zero
		// matches leave the reply as "".
		for (int i = 0; i < nodeList_boca_root.getLength(); i++) {
			Element  element_boca = (Element) nodeList_boca_root.item(i);
			
			String str_request = getElementText(element_boca, "request");
			String str_msg = getElementText(element_boca, "msg");
			
			// Example: request "query" and msg "" give "query&", which the check below cuts to
			// "query"; a second element would be glued straight on, as in "a&bc&d".
			sb_reply.append(str_request+"&"+str_msg);
					
			// reply is rebuilt from the whole buffer on each pass, so after the loop it holds
			// every element's text.
			reply = sb_reply.toString().trim();
			if (reply.endsWith("&"))
				reply = reply.substring(0, reply.length() - 1);
			// Logged once per boca element, with the reply as built so far.
			Logger.info("XDP_gPD_S","XDP_gPD_S<-- ReadReplyXML reply = [" + reply + "]");
		
			// contentEquals is exact and case-sensitive. str_msg is never null, since a missing
			// tag reads as "".
			if(str_msg.contentEquals("Succeed") && !getElementText(element_boca, "card_id").isEmpty()) { // a search that found nobody stores nothing
				//Print Patient record top-layer
				String card_id = getElementText(element_boca, "card_id");
				Logger.debug("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML card_id= " + card_id);
				
				XPathFactory xpathFactory = XPathFactory.newInstance();
				XPath xpath = xpathFactory.newXPath();
				
				//get patients' basic info (under result/record node)
				XPathExpression expr = xpath.compile("/boca/result/record");
				// The path is absolute, so it matches record elements under every boca element in
				// the document, not just the current one.
				NodeList nodeList = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
				Element element_result;
				
				// Every record is written with the same card_id and the same field names, so
				// several records target the same keys, and the last record is written last.
				for (int j = 0; j < nodeList.getLength(); j++){				
					element_result = (Element) nodeList.item(j);
					// The first string is the stored key and the second is the tag read; the tag
					// is searched at any depth below the record.
					PatientRecord.setPatientField(context, card_id, "Patient_id", getElementText(element_result, "patient_id"));
					PatientRecord.setPatientField(context, card_id, "Lastname", getElementText(element_result, "lastname"));
					PatientRecord.setPatientField(context, card_id, "Firstname", getElementText(element_result, "firstname"));
					PatientRecord.setPatientField(context, card_id, "Middlename", getElementText(element_result, "middlename"));
					PatientRecord.setPatientField(context, card_id, "Suffix", getElementText(element_result, "suffix"));
					// Height and Weight set here are written again below from health_condition,
					// under the same keys, whenever that section has entries.
					PatientRecord.setPatientField(context, card_id, "DOB", getElementText(element_result, "DOB"));
					PatientRecord.setPatientField(context, card_id, "Gender", getElementText(element_result, "gender"));
					PatientRecord.setPatientField(context, card_id, "Height", getElementText(element_result, "height"));
					PatientRecord.setPatientField(context, card_id, "Weight", getElementText(element_result, "weight"));
					PatientRecord.setPatientField(context, card_id, "Street", getElementText(element_result, "street"));
					PatientRecord.setPatientField(context, card_id, "City", getElementText(element_result, "city"));
					PatientRecord.setPatientField(context, card_id, "District", getElementText(element_result, "district"));
					PatientRecord.setPatientField(context, card_id, "County", getElementText(element_result, "county"));
					PatientRecord.setPatientField(context, card_id, "State", getElementText(element_result, "state"));
					PatientRecord.setPatientField(context, card_id, "Zip", getElementText(element_result, "zip"));
					PatientRecord.setPatientField(context, card_id, "Country", getElementText(element_result, "country"));
					PatientRecord.setPatientField(context, card_id, "Phone", getElementText(element_result, "phone"));
					PatientRecord.setPatientField(context, card_id, "Social_security", getElementText(element_result, "social_security"));
					PatientRecord.setPatientField(context, card_id, "Disability", getElementText(element_result, "disability"));
					PatientRecord.setPatientField(context, card_id, "Veteran", getElementText(element_result, "veteran"));
	        	
					// 	upsert IsProcessing field
					String processingPatientCardId = PatientRecord.getProcessingCardId(context);
					PatientRecord.setPatientField(context, processingPatientCardId, "IsProcessing", "false");
					Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML retire prior processing Patient: " + processingPatientCardId);
					
					PatientRecord.setPatientField(context, card_id, "IsProcessing", "true");
					Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML assign query as new processing Patient: " + card_id);
					
				}// nodeList(result) loop 
				// reset returns the XPath object to its fresh state before the next compile.
				xpath.reset();
	        
				//get emergency_contacts (under result/record/emergency_contacts)
				expr = xpath.compile("/boca/result/record/emergency_contacts/record");
				// Each contact is written to the same three keys, so with several contacts the
				// last one's values are written last.
				NodeList node_list = (NodeList)expr.evaluate(document, XPathConstants.NODESET);
				Element myElement;
				
	        	Logger.debug("XDP_gPD_S","XDP_gPD_S<-- emergency_contacts node_list.getLength()=" +node_list.getLength());
	        	
	        	for (int j = 0; j < node_list.getLength(); j++){
        			myElement = (Element) node_list.item(j);
        			PatientRecord.setPatientField(context, card_id, "Emergency_contacts_Name", getElementText(myElement, "name"));
        			PatientRecord.setPatientField(context, card_id, "Emergency_contacts_Phone", getElementText(myElement, "phone"));
        			PatientRecord.setPatientField(context, card_id, "Emergency_contacts_Relationship", getElementText(myElement, "relationship"));
	        		
        			Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML emergency_contacts node_list("+j+").name ="
        									+getElementText(myElement, "name")+", "
        									+getElementText(myElement, "phone")+", "
        									+ getElementText(myElement, "relationship"));
	        	}//emergency_contacts node_list loop		
	        	xpath.reset();
	        
	        	//get health_condition (under result/record/health_condition)
	        	expr = xpath.compile("/boca/result/record/health_condition");
	        	// The health_condition elements themselves are matched, and their tags are looked
	        	// up at any depth below each one.
	        	NodeList nodeList_healthCondition = (NodeList)expr.evaluate(document, XPathConstants.NODESET);
	        	Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML nodeList_healthCondition.getLength()="+nodeList_healthCondition.getLength());
	        
	        	for (int j = 0; j < nodeList_healthCondition.getLength(); j++){
	        		myElement = (Element) nodeList_healthCondition.item(j);
	        		
	        		// Time, Height and Weight are written once per health_condition entry, after
	        		// the record's own Height and Weight.
	        		PatientRecord.setPatientField(context, card_id, "Time", getElementText(myElement, "time"));
	        		PatientRecord.setPatientField(context, card_id, "Height", getElementText(myElement, "height"));
	        		PatientRecord.setPatientField(context, card_id, "Weight", getElementText(myElement, "weight"));		
	        		PatientRecord.setPatientField(context, card_id, "Consciousness", getElementText(myElement, "consciousness"));
	        		PatientRecord.setPatientField(context, card_id, "Diet", getElementText(myElement, "diet"));
	        		PatientRecord.setPatientField(context, card_id, "Take_food_by", getElementText(myElement, "take_food_by"));
	        		PatientRecord.setPatientField(context, card_id, "Activity", getElementText(myElement, "activity"));
	        		PatientRecord.setPatientField(context, card_id, "BloodPressure", getElementText(myElement, "blood_pressure"));
	        		PatientRecord.setPatientField(context, card_id, "BloodGlucose", getElementText(myElement, "blood_glucose"));	
	        		Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML health_condition node_list("+j+").activity ="+
	        				getElementText(myElement, "activity")+", consciousness="
	        				+ getElementText(myElement, "consciousness"));
	        	}// health_condition nodeList loop
	        	xpath.reset();
	        	
	        	//index special_care record  
	        	expr = xpath.compile("/boca/result/record/health_condition/special_care/record");
	        	// The path sits below every health_condition, so records from all of them are
	        	// gathered into one string.
	        	NodeList nodeList_specialCare = (NodeList)expr.evaluate(document, XPathConstants.NODESET);
	        	Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML nodeList_specialCare.getLength()="+nodeList_specialCare.getLength());
	        
	        	StringBuilder sb_special_care = new StringBuilder();
	            //loop thru all special_care records
	        	String sc_record = "";
	        	
	        	for(int j = 0; j < nodeList_specialCare.getLength(); j++){
	        		sc_record = nodeList_specialCare.item(j).getTextContent();
	        		
	        		// The whole text content of each record is kept; empty ones are skipped, and
	        		// each kept one gets a trailing '&'. Example: "A", "" and "B" give "A&B&", and
	        		// no records give "".
	        		if (!"".equals(sc_record)){
	        			sb_special_care.append(sc_record).append("&");
	        		}
	        	}
	        	
	        	// This is written even when nothing matched, as "".
	        	PatientRecord.setPatientField(context, card_id, "Special_care_Record", "" + sb_special_care.toString());
	        	Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML special_care = " + sb_special_care.toString());
	        	xpath.reset();			
	        		
	        	//index mhr med history  
	    		expr = xpath.compile("/boca/result/record/health_condition/medical_history/record");
	    		NodeList nodeList_mhr = (NodeList)expr.evaluate(document, XPathConstants.NODESET);
	    		Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML nodeList_mhr.getLength()="+nodeList_mhr.getLength());
	    			
	    		StringBuilder sb_medical_history = new StringBuilder();
	    	    //loop thru all med_history records
	    		String mhr_record = "";
	    		// The joining matches special_care: each non-empty record's text followed by '&'.
	    		for(int j = 0; j < nodeList_mhr.getLength(); j++){
	    			mhr_record = nodeList_mhr.item(j).getTextContent();
	    			if (!"".equals(mhr_record)){
	    				sb_medical_history.append(mhr_record).append("&");
	    			}
	    		}
	        		
	    		// The stored string ends in '&' whenever at least one record had text.
	    		PatientRecord.setPatientField(context, card_id, "Medical_history_Record", "" + sb_medical_history.toString());
	    		Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML medical_history = " + sb_medical_history.toString());
	    		xpath.reset();
	        		
	        		
	        	//index medication history  
	    		expr = xpath.compile("/boca/result/record/health_condition/medication_history/record");
	    		NodeList nodeList_mh = (NodeList)expr.evaluate(document, XPathConstants.NODESET);
	    		Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML nodeList_mh.getLength()="+nodeList_mh.getLength());
	    			
	    		StringBuilder sb_medication_history = new StringBuilder();
	    	        //loop thru all medication_history records
	    		String mh_record = "";
	    		for(int j = 0; j < nodeList_mh.getLength(); j++){
	    			mh_record = nodeList_mh.item(j).getTextContent();
	    			// Medication records follow the same rule, so "X" alone is stored as "X&".
	    			if (!"".equals(mh_record)){
	    				sb_medication_history.append(mh_record).append("&");
	    			}
	    		}
	        		
	    		PatientRecord.setPatientField(context, card_id, "Medication_history_Record", "" + sb_medication_history.toString());
	    		Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML medication_history = " + sb_medication_history.toString());
	    		xpath.reset();
	        		
	        		
	    		//index medical_records - event 
	    		expr = xpath.compile("/boca/result/record/medical_records/record/event");
	    		// Events, cases and descs are each read by their own absolute path, so they are
	    		// tied together only by sharing card_id.
	    		NodeList nodelist = (NodeList)expr.evaluate(document, XPathConstants.NODESET);
	    		Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML medical_records/record/event nodelist.getLength()="+nodelist.getLength());

	    		// Each matched event writes the same three keys, Event_Type, Event_id and
	    		// Hospital_id.
	    		for(int j = 0; j < nodelist.getLength(); j++){
	    			myElement = (Element) nodelist.item(j);
	    	        PatientRecord.setPatientField(context, card_id, "Event_Type", getElementText(myElement, "event_type"));
	    	        PatientRecord.setPatientField(context, card_id, "Event_id", getElementText(myElement, "event_id"));
	    	        String hospital_id = getElementText(myElement, "hospital_id");
	    	        PatientRecord.setPatientField(context, card_id, "Hospital_id", hospital_id);
	        		Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML hospital_id nodelist("+j+") =" + hospital_id);           	
	    		}// nodelist(event) loop
	    		xpath.reset();
	        		
	    		//index medical_records - event - case  
	    		expr = xpath.compile("/boca/result/record/medical_records/record/event/case");
	        	// nodelist is reused for the case query, and each case writes Med_Event_CaseId and
	        	// Injury_date.
	        	nodelist = (NodeList)expr.evaluate(document, XPathConstants.NODESET);
	        	Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML medical_records/record/event/case nodelist.getLength()="+nodelist.getLength());
 	        	
	        	for(int j = 0; j < nodelist.getLength(); j++){
	        		myElement = (Element) nodelist.item(j);
	        	    PatientRecord.setPatientField(context, card_id, "Med_Event_CaseId", getElementText(myElement, "id"));
	        	    PatientRecord.setPatientField(context, card_id, "Injury_date", getElementText(myElement, "injury_date"));	        	    
	        	    Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML case_id=nodelist("+j+") =" + getElementText(myElement, "id"));           	
	        	}//nodelist(MR-event-case) loop
	        	xpath.reset();
	        		
	        	//index medical_records - desc (wounds, etc)  	            
	        	expr = xpath.compile("/boca/result/record/medical_records/record/event/case/desc");
	        	nodelist = (NodeList)expr.evaluate(document, XPathConstants.NODESET);
	        	Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML medical_records/record/event/case/desc nodelist.getLength()="+nodelist.getLength());
	            
	        	// Each desc writes the same twelve keys; the Near_skin_ keys read the tags
	        	// wettability, color, rash and cellulities as they are named in the reply.
	        	for(int j = 0; j < nodelist.getLength(); j++){
	        		myElement = (Element) nodelist.item(j);
	        		PatientRecord.setPatientField(context, card_id, "Wound_location", getElementText(myElement, "wound_location"));
	        		PatientRecord.setPatientField(context, card_id, "Wound_type", getElementText(myElement, "wound_type"));
	        		PatientRecord.setPatientField(context, card_id, "Exudate", getElementText(myElement, "exudate"));
	        		PatientRecord.setPatientField(context, card_id, "Bleed", getElementText(myElement, "bleed"));
	        		PatientRecord.setPatientField(context, card_id, "Fistula", getElementText(myElement, "fistula"));
	        		PatientRecord.setPatientField(context, card_id, "Bad_tissue", getElementText(myElement, "bad_tissue"));
	        		PatientRecord.setPatientField(context, card_id, "Expose", getElementText(myElement, "expose"));
	        		PatientRecord.setPatientField(context, card_id, "Pain_index", getElementText(myElement, "pain_index"));
	        		PatientRecord.setPatientField(context, card_id, "Near_skin_Wettability", getElementText(myElement, "wettability"));
	        		PatientRecord.setPatientField(context, card_id, "Near_skin_Color", getElementText(myElement, "color"));
	        		PatientRecord.setPatientField(context, card_id, "Near_skin_Rash", getElementText(myElement, "rash"));
	        		PatientRecord.setPatientField(context, card_id, "Near_skin_Cellulitis", getElementText(myElement, "cellulities"));
	        		Logger.info("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML nodeList_MR_case_desc wound_type(" 
	        						+ j + ") ="	+ getElementText(myElement, "wound_type") );	        				           		
	        	}//nodeList(desc) loop
	        	xpath.reset();
	        		
	        		
	        	//index wound_size in desc
	    		expr = xpath.compile("/boca/result/record/medical_records/record/event/case/desc/wound_size");
	    		
	        	// node_list, last used for contacts, is reused here for the wound_size elements.
	        	node_list = (NodeList)expr.evaluate(document, XPathConstants.NODESET);
	        	Logger.debug("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML wound_size node_list.getLength()=" +node_list.getLength());
	        	
	        	String h, d, w;	        		
	        	for (i = 0; i < node_list.getLength(); i++){
	        		//put each node in myElement, then get its child element from tag names
	        		myElement = (Element) node_list.item(i);
	        		
	        		//get elements from nodeList, store into local var as string
	        		h = getElementText(myElement, "height");
	        		w = getElementText(myElement, "width");
	        		d = getElementText(myElement, "depth");
	        		
	        		// Each wound_size element writes the same three keys, width first.
	        		PatientRecord.upsertPatientField(context, card_id, "wound_size_Width", w);			        		
	        		PatientRecord.upsertPatientField(context, card_id, "Wound_size_Height", h);	        		
	        		PatientRecord.upsertPatientField(context, card_id, "Wound_size_Depth", d);
	        		
	        		// The log shows height, width and depth in that order, though the values are
	        		// stored width first.
	        		Logger.debug("XDP_gPD_S","XDP_gPD_S<--ReadReplyXML wound_size[h,w,d] = [" 
						+ h	+ ", " + w + ", " + d + "]");        				           	
	        	}//node_list(wound_size) loop
	        		
	        	xpath.reset();
	    	} // if (msg == Succeed) 
		
	    }// end of for_nodeList
		
		// This is "" when the document has no boca element.
		return reply;
	}// end of parseReplyXml()
	
	
	
	/**
	 * getElementsByTagName searches all descendants, so the first match in document order wins
	 * even when it sits deeper than a direct child. No match makes item(0) null, which reads as
	 * "".
	 */
	private static String getElementText(Element element, String tag){
		return getNodeText(element.getElementsByTagName(tag).item(0));
	}
	
	/**
	 * Returns the value of the node's first direct text child, so an element holding x, then a
	 * child element, then y yields "x". A CDATA section is not a TEXT_NODE and is passed over, and
	 * a null or childless node gives "".
	 */
	private static final String getNodeText(Node node) {
		if ( node != null ) {
			if ( node.hasChildNodes() ) {
				Node firstChild = node.getFirstChild();
			
				while ( firstChild != null ) {
					if ( firstChild.getNodeType() == Node.TEXT_NODE )
            			return ( firstChild.getNodeValue() );
        			firstChild = firstChild.getNextSibling();
      			}
    		}
  		}
  	return "";
	}
	
	
	// Reads the stream, strips '&' characters and writes the result to DOM_parser_instream.xml
	private static String saveStream(Context ctx, InputStream stream)
	{ 
        // The stream is decoded with the platform default charset. readLine drops line ends and
        // the lines are joined with nothing between them, so "a" and "b" on two lines become "ab".
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        StringBuilder total = new StringBuilder();
        String line = null;
        try {
			while ((line = r.readLine()) != null) {
			    total.append(line);
			}
        } catch (IOException e) {
			e.printStackTrace();
        }
        
		// With every '&' removed, no entity reference or bare ampersand reaches the parser.
		String inStream =  total.toString().replaceAll("&", "");
		
		Logger.debug("XDP_gPD_S","XDP_gPD_S<-----showInputStream inStream=(" + inStream + ")");
		
		ctx.getFileStreamPath("DOM_parser_instream.xml");

		FileOutputStream fos;
		try {
		    // MODE_PRIVATE replaces any earlier content. A failed write is only logged, and the
		    // parse then reads whatever the file already held, or throws if there is none.
		    fos = ctx.openFileOutput("DOM_parser_instream.xml", Context.MODE_PRIVATE);
		    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
		    outputStreamWriter.write(inStream);
		    outputStreamWriter.close();
		    } catch (IOException e) {
		        Log.e("Exception", "File write failed: " + e.toString());
			}  

		return inStream;
    }
}
