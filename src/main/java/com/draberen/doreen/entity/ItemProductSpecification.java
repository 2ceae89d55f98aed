package com.draberen.doreen.entity;

/**
 * A named specification of a product, such as "Colour" with the value "Red".
 */
public class ItemProductSpecification {

	/**
	 * Both name and value are required in the product document; one missing fails the whole
	 * product.
	 */
	private String specName;
	private String specValue;

	public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	public String getSpecValue() {
		return specValue;
	}

	public void setSpecValue(String specValue) {
		this.specValue = specValue;
	}
}
