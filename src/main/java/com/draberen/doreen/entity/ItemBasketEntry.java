/*
 * Holds one basket line as read from the local database for the order check. checkBasketContent
 * sends only its product ID, variation ID and quantity to the server.
 */
package com.draberen.doreen.entity;

/**
 * One basket line: a product, or one variation of it (variationID "" for the base item), with its
 * quantity.
 */
public class ItemBasketEntry {

	/**
	 * The section whose basket holds this line; basketGetList is queried per section.
	 */
	private String sectionID;
	private String productID;
	private String productName;
	private String categoryID;
	private String variationID;
	private String variationName;
	/**
	 * Sent unchanged as the line's quantity when the basket is checked.
	 */
	private int quantity;
	private double itemPrice;

	public String getSectionID() {
		return sectionID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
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

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getVariationID() {
		return variationID;
	}

	public void setVariationID(String variationID) {
		this.variationID = variationID;
	}

	public void setVariationName(String variationName) {
		this.variationName = variationName;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setItemPrice(double itemPrice) {
		this.itemPrice = itemPrice;
	}
}
