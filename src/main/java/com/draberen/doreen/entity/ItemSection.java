/*
 * Describes an app section: ID, name, type code, order, content string, custom icon and menu
 * flags, background image and colour, a cell asset, and three font style IDs. It only stores
 * values. The font style IDs have the same string form as ItemFontStyle's fontStyleID, and nothing
 * here resolves them.
 */
package com.draberen.doreen.entity;

public class ItemSection {
	
	private String sectionID;
	private String sectionName;
	/**
	 * Type code, order and colour channels are boxed Integers, so they stay null until set and
	 * unboxing them throws; ItemContent keeps the same kinds of values as primitives that default
	 * to 0.
	 */
	private Integer sectionTypeID;
	private Integer sequence;
	private String content;
	private boolean customIcon;
	/**
	 * Only a flag; the asset ID is kept whatever its value.
	 */
	private boolean bgImageEnabled;
	private String bgImageAssetID;
	private Integer bgRed;
	private Integer bgGreen;
	private Integer bgBlue;
	private String cellAssetID;
	/**
	 * Three separate slots rather than a list, so any unused slot just stays null.
	 */
	private String fontStyleID1;
	private String fontStyleID2;
	private String fontStyleID3;
	/**
	 * A primitive boolean, so the menu is off until set.
	 */
	private boolean menuEnabled;
	
	public Integer getSequence() {
		return sequence;
	}
	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}
	public boolean isMenuEnabled() {
		return menuEnabled;
	}
	public void setMenuEnabled(boolean menuEnabled) {
		this.menuEnabled = menuEnabled;
	}
	public Integer getSectionTypeID() {
		return sectionTypeID;
	}
	public void setSectionTypeID(Integer sectionTypeID) {
		this.sectionTypeID = sectionTypeID;
	}
	public String getSectionName() {
		return sectionName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public String getSectionID() {
		return sectionID;
	}
	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isCustomIcon() {
		return customIcon;
	}
	public void setCustomIcon(boolean customIcon) {
		this.customIcon = customIcon;
	}
	public boolean isBgImageEnabled() {
		return bgImageEnabled;
	}
	public void setBgImageEnabled(boolean bgImageEnabled) {
		this.bgImageEnabled = bgImageEnabled;
	}
	public String getBgImageAssetID() {
		return bgImageAssetID;
	}
	public void setBgImageAssetID(String bgImageAssetID) {
		this.bgImageAssetID = bgImageAssetID;
	}
	public Integer getBgRed() {
		return bgRed;
	}
	public void setBgRed(Integer bgRed) {
		this.bgRed = bgRed;
	}
	public Integer getBgGreen() {
		return bgGreen;
	}
	public void setBgGreen(Integer bgGreen) {
		this.bgGreen = bgGreen;
	}
	public Integer getBgBlue() {
		return bgBlue;
	}
	public void setBgBlue(Integer bgBlue) {
		this.bgBlue = bgBlue;
	}
	public String getCellAssetID() {
		return cellAssetID;
	}
	public void setCellAssetID(String cellAssetID) {
		this.cellAssetID = cellAssetID;
	}
	public String getFontStyleID1() {
		return fontStyleID1;
	}
	public void setFontStyleID1(String fontStyleID1) {
		this.fontStyleID1 = fontStyleID1;
	}
	public String getFontStyleID2() {
		return fontStyleID2;
	}
	public void setFontStyleID2(String fontStyleID2) {
		this.fontStyleID2 = fontStyleID2;
	}
	public String getFontStyleID3() {
		return fontStyleID3;
	}
	public void setFontStyleID3(String fontStyleID3) {
		this.fontStyleID3 = fontStyleID3;
	}
}
