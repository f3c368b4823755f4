/*
 * Turns a patient search reply into local patient records. parseSearchReply first deletes all
 * PatientRecord rows, then writes the reply with every '&' removed to is_patient_search.xml. It
 * parses that file with DOM and builds a "request&msg&counts" group from each boca element. When
 * msg is "Succeed" and exactly one patient matched, fields are taken from under the boca element.
 * When more than one matched, they come from each /boca/result/record, stored by card_id.
 * getChildText and getNodeText return the first text node of the first matching descendant, or ""
 * when there is none.
 */
package nds.boca.util;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PatientSearchXmlParser 
{

	/**
	 * The returned groups are appended with no separator between them. For example, request
	 * "find", msg "Succeed" and counts "2" give "find&Succeed&2".
	 */
	public static String parseSearchReply(Context context, StringBuilder patientSearchReply) throws IOException,
	ParserConfigurationException, XPathExpressionException, SAXException
	 {
		 StringBuilder sb_reply = new StringBuilder();
		 String str_request = "";
		 String str_msg = "";
		 String str_counts = "";
		 //delete all drafts firstly
		 PatientRecord.deleteAllRows();	 
		 
		 // The DOM parser reads from the file, so the file must be written before builder.parse
		 // runs.
		 saveSearchReply(context,patientSearchReply);//write the reply to file
		 // Create a new DocumentBuilderFactory
		 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		 // Use the factory to create a DocumentBuilder
		 DocumentBuilder builder = factory.newDocumentBuilder();
	
		 // Use the DocumentBuilder to parse the file and return the contents in a Document
		 Document document = builder.parse(context.getFileStreamPath("is_patient_search.xml"));
		 
		 NodeList nodeList = document.getElementsByTagName("boca");
		 for (int i = 0; i < nodeList.getLength(); i++)
		 {
			 Element element = (Element) nodeList.item(i);
			 str_request = getChildText(element,"request");
			 str_msg = getChildText(element,"msg");
			 str_counts = getChildText(element,"counts");
			 sb_reply.append(str_request+"&"+str_msg+"&"+str_counts);
			 Logger.debug("XDP_gPS","XDP_gPS<--ReadReplyXML sb_reply= " + sb_reply);	
			 // Integer.parseInt throws NumberFormatException when counts is missing (getChildText
			 // gives "") or is not a number. The exception propagates to the caller after the rows
			 // have already been deleted.
			 int nr_matched = Integer.parseInt(str_counts);
			 Logger.debug("XDP_gPS","XDP_gPS<--ReadReplyXML nr_matched= " + nr_matched);	
			 if(str_msg.contentEquals("Succeed") && nr_matched==1)
			 {
				 // In the single-match case, getElementsByTagName searches all descendants of the
				 // boca element, and the name tags are "lastname" and "firstname". The multi-match
				 // case reads "last_name" and "first_name" from each record.
				 String str_cardId = getChildText(element,"card_id");
				 Logger.debug("XDP_gPS","XDP_gPS<--ReadReplyXML str_cardId= " + str_cardId);
				 PatientRecord.upsertPatientField(context, str_cardId, "Patient_id", getChildText(element,"patient_id"));
				 PatientRecord.upsertPatientField(context, str_cardId, "Lastname", getChildText(element,"lastname"));
				 PatientRecord.upsertPatientField(context, str_cardId, "Firstname", getChildText(element,"firstname"));
				 PatientRecord.upsertPatientField(context, str_cardId, "Time", getChildText(element,"time"));
				 
			 }		
			 else if(str_msg.contentEquals("Succeed") && nr_matched > 1)
			 {
				// The path starts at the document root, so it selects records under every
				// boca/result, not only under the current element.
				XPath xpath = XPathFactory.newInstance().newXPath();
		        NodeList recordList = (NodeList)xpath.compile(
		        		//Match some elements
					     "/boca/result/record").evaluate(document, XPathConstants.NODESET);
				 // the record loop shares i with the boca node loop
				 for (i = 0; i < recordList.getLength(); i++)
				 {
					Element element1 = (Element) recordList.item(i);
					String str_cardId = getChildText(element1,"card_id");
					PatientRecord.upsertPatientField(context, str_cardId, "Patient_id", getChildText(element1,"patient_id"));
					PatientRecord.upsertPatientField(context, str_cardId, "Lastname", getChildText(element1,"last_name"));
			    	PatientRecord.upsertPatientField(context, str_cardId, "Firstname", getChildText(element1,"first_name"));
			    	PatientRecord.upsertPatientField(context, str_cardId, "Time", getChildText(element1,"time"));
				 }		
				 xpath.reset();
			 }
		 }//end of for for boca node
		 return sb_reply.toString();	
	}//end of parseSearchReply
	
	
	private static String getChildText(Element element,String tagName)
    {
		 // getElementsByTagName searches all descendants in document order, so item(0) is the
		 // first match at any depth. When there is no match, item(0) is null, which getNodeText
		 // turns into "".
		 return getNodeText(element.getElementsByTagName(tagName).item(0));
    }
    private final static String getNodeText(Node node)
    {
    	// "" is returned for a null node, a node with no children, or a node whose children
    	// include no TEXT_NODE, such as one holding only a CDATA section or elements.
    	String reply = "";
    	if(node != null && node.hasChildNodes())
    	{
            // text can be stored in more than one TEXT_node, so the list is searched for the first one
            for(Node textElement = node.getFirstChild(); textElement != null; textElement = textElement.getNextSibling())
            {
                if(textElement.getNodeType() == Node.TEXT_NODE)
                {
                	reply = textElement.getNodeValue();
                    break;
                }
            }//end of for
        }
    	return reply;
    }//end of getNodeText
    
     /**
      * Every '&' in the reply is removed before writing, including those that begin entity
      * references. The method returns the same stripped text that it writes.
      */
     private static String saveSearchReply(Context context,StringBuilder patientSearchReply) 
    {
    	String inStreamStr = patientSearchReply.toString().replaceAll("&", "");
		Logger.debug("XDP_gPS","XDP_gPS<-----showInputStream inStream fn(is_patient_search.xml) = (" + inStreamStr +")");
		String str_fileName = "is_patient_search.xml";
		//write the reply to a file for the DOM parser
		try 
		{
			// MODE_PRIVATE replaces any earlier file. A failed write is only logged, and
			// builder.parse then reads whatever file is present, or throws if there is none.
			OutputStreamWriter os_writer = new OutputStreamWriter(context.openFileOutput(str_fileName, Context.MODE_PRIVATE));
			//write the string to the file
			os_writer.write(inStreamStr);
			os_writer.close();
		} 
		catch (IOException e) 
		{
			Logger.error("XDP_gPS","XDP_gPS<--Exception, File write failed: " + e.toString());
		} 	
		return inStreamStr;
    }


}//end of class PatientSearchXmlParser
