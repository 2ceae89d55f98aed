/*
 * Holds one item of content: its data, meta string, type code, order and font style ID. Two kinds
 * of values are derived from the meta string. Image dimensions are read from a WIDTHxHEIGHT form,
 * and a video ID is taken from a URL query.
 */
package com.draberen.doreen.entity;

public class ItemContentItem
{
	private String contentID;
	private int sequence;
	private String contentData;
	private String contentMeta;
	private int contentTypeID;
	private String fontStyleID;

	public String getFontStyleID() {
		return fontStyleID;
	}
	
	public void setFontStyleID(String fontStyleID) {
		this.fontStyleID = fontStyleID;
	}

	public String getContentID(){
		return this.contentID;
	}
	
	public void setContentID(String value){
		this.contentID = value;
	}
	
	public int getSequence(){
		return this.sequence;
	}
	
	public void setSequence(int value){
		this.sequence = value;
	}
	
	public String getContentData(){
		return this.contentData;
	}
	
	public void setContentData(String value){
		this.contentData = value;
	}
	
	public String getContentMeta(){
		return this.contentMeta;
	}
	public void setContentMeta(String value){
		this.contentMeta = value;
	}
	
	public int getContentTypeID(){
		return this.contentTypeID;
	}
	public void setContentTypeID(int value){
		this.contentTypeID = value;
	}
	
	/**
	 * Splits contentMeta on "x"; "640x480" gives 640. Any other number of parts returns 1, so
	 * "640x" (trailing empty part dropped) also gives 1. A non-numeric part throws
	 * NumberFormatException, and a null contentMeta throws NullPointerException.
	 */
	public Integer getImageWidth(){
		String[] chunks = contentMeta.split("x");
		if(chunks.length != 2)
			return 1;
		else
			return Integer.parseInt(chunks[0]);
	}
	
	/**
	 * Same split as getImageWidth, taking the second part; "640x480" gives 480.
	 */
	public Integer getImageHeight(){
		String[] chunks = contentMeta.split("x");
		if(chunks.length != 2)
			return 1;
		else
			return Integer.parseInt(chunks[1]);
	}
	
	/**
	 * Keeps the text after the first "?v=" and cuts at the first "&"; "watch?v=abc&t=5" gives
	 * "abc". Without "?v=", contentMeta is returned unchanged.
	 */
	public String getYouTubeVideoID(){
		String videoID = this.contentMeta;
		if(videoID.contains("?v=")){
			videoID = videoID.substring(videoID.indexOf("?v=") + 3);
			if(videoID.contains("&")){
				videoID = videoID.substring(0,videoID.indexOf("&"));
			}
		}
		return videoID;
	}
}
