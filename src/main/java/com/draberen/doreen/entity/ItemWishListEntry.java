/*
 * Holds one favourite as stored in the local database. WishListActivity shows its product name and
 * uses its category and product IDs to open the product. It passes the entry back to the database
 * to remove it.
 */
package com.draberen.doreen.entity;

/**
 * A product saved to a section's wish list (favourites).
 */
public class ItemWishListEntry {

	private String sectionID;
	private String categoryID;
	private String productID;
	private String productName;

	public String getSectionID() {
		return sectionID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
}
