/*
 * Downloads an RSS document from a URL, parses it with the standard DOM parser and turns each item
 * element into an ItemRSSPost holding title, link, publication date, description and a thumbnail
 * URL. Every error is swallowed, so the caller always gets a list back, either empty or holding
 * the items read before the failure.
 */
package com.draberen.doreen.data;

import com.draberen.doreen.entity.ItemRSSPost;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RSSReader {
	
	/**
	 * Blocks the calling thread on the network read. If any required child is missing, the outer
	 * catch ends the loop and the posts parsed so far are returned.
	 */
	public ArrayList<ItemRSSPost> getRSSList(String RSSFeedURL){
		ArrayList<ItemRSSPost> rssList = new ArrayList<ItemRSSPost>();
		try{
			//Get DOM Element...
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns off external entity loading where the parser supports it; a parser that
			// rejects these features still parses, with its own defaults.
			try{
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException pce){
				// not every parser supports these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			URL url = new URL(RSSFeedURL);
			Document doc = db.parse(url.openStream());
			// Matches item elements at any depth, in document order.
			NodeList nodes = doc.getElementsByTagName("item");
			for(int i=0; i<nodes.getLength(); i++){
				Element el = (Element)nodes.item(i);
					
				ItemRSSPost rss = new ItemRSSPost();
					
				rss.setImageURL("");
				
				// Each lookup takes the first matching child; item(0) is null when the tag is
				// absent, and the resulting NullPointerException is caught by the outer handler.
				rss.setTitle(el.getElementsByTagName("title").item(0).getTextContent());
				rss.setLink(el.getElementsByTagName("link").item(0).getTextContent());
				rss.setPubDate(el.getElementsByTagName("pubDate").item(0).getTextContent());
				rss.setDescription(el.getElementsByTagName("description").item(0).getTextContent());
				rss.setImageURL("");
				try{
	                // The factory is not namespace aware by default, so this matches the literal
	                // qualified name including the "media:" prefix.
	                NodeList images = el.getElementsByTagName("media:thumbnail");
	                
	                if(images != null) {
	                	// Takes the last thumbnail; with none, item(-1) returns null and the image
	                	// URL stays empty.
	                	Node ndTargetImage = images.item(images.getLength() - 1);
	                	if(ndTargetImage != null) {
			
		                	Element elImage = (Element)ndTargetImage;
		                	String imageURL = elImage.getAttribute("url");
		                	rss.setImageURL(imageURL);
	                	}
	                }
    			}catch(Exception e){
    				
    			}

				rssList.add(rss);
			}
        }catch(Exception ex){
        	
        }
		return rssList;
	}

}
