/*
 * Carries one content entry of a section: identifiers, title, summary, order, type code, custom
 * icon flag and background image and colour settings. Each is a plain field with a getter and
 * setter. Nothing is derived or validated here, so callers read and combine the values themselves.
 */
package com.draberen.doreen.entity;

public class ItemContent
{
	private String contentID;
	private String title;
	private String sectionID;
	/**
	 * Primitive int, so an entry never given an order reads as 0; nothing in this class sorts by
	 * it.
	 */
	private int sequence;
	private String summary;
	private boolean customIcon;
	private String contentMeta;
	/**
	 * Also an int, defaulting to 0 when unset; unlike ItemSection, no field here can be null
	 * except the strings.
	 */
	private int contentTypeID;
	/**
	 * Only a flag; bgImageAssetID is stored whatever this says, so callers check the flag before
	 * using the asset ID.
	 */
	private boolean bgImageEnabled;
	private String bgImageAssetID;
	/**
	 * The three background channels are separate ints with no range check. ItemFontStyle.getColour
	 * shows how such a triple becomes one packed Android colour.
	 */
	private int bgRed;
	private int bgGreen;
	private int bgBlue;
	
	public String getContentID(){
		return this.contentID;
	}
	public void setContentID(String value){
		this.contentID = value;
	}
	
	public String getTitle(){
		return this.title;
	}
	public void setTitle(String value){
		this.title = value;
	}
	
	public String getSectionID(){
		return this.sectionID;
	}
	public void setSectionID(String value){
		this.sectionID = value;
	}
	
	public int getSequence(){
		return this.sequence;
	}
	public void setSequence(int value){
		this.sequence = value;
	}
	
	/**
	 * Boolean accessors in this class use a get prefix, not is, so callers must use getCustomIcon
	 * and getBGImageEnabled.
	 */
	public boolean getCustomIcon(){
		return this.customIcon;
	}
	public void setCustomIcon(boolean value){
		this.customIcon = value;
	}
	
	public String getSummary(){
		return this.summary;
	}
	
	public void setSummary(String value){
		this.summary = value;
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
	
	public boolean getBGImageEnabled(){
		return this.bgImageEnabled;
	}
	public void setBGImageEnabled(boolean value){
		this.bgImageEnabled = value;
	}
	
	public String getBGImageAssetID(){
		return this.bgImageAssetID;
	}
	public void setBGImageAssetID(String value){
		this.bgImageAssetID = value;
	}
	
	public int getBGRed(){
		return this.bgRed;
	}
	public void setBGRed(int value){
		this.bgRed = value;
	}
	
	public int getBGGreen(){
		return this.bgGreen;
	}
	public void setBGGreen(int value){
		this.bgGreen = value;
	}
	
	public int getBGBlue(){
		return this.bgBlue;
	}
	public void setBGBlue(int value){
		this.bgBlue = value;
	}
}
