package com.draberen.doreen.entity;

import java.io.Serializable;

/**
 * A point to mark on the map. It travels in an Intent, so it is Serializable.
 */
public class ItemMapAnnotation implements Serializable {

	private String title;
	private String description;
	private double latitude;
	private double longitude;

	/**
	 * For building by setters; latitude and longitude are 0 until set.
	 */
	public ItemMapAnnotation() {
	}

	/**
	 * Reads a content item's meta text, "latitude,longitude", for example "51.5,-0.12". Any other
	 * text throws, NumberFormatException or IllegalArgumentException.
	 */
	public ItemMapAnnotation(String meta) {
		// "51.5,-0.12" splits into two parts; "51.5", "51.5," and "1,2,3" fail the count check. A
		// null meta throws NullPointerException.
		String[] parts = meta.split(",");
		if (parts.length != 2) {
			throw new IllegalArgumentException("Not a latitude,longitude pair: " + meta);
		}
		// trim allows a space after the comma, as in "51.5, -0.12".
		this.latitude = Double.parseDouble(parts[0].trim());
		this.longitude = Double.parseDouble(parts[1].trim());
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
