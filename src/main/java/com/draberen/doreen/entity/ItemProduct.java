/*
 * Models a product: identifiers, name, description, section, category, external URL, price, image
 * count, stock and purchase flags, plus lists of specifications and variations. The lists start
 * empty and can be filled with the add methods or replaced whole through the setters. The getters
 * hand out the stored lists themselves, so changes a caller makes to them show up in the product.
 */
package com.draberen.doreen.entity;

import java.util.ArrayList;

public class ItemProduct {
	
	private String productID;
	private String customerProductID;
	private String productName;
	private String sectionID;
	private String description;
	private String externalURL;
	private boolean customIcon;
	private int imageCount;
	/**
	 * A boxed Double, so the price is null until set; unboxing a null into a double throws
	 * NullPointerException.
	 */
	private Double inclusivePrice;
	/**
	 * The purchase, stock management and stock level fields are set independently; no rule between
	 * them is enforced here.
	 */
	private boolean purchaseEnabled;
	private boolean manageStock;
	private int stockLevel;
	private String categoryID;
	
	/**
	 * Created eagerly so that addSpecification and addVariation work on a new product without a
	 * setter call first.
	 */
	private ArrayList<ItemProductSpecification> specifications = new ArrayList<ItemProductSpecification>();
	private ArrayList<ItemProductVariation> variations = new ArrayList<ItemProductVariation>();
	
	public String getCategoryID() {
		return categoryID;
	}
	
	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}
	
	public String getCustomerProductID() {
		return customerProductID;
	}
	
	public void setCustomerProductID(String customerProductID) {
		this.customerProductID = customerProductID;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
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
	
	public String getSectionID() {
		return sectionID;
	}
	
	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}
	
	public String getExternalURL() {
		return externalURL;
	}
	
	public void setExternalURL(String externalURL) {
		this.externalURL = externalURL;
	}
	
	public boolean isCustomIcon() {
		return customIcon;
	}
	
	public void setCustomIcon(boolean customIcon) {
		this.customIcon = customIcon;
	}
	
	public int getImageCount() {
		return imageCount;
	}
	
	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}
	
	public Double getInclusivePrice() {
		return inclusivePrice;
	}
	
	public void setInclusivePrice(Double inclusivePrice) {
		this.inclusivePrice = inclusivePrice;
	}
	
	public boolean isPurchaseEnabled() {
		return purchaseEnabled;
	}
	
	public void setPurchaseEnabled(boolean purchaseEnabled) {
		this.purchaseEnabled = purchaseEnabled;
	}
	
	public boolean isManageStock() {
		return manageStock;
	}
	
	public void setManageStock(boolean manageStock) {
		this.manageStock = manageStock;
	}
	
	public int getStockLevel() {
		return stockLevel;
	}
	
	public void setStockLevel(int stockLevel) {
		this.stockLevel = stockLevel;
	}

	public ArrayList<ItemProductSpecification> getSpecifications() {
		return specifications;
	}
	
	/**
	 * Stores the given list reference without copying, so the caller's list becomes the product's
	 * list; passing null makes later add calls throw.
	 */
	public void setSpecifications(ArrayList<ItemProductSpecification> specifications) {
		this.specifications = specifications;
	}
	
	public ArrayList<ItemProductVariation> getVariations() {
		return variations;
	}
	
	public void setVariations(ArrayList<ItemProductVariation> variations) {
		this.variations = variations;
	}
	
	/**
	 * Appends in call order and allows duplicates.
	 */
	public void addSpecification(ItemProductSpecification spec){
		this.specifications.add(spec);
	}
	
	public void addVariation(ItemProductVariation variation){
		this.variations.add(variation);
	}
}
