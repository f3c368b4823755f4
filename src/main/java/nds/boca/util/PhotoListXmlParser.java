/*
 * Parses a photo list reply stream into one string. savePhotoReply reads the whole stream, joins
 * its lines, removes every '&' and writes the result to DOM_parser_instream.xml. parsePhotoList
 * then parses that file and, for each root element named by the BOCA_WEB_REPLY_NODE_ROOT_BOCAP
 * string, appends type&msg&counts. It follows that with '&' and every /boca/result/id value, each
 * followed by '+'. For example, type "photo", msg "Succeed", counts "2" and ids 7 and 9 give
 * "photo&Succeed&2&7+9+".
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

public class PhotoListXmlParser 
{
		/**
		 * inputStream is read to its end by savePhotoReply, so the caller cannot read it again
		 * afterwards.
		 */
		public static String parsePhotoList(Context context,InputStream inputStream) throws IOException,
		ParserConfigurationException, XPathExpressionException, SAXException
		{
			String str_BOCA_WEB_REPLY_NODE_ROOT_BOCAP = context.getResources().getString(R.string.BOCA_WEB_REPLY_NODE_ROOT_BOCAP);
			
			 StringBuilder sb = new StringBuilder();
			 String str_type = "";
			 String str_msg = "";
			 String str_counts = "";
			
			 savePhotoReply(context,inputStream);//write the reply stream to file
			 
			 // Create a new DocumentBuilderFactory
			 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			 // Use the factory to create a DocumentBuilder
			 DocumentBuilder builder = factory.newDocumentBuilder();
		
			 // Use the DocumentBuilder to parse the file and return the contents in a Document
			 Document document = builder.parse(context.getFileStreamPath("DOM_parser_instream.xml"));
			 
			 // The root tag name comes from a string resource. If no element has that name, the
			 // loop does not run and "" is returned.
			 NodeList nodeList = document.getElementsByTagName(str_BOCA_WEB_REPLY_NODE_ROOT_BOCAP);
			 Logger.debug("XDP_GPhotoL","XDP_GPhotoL<--nodeList.getLength()=" + nodeList.getLength());
			 for (int i = 0; i < nodeList.getLength(); i++)
			 {
				 Element element = (Element) nodeList.item(i);
				 str_type = getChildText(element,"type");
				 str_msg = getChildText(element,"msg");
				 str_counts = getChildText(element,"counts");
				 sb.append(str_type+"&"+str_msg+"&"+str_counts);
				 Logger.debug("XDP_GPhotoL","XDP_GPhotoL<--getPatientList sb= " + sb);
				 
				 XPath xpath = XPathFactory.newInstance().newXPath();
			     // The id list comes from an absolute path, so it is the same whichever root
			     // element is being read.
			     nodeList = (NodeList)xpath.compile(
			        		//Match some elements
				     "/boca/result/id").evaluate(document, XPathConstants.NODESET); 
				 Logger.debug("XDP_GPhotoL","XDP_GPhotoL<----"+" nodeList.getLength()="+nodeList.getLength());
				 
				 StringBuilder sb_photo_list = new StringBuilder();
				 // the id loop shares i and nodeList with the boca node loop
				 for (i = 0; i < nodeList.getLength(); i++)
				 {
						// getTextContent joins all descendant text of the id node, unlike
						// getNodeText, which keeps only the first text node.
						String photoId = nodeList.item(i).getTextContent();//Photo ID
						if(photoId != "")
						{	
							// Each id keeps a trailing '+', so ids 7 and 9 give "7+9+", and no ids
							// give an empty list after the '&'.
							sb_photo_list.append(photoId + "+");
						}
				}
				Logger.debug("XDP_GPhotoL","XDP_GPhotoL<----" + "photo list id="+ sb_photo_list.toString());	
				xpath.reset();
				sb.append("&" + sb_photo_list);
			}//end of for for boca node
			return sb.toString();	
	}//end of parsePhotoList
	
	
	private static String getChildText(Element element,String tagName)
    {
		 return getNodeText(element.getElementsByTagName(tagName).item(0));
    }
    private final static String getNodeText(Node node)
    {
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
    
    private static String savePhotoReply(Context context,InputStream inStream) 
    {
    	BufferedReader responseReader = new BufferedReader(new InputStreamReader(inStream));
    	
		String read = null;
		StringBuilder sb = new StringBuilder();
		try 
		{
			// readLine drops line breaks, so the saved XML is one line. An IOException stops the
			// reading, and the text read so far is kept.
			while((read = responseReader.readLine()) != null)
			{
			    sb.append(read);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}//delete "&"
		
		String inStreamStr = sb.toString().replaceAll("&", "");
		Logger.debug("XDP_GPhotoL","XDP<-----showInputStream inStream=(" + inStreamStr +")");
		String str_fileName = "DOM_parser_instream.xml";
		context.getFileStreamPath(str_fileName);
		//write the reply to a file for the DOM parser
		try 
		{
			// MODE_PRIVATE replaces the previous file. A failed write is only logged, and parsing
			// then reads whatever file is already there.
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
	
}//end of class
