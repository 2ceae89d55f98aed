/*
 * Holds one selectable value of a section filter, keyed by the same section ID and filter ID pair
 * that ItemSectionFilter carries, with a sequence for ordering.
 */
package com.draberen.doreen.entity;

public class ItemSectionFilterOption {
	private Integer filterID;
	private String sectionID;
	/**
	 * A boxed Integer, so sorting options by sequence needs a null check for unset values.
	 */
	private Integer sequence;
	private String filterValue;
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
	public Integer getSequence() {
		return sequence;
	}
	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}
	public String getFilterValue() {
		return filterValue;
	}
	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}
}
