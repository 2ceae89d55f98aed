/*
 * Describes a text style by a font code, an RGB colour, a bold flag and a size code. It turns
 * those codes into Android values: a packed colour int, a Typeface and a float size.
 */
package com.draberen.doreen.entity;

import android.graphics.Color;
import android.graphics.Typeface;

public class ItemFontStyle {
	
	private String fontStyleID;
	private int fontID;
	private int red;
	private int green;
	private int blue;
	private boolean bold;
	private int sizeID;
	
	public String getFontStyleID() {
		return fontStyleID;
	}
	
	public void setFontStyleID(String fontStyleID) {
		this.fontStyleID = fontStyleID;
	}
	
	public int getFontID() {
		return fontID;
	}
	
	public void setFontID(int fontID) {
		this.fontID = fontID;
	}
	
	public int getRed() {
		return red;
	}
	
	public void setRed(int red) {
		this.red = red;
	}
	
	public int getGreen() {
		return green;
	}
	
	public void setGreen(int green) {
		this.green = green;
	}
	
	public int getBlue() {
		return blue;
	}
	
	public void setBlue(int blue) {
		this.blue = blue;
	}
	
	public boolean getBold() {
		return bold;
	}
	
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	
	public int getSizeID() {
		return sizeID;
	}
	
	public void setSizeID(int sizeID) {
		this.sizeID = sizeID;
	}
	
	/**
	 * Color.rgb returns an opaque packed colour; for example, 255, 0, 0 gives 0xFFFF0000.
	 */
	public int getColour(){
		return Color.rgb(this.red, this.green, this.blue);
	}
	
	public Typeface getTypeface(){
		Typeface baseTypeface = Typeface.DEFAULT;
		// Codes 1, 4, 5 and 6 give sans serif, 2 gives serif and 3 gives monospace; any other
		// code, including an unset 0, keeps the default face.
		switch(fontID){
			case 1:
			case 4:
			case 5:
			case 6:
				baseTypeface = Typeface.SANS_SERIF;
				break;
			case 2:
				baseTypeface = Typeface.SERIF;
				break;
			case 3:
				baseTypeface = Typeface.MONOSPACE;
				break;
		}

		// Bold becomes the style flag, so the same family comes back either bold or normal.
		return Typeface.create(baseTypeface, bold ? Typeface.BOLD : Typeface.NORMAL);
	}
	
	public float getFontSize(){
		float fontSize = 14.0f;
		// Size codes 1 to 5 map to 10, 12, 14, 16 and 18 in steps of two; any other code,
		// including 0, falls back to 14. The unit is left to the caller.
		switch(sizeID){
			case 1:
				fontSize = 10.0f;
				break;
			case 2:
				fontSize = 12.0f;
				break;
			case 3:
				fontSize = 14.0f;
				break;
			case 4:
				fontSize = 16.0f;
				break;
			case 5:
				fontSize = 18.0f;
				break;
		}
		
		return fontSize;
	}

}
