/*
 * Holds one variation of a product: its own customer product ID, title, stock settings and price,
 * with plain accessors and no validation.
 */
package com.draberen.doreen.entity;

public class ItemProductVariation {
	
	private String customerProductID;
	private String variationTitle;
	/**
	 * manageStock and stockLevel are independent fields; nothing here ties the level to the flag.
	 */
	private boolean manageStock;
	private int stockLevel;
	/**
	 * A boxed Double, so null means no price was set, and unboxing it into a primitive double
	 * throws in that case.
	 */
	private Double inclusivePrice;
	
	public String getCustomerProductID() {
		return customerProductID;
	}
	
	public void setCustomerProductID(String customerProductID) {
		this.customerProductID = customerProductID;
	}
	
	public String getVariationTitle() {
		return variationTitle;
	}
	
	public void setVariationTitle(String variationTitle) {
		this.variationTitle = variationTitle;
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
	
	public Double getInclusivePrice() {
		return inclusivePrice;
	}
	
	public void setInclusivePrice(Double inclusivePrice) {
		this.inclusivePrice = inclusivePrice;
	}
}
