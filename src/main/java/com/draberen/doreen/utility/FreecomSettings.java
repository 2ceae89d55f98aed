/*
 * Holds the application's fixed identifiers and builds every content, image and order URL by plain
 * string concatenation onto two base URLs. Apart from the search and barcode helpers, arguments
 * are inserted as given, without encoding. Callers must therefore pass values already fit for a
 * URL path or query. Most query URLs carry the application ID as appid.
 */
package com.draberen.doreen.utility;

import java.net.URLEncoder;

public class FreecomSettings {

	/**
	 * Sent as the appid query parameter by most of the query-building methods below.
	 */
	public final static Integer ApplicationID = 247;
	public static final String ProjectID = "YOUR_PROJECT_ID";
	public static final String ApplicationTag = "F4APlatform";
	// Both servers can be pointed elsewhere with a system property, for instance a test server.
	public static final String Settings_Base_URL = System.getProperty("doreen.settings.base.url", "http://content-server.example/");
	public static final String Settings_Initial_SectionID = "";
	public static final String Order_Base_URL = System.getProperty("doreen.order.base.url", "https://orders.example/");
	
	public static final int Settings_Update_Seconds = 2;
	
	public static String imageURL(String contentID, Integer width, Integer height) {
		String urlString = FreecomSettings.Settings_Base_URL + "images/" + width.toString() + "/" + height.toString() + "/" + contentID + "@2x.jpg";
		return urlString;
	}

	public static String imageURLNoDim(String contentID) {
		// Same layout as imageURL, with width and height both written as 0.
		String urlString = FreecomSettings.Settings_Base_URL + "images/0/0/" + contentID + "@2x.jpg";
		return urlString;
	}

	
	public static String imageTabURL(String contentID) {
		// Tab icons use the "1a" folder and section icons the "1" folder; both are PNG files with
		// the @2x suffix.
		String urlString = FreecomSettings.Settings_Base_URL + "icons/section/1a/" + contentID + "@2x.png";
		return urlString;
	}


	public static String imageGalleryURL(String contentID, Integer width, Integer height) {
		// Unlike imageURL, gallery and branch images use a plain ".jpg" name without the @2x
		// suffix.
		String urlString = FreecomSettings.Settings_Base_URL + "gallery/" + width.toString() + "/" + height.toString() + "/" + contentID + ".jpg";
		return urlString;
	}

	public static String contentImageURL(String contentID) {
		String urlString = FreecomSettings.Settings_Base_URL + "icons/content/1/" + contentID + "@2x.png";
		return urlString;
	}

	public static String branchImageURL(String contentID, Integer width, Integer height) {
		String urlString = FreecomSettings.Settings_Base_URL + "branchimage/" + width.toString() + "/" + height.toString() + "/" + contentID + ".jpg";
		return urlString;
	}

	public static String productImageURL(String contentID, Integer width, Integer height, Integer imageID) {
		String urlString = FreecomSettings.Settings_Base_URL + "product/" + width.toString() + "/" + height.toString() + "/" + imageID.toString() + "/" + contentID + "@2x.jpg";
		return urlString;
	}

	public static String productCategoryImageURL(String contentID, Integer width, Integer height) {
		String urlString = FreecomSettings.Settings_Base_URL + "productcategory/" + width.toString() + "/" + height.toString() + "/" + contentID + "@2x.jpg";
		return urlString;
	}

	public static String sectionImageURL(String contentID) {
		String urlString = FreecomSettings.Settings_Base_URL + "icons/section/1/" + contentID + "@2x.png";
		return urlString;
	}

	public static String updateURL(String lastCheckDate) {
		// lastCheckDate goes into the query as given, so it must already be URL-safe.
		String urlString = FreecomSettings.Settings_Base_URL + "content/despatch.aspx?p=2&appid=" + ApplicationID.toString() + "&lc=" + lastCheckDate;
		return urlString;
	}

	public static String productCategoryURL(String sectionID, String parentCategoryID) {
		// The category, search, barcode and product URLs all target products.aspx and differ only
		// in the extra parameter: catid, st, bc or pid.
		String urlString = FreecomSettings.Settings_Base_URL + "content/products.aspx?appid=" + ApplicationID.toString() + "&secid=" + sectionID + "&catid=" + parentCategoryID;
		return urlString;
	}

	public static String productSearchURL(String sectionID, String searchTerm) {
		// The single-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into "+".
		String encodedSearchTerm = URLEncoder.encode(searchTerm);
		String urlString = FreecomSettings.Settings_Base_URL + "content/products.aspx?appid=" + ApplicationID.toString() + "&secid=" + sectionID + "&st=" + encodedSearchTerm;
		return urlString;
	}

	public static String productSearchBarcodeURL(String sectionID, String barcodeText) {
		String encodedBarcodeText = URLEncoder.encode(barcodeText);
		String urlString = FreecomSettings.Settings_Base_URL + "content/products.aspx?appid=" + ApplicationID.toString() + "&secid=" + sectionID + "&bc=" + encodedBarcodeText;
		return urlString;
	}

	public static String productURL(String sectionID, String parentCategoryID, String productID) {
		String urlString = FreecomSettings.Settings_Base_URL + "content/products.aspx?appid=" + ApplicationID.toString() + "&secid=" + sectionID + "&catid=" + parentCategoryID + "&pid=" + productID;
		return urlString;
	}

	public static String messageListURL(boolean todayOnly) {
		// msg is "today" when todayOnly is true and "y" otherwise.
		String urlString = FreecomSettings.Settings_Base_URL + "content/despatch.aspx?appid=" + ApplicationID.toString() + "&msg=";
		if(!todayOnly)
			urlString += "y";
		else
			urlString += "today";
		return urlString;
	}

	public static String advertisementForID(String adID) {
		// Advertisement images always request fixed 320 by 75 dimensions.
		String urlString = FreecomSettings.Settings_Base_URL + "advertisement/320/75/" + adID + "@2x.jpg";
		return urlString;
	}

	public static String advertisementRedirectURL(String adID) {
		String urlString = FreecomSettings.Settings_Base_URL + "content/rd.aspx?appid=" + ApplicationID.toString() + "&adid=" + adID;
		return urlString;
	}

	public static String assetURL(String assetName) {
		String urlString = FreecomSettings.Settings_Base_URL + "assets/1/" + assetName;
		if(urlString.endsWith(".jpg") && !urlString.endsWith("@2x.jpg"))
			urlString = urlString.replace(".jpg", "@2x.jpg");
		if(urlString.endsWith(".png") && !urlString.endsWith("@2x.png"))
			urlString = urlString.replace(".png", "@2x.png");
			
		return urlString;
	}

	public static String orderURLCheck() {
		// Order URLs use Order_Base_URL instead of the settings base.
		String urlString = FreecomSettings.Order_Base_URL + "content/orders.aspx?appid=" + ApplicationID.toString() + "&verb=check";
		return urlString;
	}

	public static String orderWebURL(String orderID, String orderKey) {
		// orderID and orderKey are inserted unencoded.
		String urlString = FreecomSettings.Order_Base_URL + "content/orderstart.aspx?oid=" + orderID + "&ok=" + orderKey;
		return urlString;
	}
	
	public static String twitterURL(String userName) {
		// Built on an absolute host rather than on either base URL.
		String urlString = "http://api.twitter.com/1/statuses/user_timeline.json?screen_name=" +
				userName + "&trim_user=1";
		return urlString;
	}

}
