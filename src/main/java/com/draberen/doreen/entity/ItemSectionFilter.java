/*
 * Holds one filter of a section, keyed by section ID and numeric filter ID, with its name and the
 * value currently selected for it.
 */
package com.draberen.doreen.entity;

public class ItemSectionFilter {
	private String sectionID;
	/**
	 * A boxed Integer, null until set; compare IDs with equals, because == on Integer objects
	 * compares identity outside the small cached range.
	 */
	private Integer filterID;
	private String filterName;
	private String selectedValue;
	public String getSectionID() {
		return sectionID;
	}
	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}	
	public Integer getFilterID() {
		return filterID;
	}
	public void setFilterID(Integer filterID) {
		this.filterID = filterID;
	}
	public String getFilterName() {
		return filterName;
	}
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}
	public String getSelectedValue() {
		return selectedValue;
	}
	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}
}
