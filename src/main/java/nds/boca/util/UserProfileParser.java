/*
 * Turns a server reply into profile data. The reply text is stripped of '&', saved to the private
 * file is_user_profile.xml and parsed back from that file into a DOM. fetchUser reads a status
 * from each boca element and, on success, resets PractitionerRecords and copies name, medical
 * group, department, title, phone, authorization and record keys into MainActivity.appDataManager.
 * getTagText and getNodeText reduce a tag to its first direct text, giving "" for anything
 * missing.
 */
package nds.boca.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import app.boca.MainActivity;
import app.boca.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UserProfileParser
{
	private  static String saveProfileXml(Context cxt, StringBuilder http_response)
	{		
		String inStream = http_response.toString();
		
		// Every '&' is removed, so "R&D" is saved as "RD" and the parser never sees an entity
		// reference.
		Pattern p = Pattern.compile("&");
		Matcher m = p.matcher(inStream);
		inStream =  m.replaceAll("");
		
		Logger.debug("XDP_getUser", "XDP_getUser<--showInputStream inStream=("+ inStream+")");
		try {
			// Uses the same fixed name that fetchUser parses. MODE_PRIVATE replaces the previous
			// file, and a failed write is only logged.
			OutputStreamWriter out = new OutputStreamWriter(cxt.openFileOutput("is_user_profile.xml", Context.MODE_PRIVATE));
			out.write(inStream);
			out.close();
		} catch (IOException e) {
			Logger.error("Exception", "File write failed: " + e.toString());
		} 
		return inStream;
	}
	
	public  static String fetchUser(Context cxt, StringBuilder http_response, String statusTag) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException 
	{
		String	str_group;
		String 	recordKey  = null;

		saveProfileXml(cxt, http_response);		
		
		// Reading XML document
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		db = dbf.newDocumentBuilder();	
		File dataFile = cxt.getFileStreamPath("is_user_profile.xml");
		// The document is read from the saved file, not from the string, so saveProfileXml must
		// run first.
		Document doc = db.parse(dataFile);		
		
		// no-response status until a reply element is read
		String	loginStatus = cxt.getResources().getString(R.string.LOGIN_REPLY_NORESPONSE);  
		
		NodeList root_nl = doc.getElementsByTagName("boca");

		for (int idxDocRoot=0; idxDocRoot < root_nl.getLength(); idxDocRoot++)
		{
			Element root_el = (Element)root_nl.item(idxDocRoot);
			// Overwritten on each boca element, so the last one decides the returned status; a
			// missing status tag yields "".
			loginStatus = getTagText(root_el, statusTag);
			
			if (loginStatus.equalsIgnoreCase(cxt.getResources().getString(R.string.BOCA_WEB_REPLY_SUCCEED)))
			{
				// if the reply succeeded, proceed recording; nothing of a previous practitioner stays
				PractitionerRecords.resetFields(cxt);
				// get user's profile data from xml document
				String	tmp_str;
				tmp_str = getTagText(root_el, "lastname");
				if (tmp_str != "")
					MainActivity.appDataManager.setLastName(tmp_str);
				
				tmp_str = getTagText(root_el, "firstname");
				if (tmp_str != "")
					MainActivity.appDataManager.setFirstName(tmp_str);	
				
				// The three group parts are joined with '+', with missing ones written as NA:
				// group "G1", no name and city "C" give "G1+NA+C".
				tmp_str = getTagText(root_el, "medical_group"); if(tmp_str == "") tmp_str = "NA";
				str_group = tmp_str ;
				
				tmp_str = getTagText(root_el, "medical_group_name");
				if (tmp_str != "") str_group = str_group +"+"+ tmp_str; else str_group = str_group +"+NA";
				
				tmp_str = getTagText(root_el, "medical_group_city");
				if (tmp_str != "") str_group = str_group +"+"+ tmp_str; else str_group = str_group +"+NA";
				
				Logger.debug("XDP_getUser", "XDP_getUser<--ReadReplyXML str_group = "+ str_group);
				MainActivity.appDataManager.setMedicalGroup(str_group);
				
				tmp_str = getTagText(root_el, "department");
				if (tmp_str != "")
					MainActivity.appDataManager.setDept(tmp_str);
				
				tmp_str = getTagText(root_el, "title");
				if (tmp_str != "") 
					MainActivity.appDataManager.setTitle(tmp_str);        		
				
				tmp_str = getTagText(root_el, "phone");
				if (tmp_str != "") 
					MainActivity.appDataManager.setPhone(tmp_str);
				
				tmp_str = getTagText(root_el, "authorization");
				if (tmp_str != "") 
					MainActivity.appDataManager.setExtra(tmp_str);						
				
				XPathFactory factory = XPathFactory.newInstance();
				XPath xPath = factory.newXPath();

   				// The path is absolute, so records are collected from the whole document, not only
   				// from root_el.
   				String xpathString = "/boca/result/events/record";
				
				//Read the nodeList from XML document
				NodeList nl = (NodeList)xPath.compile(xpathString).evaluate(doc, XPathConstants.NODESET);
   
				// the outer loop counter is reused for the records
				for (idxDocRoot = 0; idxDocRoot  < nl.getLength(); idxDocRoot ++)
				{
 					Node curNode = nl.item(idxDocRoot);
					// getTextContent joins all text below the record. Each key is stored at its
					// position in the node list, so the third record goes to index 2.
					recordKey = curNode.getTextContent();
 					if (recordKey != "") {
		        		//store to local appRecord; 
						MainActivity.appDataManager.setRecordKey(idxDocRoot, recordKey);
					}	// end of recordKey != ""
				}   // end of for loop of record handling					
   				
  			}		// end of loginStatus.equalsIgnoreCase(BOCA_WEB_REPLY_SUCCEED)
		}	// end of for loop of XML records

		
	// The no-response string comes back only when the document has no boca element.
	return loginStatus;
	}
	
	// -----------------------------------------------
	//  helper methods
	private static String getTagText(Element parent_el, String tagName) {
		// Searches all descendants and keeps the first match in document order; with no match,
		// item(0) is null and the result is "".
		NodeList nl = parent_el.getElementsByTagName(tagName);
		Element el = (Element)nl.item(0);
		return (getNodeText(el));
	}
	
	/**
	 * Returns only the first direct text child, so <title>Dr<b>X</b></title> gives "Dr". CDATA and
	 * element children are skipped, and a node without a text child gives "".
	 */
	private final static String getNodeText(Node node) { 
		if (node == null || !node.hasChildNodes()) {
			return "";
		}
 		for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
			if (kid.getNodeType() == Node.TEXT_NODE) {
 				return kid.getNodeValue();
 			}	
		}
 		return "";
	}   

}
