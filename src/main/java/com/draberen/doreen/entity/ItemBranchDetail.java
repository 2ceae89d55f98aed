/*
 * A plain data holder for one branch of a section. Setters fill it field by field, and getters
 * return the values exactly as set, with no conversion or checks.
 */
package com.draberen.doreen.entity;

/**
 * A branch with its address, contact details and coordinates (kept as text, as stored). distance is
 * in miles from the last location given to DBMainConnector.updateBranchListDistance.
 */
public class ItemBranchDetail {

	private String branchID;
	private String sectionID;
	private String branchName;
	/**
	 * The three address lines, town, county and post code are kept separately, so any display
	 * joins them itself.
	 */
	private String address1;
	private String address2;
	private String address3;
	private String town;
	private String county;
	private String postCode;
	private String details;
	/**
	 * Stored as text, so callers must parse the coordinates before using them as numbers, and must
	 * handle a failed parse themselves.
	 */
	private String latitude;
	private String longitude;
	private boolean customImage;
	private float distance;
	private String phone;
	private String fax;
	private String websiteURL;
	private String emailAddress;

	public String getBranchID() {
		return branchID;
	}

	public void setBranchID(String branchID) {
		this.branchID = branchID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public boolean isCustomImage() {
		return customImage;
	}

	public void setCustomImage(boolean customImage) {
		this.customImage = customImage;
	}

	/**
	 * Stored as given; nothing here recomputes it when the coordinates change.
	 */
	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getWebsiteURL() {
		return websiteURL;
	}

	public void setWebsiteURL(String websiteURL) {
		this.websiteURL = websiteURL;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
