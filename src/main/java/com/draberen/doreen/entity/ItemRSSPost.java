/*
 * Holds one feed post's title, link, publication date, description and thumbnail URL as text, with
 * no parsing of the date or the link.
 */
package com.draberen.doreen.entity;

/**
 * One post of an RSS feed. imageURL is "" when the post has no thumbnail.
 */
public class ItemRSSPost {

	private String title;
	private String link;
	/**
	 * Kept exactly as given; no date parsing happens here.
	 */
	private String pubDate;
	private String description;
	private String imageURL;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
