/*
 * Holds an advertisement's identifier and target URL as plain strings, with a getter and setter
 * for each and no validation.
 */
package com.draberen.doreen.entity;

public class ItemAdvertisement {

	private String advertisementID;
	private String targetURL;
	
	public String getAdvertisementID() {
		return advertisementID;
	}
	public void setAdvertisementID(String advertisementID) {
		this.advertisementID = advertisementID;
	}
	public String getTargetURL() {
		return targetURL;
	}
	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}
	
}
