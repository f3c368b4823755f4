/*
 * Turns a patient-list XML reply into a status string and stores each listed patient's id, names
 * and time under that patient's card_id. The stream is read into one line, stripped of every '&'
 * and written to DOM_parser_instream.xml, the same private file that PatientDataXmlParser uses,
 * and is then parsed from that file. The tag names for root, request, msg and counts come from
 * string resources, while the record tags are fixed.
 */
package nds.boca.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import app.boca.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PatientListXmlParser {
	public static String parseReplyStream(Context context,InputStream inputStream) throws IOException,
	ParserConfigurationException, XPathExpressionException, SAXException
	{
		// The root tag name is read from resources, so nothing in this file fixes it.
		String str_BOCA_WEB_REPLY_NODE_ROOT_BOCAP = context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_ROOT_BOCAP);
		
		 StringBuilder sb_reply = new StringBuilder();
		 String str_request = "";
		 String str_msg = "";
		 String str_counts = "";
		 
		 // This runs first because the DOM is parsed from the file it writes.
		 saveReplyStream(context,inputStream);	
		 // Create a new DocumentBuilderFactory
		 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 // Use the factory to create a DocumentBuilder
		 DocumentBuilder builder = factory.newDocumentBuilder();
	
		 // Use the DocumentBuilder to parse the file and return the contents in a Document
		 Document document = builder.parse(context.getFileStreamPath("DOM_parser_instream.xml"));
		 
		 
		 NodeList nodeList = document.getElementsByTagName(str_BOCA_WEB_REPLY_NODE_ROOT_BOCAP);
		 int i;
		 // the record loop shares i, so the next boca node is read at index i + 1
		 for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex = i + 1)
		 {
			 Element element = (Element) nodeList.item(nodeIndex);
			 str_request = getChildText(element,context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_REQUEST));
			 str_msg = getChildText(element,context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_MSG));
			 str_counts = getChildText(element,context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_COUNTS));
			 // Example: request "list", msg "Succeed" and counts "2" append "list&Succeed&2"; text
			 // from any further boca element follows with no separator.
			 sb_reply.append(str_request+"&"+str_msg+"&"+str_counts);
			 
			 XPath xpath = XPathFactory.newInstance().newXPath();
			 // The path starts at the document root, so records come from every boca/result in the
			 // document, not only the current element.
			 NodeList recordList = (NodeList)xpath.compile(
					 //Match some elements
					 "/boca/result/record").evaluate(document, XPathConstants.NODESET);
			 for (i = 0; i < recordList.getLength(); i++)
			 {
				 Element element1 = (Element) recordList.item(i);
				 String str_cardId = getChildText(element1,"card_id");
				 // Each record is stored under its own card_id. The reply uses last_name and
				 // first_name where PatientDataXmlParser reads lastname and firstname.
				 PatientRecord.upsertPatientField(context, str_cardId, "Patient_id", getChildText(element1,"patient_id"));
				 PatientRecord.upsertPatientField(context, str_cardId, "Lastname", getChildText(element1,"last_name"));
				 PatientRecord.upsertPatientField(context, str_cardId, "Firstname", getChildText(element1,"first_name"));
				 PatientRecord.upsertPatientField(context, str_cardId, "Time", getChildText(element1,"time"));
			 }
			 xpath.reset();
		 }//end of for for boca node
		 return sb_reply.toString();	
	}//end of parseReplyStream
	
	
	/**
	 * Searches all descendants and takes the first match in document order; no match gives "".
	 */
	private static String getChildText(Element element,String tagName)
    {
		 return getNodeText(element.getElementsByTagName(tagName).item(0));
    }
    private final static String getNodeText(Node node)
    {
    	String text = "";
    	if(node != null && node.hasChildNodes())
    	{
            // text can be stored in more than one TEXT_node, so the list is searched for the first one
            for(Node textElement = node.getFirstChild(); textElement != null; textElement = textElement.getNextSibling())
            {
                // Only a TEXT_NODE counts, so a CDATA section is passed over; a null or childless
                // node leaves "".
                if(textElement.getNodeType() == Node.TEXT_NODE)
                {
                	text = textElement.getNodeValue();
                    break;
                }
            }//end of for
        }
    	return text;
    }//end of getNodeText

  
    private static String saveReplyStream(Context context,InputStream inStream) 
    {
    	// The lines are decoded with the platform default charset and joined without separators.
    	BufferedReader responseReader = new BufferedReader(new InputStreamReader(inStream));
    	
		String read = null;
		StringBuilder sb = new StringBuilder();
		try 
		{
			while((read = responseReader.readLine()) != null)
			{
			    sb.append(read);
			}
		} 
		catch (IOException e) 
		{
			// A read failure is only printed, and the partial text is still written.
			e.printStackTrace();
		}//delete "&"
		
		// With every '&' gone, no entity reference or bare ampersand reaches the parser.
		String inStreamStr = sb.toString().replaceAll("&", "");
		Logger.debug("XDP_gPL","XDP<-----showInputStream inStream=(" + inStreamStr +")");
		String str_fileName = "DOM_parser_instream.xml";
		context.getFileStreamPath(str_fileName);
		//write the reply to a file for the DOM parser
		try 
		{
			// MODE_PRIVATE replaces the earlier file. A failed write is only logged, which leaves
			// the parse to read what the file held before.
			OutputStreamWriter os_writer = new OutputStreamWriter(context.openFileOutput(str_fileName, Context.MODE_PRIVATE));
			//write the string to the file
			os_writer.write(inStreamStr);
			os_writer.close();
		} 
		catch (IOException e) 
		{
			Log.e("Exception", "File write failed: " + e.toString());
		} 	
		return inStreamStr;
    }
}
