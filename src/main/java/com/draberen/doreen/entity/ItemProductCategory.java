/*
 * Holds one category entry of a product list, filled by ProductDataConnector.readList from an item
 * whose itemtype is "category". The list mixes these with ItemProduct objects, so callers tell the
 * two apart by type.
 */
package com.draberen.doreen.entity;

/**
 * A product category of a section. description is never null ("" when there is none).
 */
public class ItemProductCategory {

	private String categoryID;
	private String categoryName;
	private String description;
	private boolean customIcon;

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isCustomIcon() {
		return customIcon;
	}

	public void setCustomIcon(boolean customIcon) {
		this.customIcon = customIcon;
	}
}
