/*
 * Builds catalogue and order URLs from FreecomSettings, fetches JSON through RemoteDataConnector
 * and turns it into entity objects. List reads go through readList, which returns categories and
 * products mixed together in the server's order. retrieveProduct adds the specifications and
 * variations of a single product, and both paths use readProduct for the shared product fields.
 * Section filters and basket lines are read from the local database through DBMainConnector and
 * appended to the request URL as query parameters.
 */
package com.draberen.doreen.data;

import android.content.Context;

import com.draberen.doreen.entity.ItemBasketEntry;
import com.draberen.doreen.entity.ItemProduct;
import com.draberen.doreen.entity.ItemProductCategory;
import com.draberen.doreen.entity.ItemProductSpecification;
import com.draberen.doreen.entity.ItemProductVariation;
import com.draberen.doreen.entity.ItemSectionFilter;
import com.draberen.doreen.utility.FreecomSettings;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the product catalogue and registers orders with the content server. A failed request
 * gives an empty list, a null product or an unsuccessful response, never an exception.
 */
public class ProductDataConnector {

	/**
	 * The answer to an order check: the order ID and key to start the web checkout with, or the
	 * reason the order was refused.
	 */
	public static class OrderCheckResponse {

		/**
		 * Stays false unless the server's success flag sets it, so an unanswered check counts as a
		 * refusal.
		 */
		private boolean success;
		private String errorMessage;
		private String orderID;
		private String orderKey;

		public boolean isSuccess() {
			return success;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public String getOrderID() {
			return orderID;
		}

		public String getOrderKey() {
			return orderKey;
		}
	}

	/**
	 * The categories and products of a category, or of a search when searchTerm is not empty, in
	 * the server's order. The section's selected filters go with the request.
	 */
	public ArrayList<Object> retrieveProductList(Context context, String sectionID, String categoryID, String searchTerm) {
		String url;
		if (searchTerm != null && !searchTerm.isEmpty()) {
			url = FreecomSettings.productSearchURL(sectionID, searchTerm);
		} else {
			url = FreecomSettings.productCategoryURL(sectionID, categoryID);
		}
		for (ItemSectionFilter filter : DBMainConnector.getManager(context).sectionFilterList(sectionID)) {
			// Only filters with a selected value are sent, each as name|value URL-encoded; for
			// example, Colour set to Red adds &filter=Colour%7CRed.
			if (!filter.getSelectedValue().isEmpty()) {
				url += "&filter=" + URLEncoder.encode(filter.getFilterName() + "|" + filter.getSelectedValue());
			}
		}
		return readList(context, sectionID, url);
	}

	public ArrayList<Object> retrieveProductListByBarcode(Context context, String sectionID, String barcode) {
		return readList(context, sectionID, FreecomSettings.productSearchBarcodeURL(sectionID, barcode));
	}

	/**
	 * One product with its specifications and variations, or null when it could not be read.
	 */
	public ItemProduct retrieveProduct(Context context, String sectionID, String categoryID, String productID) {
		// A null document or any missing required field lands in the catch below and gives null.
		// The specifications and variations arrays are also required, and each variation needs all
		// five of its fields.
		JSONObject json = new RemoteDataConnector().getJSONDocument(context, FreecomSettings.productURL(sectionID, categoryID, productID));
		try {
			JSONObject jsnProduct = json.getJSONObject("product");
			ItemProduct product = readProduct(jsnProduct, sectionID);
			JSONArray jsnSpecs = jsnProduct.getJSONArray("specifications");
			for (int index = 0; index < jsnSpecs.length(); index++) {
				ItemProductSpecification spec = new ItemProductSpecification();
				spec.setSpecName(jsnSpecs.getJSONObject(index).getString("name"));
				spec.setSpecValue(jsnSpecs.getJSONObject(index).getString("value"));
				product.addSpecification(spec);
			}
			JSONArray jsnVariations = jsnProduct.getJSONArray("variations");
			for (int index = 0; index < jsnVariations.length(); index++) {
				JSONObject jsnVariation = jsnVariations.getJSONObject(index);
				ItemProductVariation variation = new ItemProductVariation();
				variation.setCustomerProductID(jsnVariation.getString("customerproductid"));
				variation.setVariationTitle(jsnVariation.getString("variationtitle"));
				variation.setManageStock(jsnVariation.getBoolean("managestock"));
				variation.setStockLevel(jsnVariation.getInt("stocklevel"));
				variation.setInclusivePrice(jsnVariation.getDouble("inclusiveprice"));
				product.addVariation(variation);
			}
			return product;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the section's basket lines to the order server, which registers the order or says
	 * why it cannot.
	 */
	public OrderCheckResponse checkBasketContent(Context context, String sectionID) {
		OrderCheckResponse response = new OrderCheckResponse();
		// Preset so that a null answer, or an answer without a message, still gives the user a
		// reason.
		response.errorMessage = "Sorry - the order could not be registered";
		try {
			JSONArray lines = new JSONArray();
			for (ItemBasketEntry entry : DBMainConnector.getManager(context).basketGetList(sectionID)) {
				JSONObject line = new JSONObject();
				line.put("productid", entry.getProductID());
				line.put("variationid", entry.getVariationID());
				line.put("quantity", entry.getQuantity());
				lines.put(line);
			}
			// The lines travel as one URL-encoded JSON array whose elements hold productid,
			// variationid and quantity; two of a base item give an element such as
			// {"productid":"P1","variationid":"","quantity":2}.
			String url = FreecomSettings.orderURLCheck() + "&secid=" + URLEncoder.encode(sectionID) + "&lines=" + URLEncoder.encode(lines.toString());
			JSONObject json = new RemoteDataConnector().getJSONDocument(context, url);
			if (json != null) {
				// success is required, so an answer without it throws and is caught below as a
				// refusal. orderid and orderkey become empty text when absent.
				response.success = json.getBoolean("success");
				response.errorMessage = json.optString("message", response.errorMessage);
				response.orderID = json.optString("orderid");
				response.orderKey = json.optString("orderkey");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response.success = false;
		}
		return response;
	}

	/**
	 * A null document, or a required field missing from any item, throws; the list is then cleared
	 * so a partly read result is never returned. Any item whose itemtype is not "category" is read
	 * as a product.
	 */
	private ArrayList<Object> readList(Context context, String sectionID, String url) {
		ArrayList<Object> list = new ArrayList<Object>();
		JSONObject json = new RemoteDataConnector().getJSONDocument(context, url);
		try {
			JSONArray items = json.getJSONArray("items");
			for (int index = 0; index < items.length(); index++) {
				JSONObject item = items.getJSONObject(index);
				if ("category".equals(item.getString("itemtype"))) {
					ItemProductCategory category = new ItemProductCategory();
					category.setCategoryID(item.getString("categoryid"));
					category.setCategoryName(item.getString("categoryname"));
					category.setDescription(item.optString("description"));
					category.setCustomIcon(item.optBoolean("customicon"));
					list.add(category);
				} else {
					list.add(readProduct(item, sectionID));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		}
		return list;
	}

	/**
	 * productid, productname, categoryid and inclusiveprice are required and throw when missing.
	 * The other fields default to empty text, false or 0, and sectionid falls back to the section
	 * that was requested.
	 */
	private ItemProduct readProduct(JSONObject item, String sectionID) throws JSONException {
		ItemProduct product = new ItemProduct();
		product.setSectionID(item.optString("sectionid", sectionID));
		product.setProductID(item.getString("productid"));
		product.setProductName(item.getString("productname"));
		product.setCategoryID(item.getString("categoryid"));
		product.setDescription(item.optString("description"));
		product.setExternalURL(item.optString("externalurl"));
		product.setCustomIcon(item.optBoolean("customicon"));
		product.setImageCount(item.optInt("imagecount"));
		product.setInclusivePrice(item.getDouble("inclusiveprice"));
		product.setManageStock(item.optBoolean("managestock"));
		product.setStockLevel(item.optInt("stocklevel"));
		return product;
	}
}
