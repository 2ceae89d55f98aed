package com.draberen.doreen.rendering;

import android.content.Context;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemContentItem;
import com.draberen.doreen.entity.ItemFontStyle;
import com.draberen.doreen.utility.FreecomSettings;

import java.util.ArrayList;

/**
 	This class renders the content items of a page as HTML.
*/

public class RNPageRenderer {

	
	public String renderContent(Context context, String contentID) {
		// The list is fetched once and passed to the static buildCSS, so there is no database read
		// per item. A style ID missing from the list falls back to the default font, giving
		// "font-weight:normal; font-family:Helvetica,Arial,Droid Sans; font-size:11pt;color:
		// rgb(0,0,0);".
		ArrayList<ItemFontStyle> fontList = DBMainConnector.getManager(context).getFontList();
		String fontStyle = "";
		StringBuffer sb = new StringBuffer();
		
		sb.append("<html>\n");
		sb.append("<head><style type=\"text/css\">\n");
		sb.append("body { padding: 0px; margin: 0px; background-color: transparent; }\n");
		sb.append(".item { margin-bottom: 15px; padding: 5px; }\n");
		sb.append(".itemnp { margin-bottom: 15px; }\n");
		sb.append(".itemnp img { max-width: 100%; }\n");
		sb.append("a,a:visited { color: #000000; text-decoration: none; }\n");
		sb.append("img { border: none; }\n");
		sb.append(".fn { float: left; clear: left; width: 90px; text-align: right; margin-right: 5px; }\n");
		sb.append(".fv { float: left; clear: right; width: 205px; text-align: left; }\n");
		sb.append(".clr { clear: both; height: 10px; }\n");
		sb.append(".vid { float: left; clear: left; width: 140px; height: 105px; }\n");
		sb.append(".vidl { float: left; clear: right; margin-left: 5px; width: 160px; height: 105px; display: table-cell; vertical-align: middle; }\n");
		sb.append(".vdtbl { margin: 0px; padding: 0px; }\n");
		sb.append(".vdtblcl1 { width: 140px; }\n");
		sb.append(".vdtblcl2 { width: 140px; height: 105px; }\n");
		sb.append(".qrscan { background-color: White; color: Black; text-align: center; margin: 20px; padding-top: 10px; padding-bottom: 10px; font-family: Arial, Helvetica; font-weight: bold; font-size: 9pt; display: block; border: 1px solid #000000; border-radius: 9px; }");
		sb.append("</style></head>\n");
		sb.append("<body>\n");

		/**	
			Load the content items from the database by content ID and render
			each one according to its content type
		*/
		
		DBMainConnector connector = DBMainConnector.getManager(context);
		
		ArrayList<ItemContentItem> contentItemList = connector.getContentItemList(contentID);
				
		for (int index = 0; index < contentItemList.size(); index++) {
			ItemContentItem contentItem = contentItemList.get(index);
			
			// buildCSS output ends with ";", so it can follow "text-align: center;" in the same
			// style attribute.
			fontStyle = RNFontManager.buildCSS(fontList, contentItem.getFontStyleID());
			Integer itemIndex = contentItem.getSequence();
			
			switch (contentItem.getContentTypeID()) {
			case 1:
				// Content data is appended as-is, so any markup it holds is rendered as HTML.
				sb.append("<div class=\"item\" style=\"text-align: center;" + fontStyle + "\">" + contentItem.getContentData() + "</div>");
				break;
				
			case 2:
				sb.append("<div class=\"item\" style=\"text-align: left;" + fontStyle + "\">" + contentItem.getContentData() + "</div>");
				break;
				
			case 3:
				// Image blocks take no font style, and their link wraps the whole image.
				sb.append("<div class=\"itemnp\" style=\"text-align: center;\">");
				sb.append("<a href=\"internal://" + itemIndex.toString() + "\">");
				sb.append(renderImageCell(contentItem));
				sb.append("</a></div>");
				break;
				
			case 4:
			// These three type IDs share the same centred text-link markup.
			case 6:
			case 12:
				sb.append("<div class=\"item\" style=\"text-align: center;\">");
				sb.append("<a href=\"internal://" + itemIndex.toString() + "\" style=\"" + fontStyle + "\">");
				sb.append(contentItem.getContentData());
				sb.append("</a></div>");
				break;
							
			case 5:
				sb.append("<div class=\"item\">");
				sb.append(renderVideoCell(contentItem, fontStyle));
				sb.append("</div>");
				break;
				
			case 7:
			case 8:
			case 9:
				// Key-value pair: data on the left, meta on the right
				
				sb.append("<div class=\"item\">");
				// .fn is a 90px right-aligned column and .fv a 205px left-aligned one. Both link
				// to the same sequence, and the trailing .clr div clears the floats before the
				// next item.
				sb.append("<div class=\"fn\">");					
				sb.append("<a href=\"internal://" + itemIndex.toString() + "\" style=\"" + fontStyle + "\">");
				sb.append(contentItem.getContentData());
				sb.append("</a>");
				sb.append("</div>");
				sb.append("<div class=\"fv\">");					
				sb.append("<a href=\"internal://" + itemIndex.toString() + "\" style=\"" + fontStyle + "\">");
				sb.append(contentItem.getContentMeta());
				sb.append("</a>");
				sb.append("</div>");
				sb.append("</div>\n");
				sb.append("<div class=\"clr\"></div>\n");
				break;
											
			case 10:
				sb.append("<div class=\"item\" style=\"text-align: center;\">");
				// The qrscan class draws the link as a bordered box. The inline fontStyle
				// overrides the font settings from that class because inline styles take
				// precedence.
				sb.append("<a href=\"internal://" + itemIndex.toString() + "\" class=\"qrscan\" style=\"" + fontStyle + "\">");
				sb.append(contentItem.getContentData());
				sb.append("</a></div>");
				break;
					
			case 11:
				sb.append("<div class=\"item\" style=\"text-align: center;\">");
				sb.append("<a href=\"internal://" + itemIndex.toString() + "\" class=\"qrscan\" style=\"" + fontStyle + "\">");
				sb.append(contentItem.getContentData());
				sb.append("</a></div>");
				break;
				
				
			// A type ID not listed here adds nothing to the page.
			default:
			}
		}
		
		return sb.toString();
	}
	
	private String renderImageCell(ItemContentItem contentItem) {
		contentItem.getImageWidth().intValue();
		contentItem.getImageHeight().intValue();
		
		// The rule ".itemnp img { max-width: 100% }" keeps the image within the page width.
		String html = "<img src=\"" + FreecomSettings.imageURLNoDim(contentItem.getContentData()) + "\"";
						
		html = html + " />";
		
		return html;
	}
	
	private String renderVideoCell(ItemContentItem contentItem, String fontStyle) {
		String vidID = contentItem.getYouTubeVideoID();
		String sequence = new Integer(contentItem.getSequence()).toString();
		
		String imageURL = "http://img.youtube.com/vi/" + vidID + "/1.jpg";
		
		StringBuffer sb = new StringBuffer();
		
		// This is a one-row table: a 140px thumbnail cell and a caption cell, both linking to the
		// same internal sequence.
		sb.append("<table class=\"vdtbl\">\n");
		sb.append("<tr><td class=\"vdtblcl1\">");
		sb.append("<a href=\"internal://" + sequence + "\"><img src=\"" + imageURL + "\"></a>");
		sb.append("</td>");
		sb.append("<td class=\"vdtblcl2\"><a href=\"internal://" + sequence + "\" style=\"" + fontStyle + "\">" + contentItem.getContentData() + "</td></tr>\n");
		sb.append("</table>");
		
		return sb.toString();
	}
}
