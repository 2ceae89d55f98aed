package com.draberen.doreen.rendering;

import android.content.Context;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemFontStyle;

import java.util.ArrayList;

/**
 	This class loads the font style list and holds it in a shared object for
 	repeated use. 
*/

public class RNFontManager {
	private static RNFontManager sharedManager = null;
	private ArrayList<ItemFontStyle> fontList;
	
	/**
	 * The list is loaded only once, on first call; later callers must call reloadFontList to see
	 * changes in the database.
	 */
	public static RNFontManager getManager(Context context) {
		synchronized (RNFontManager.class) {
			if (sharedManager == null) {
				sharedManager = new RNFontManager();
				sharedManager.reloadFontList(context);
			}
		}
		return sharedManager;
	}
	
	public void reloadFontList(Context context) {
		this.fontList = DBMainConnector.getManager(context).getFontList();
	}
	
	/**
	 * An unknown or null ID never returns null; it falls back to the default font.
	 */
	public ItemFontStyle getFont(String fontStyleID) {
		ItemFontStyle seekFont = null;
		
		for (ItemFontStyle font : this.fontList) {
			String compareFontStyleID = font.getFontStyleID();
			
			if (compareFontStyleID.equals(fontStyleID)) {
				seekFont = font;
				break;
			}
		}
		
		if (seekFont == null) {
			seekFont = createDefaultFont();
		}
		
		return seekFont;
	}
	
	/**
	 	This is a static method used when the CSS for a particular font style is required
	 	and no instance of this manager is available.
	 	
	 	It builds an inline CSS chunk for the font style, falling back to the default
	 	font when the style is not found in the list.
	*/
	
	public static String buildCSS(ArrayList<ItemFontStyle> fontList, String fontStyleID) {
		ItemFontStyle seekFont = null;
		
		for (ItemFontStyle font : fontList) {
			String compareFontStyleID = font.getFontStyleID();
			
			if (compareFontStyleID.equals(fontStyleID)) {
				seekFont = font;
				break;
			}
		}
		
		if (seekFont == null) {
			seekFont = createDefaultFont();
		}
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("font-weight:");
		sb.append(seekFont.getBold() ? "bold" : "normal");
		sb.append("; font-family:");
		
		switch (seekFont.getFontID()) {
		case	1:
			sb.append("Helvetica,Arial,Droid Sans");
			break;
			
		case	2:
			sb.append("Times New Roman,Droid Serif");
			break;
			
		case	3:
			sb.append("Courier,America Typewriter,Droid Sans Mono");
			break;
			
		case	4:
			sb.append("Trebuchet MS,Droid Sans");
			break;
			
		case	5:
			sb.append("Helvetica Neue,Droid Sans");
			break;
			
		case	6:
			sb.append("Arial Rounded MT Bold,Droid Sans");
			break;
			
		default:
			sb.append("Helvetica,Droid Sans");
			break;
		}
			
		// Size IDs 1 to 5 map to 7 to 15 points in steps of 2; any other ID keeps 11 points.
		Integer sizeInPoints = 11;
		
		switch (seekFont.getSizeID()) {
		case 1:
			sizeInPoints = 7;
			break;
			
		case 2:
			sizeInPoints = 9;
			break;
			
		case 3:
			sizeInPoints = 11;
			break;
			
		case 4:
			sizeInPoints = 13;
			break;
			
		case 5:
			sizeInPoints = 15;
			break;
		}
		
		sb.append("; font-size:" + sizeInPoints.toString() + "pt;");
		sb.append("color: rgb(" + Integer.toString(seekFont.getRed()) + "," + Integer.toString(seekFont.getGreen()) + "," + Integer.toString(seekFont.getBlue()) + ");");
		return sb.toString();
	}
	
	/**
	 * Black, not bold, font 1, size 3 (11 points), with an empty style ID.
	 */
	public static ItemFontStyle createDefaultFont() {
		ItemFontStyle font = new ItemFontStyle();
		font.setBlue(0);
		font.setBold(false);
		font.setFontID(1);
		font.setFontStyleID("");
		font.setGreen(0);
		font.setRed(0);
		font.setSizeID(3);
				
		return font;
	}
}
