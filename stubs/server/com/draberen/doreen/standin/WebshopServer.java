/*
 * Part of the stand-in server: a webshop's own server, its REST catalogue (api/category,
 * api/products), mobile baskets (api/basketmobile) and the pages the app's web views load
 * (appconnect/addtobasket.aspx, appconnect/appbasketview.aspx and the order outcome pages); the
 * baskets and pages over https only.
 */
package com.draberen.doreen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the shop's catalogue routes and its basket routes. Every route runs inside one lock on
 * mBaskets, so the two basket maps and mLastBasketID only ever change one request at a time.
 * webshop.json is re-read on each request.
 */
class WebshopServer implements HttpHandler {

	private final StandInServer mServer;
	/** Basket ID to its verify key and its lines (product or variation ID to quantity). */
	private final Map<String, String> mBasketKeys = new HashMap<String, String>();
	/**
	 * Maps a basket ID to its lines, keyed by item ID (a varID or a prodID) with a quantity for
	 * each. basket() puts an ID into both maps together, so each ID here also has a key in
	 * mBasketKeys.
	 */
	private final Map<String, Map<Integer, Integer>> mBaskets = new HashMap<String, Map<Integer, Integer>>();
	/**
	 * The last basket ID given out. basket() pre-increments it, so the first basket opened is
	 * 5001.
	 */
	private int mLastBasketID = 5000;

	WebshopServer(StandInServer server) {
		mServer = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, List<String>> params = StandInServer.query(exchange);
		// A basket's ID and verify key travel over https only, as on a shop's host
		if ((path.startsWith("/api/basketmobile/") || path.startsWith("/appconnect/")) && !(exchange instanceof HttpsExchange)) {
			StandInServer.send(exchange, 403, "text/plain", "Baskets are served over https only");
			return;
		}
		try {
			JSONObject shop = new JSONObject(mServer.readData("webshop.json"));
			// One lock covers even the read-only catalogue routes, so all requests to this handler
			// run one after another.
			synchronized (mBaskets) {
				if (path.startsWith("/api/category/")) {
					// The rest of the path must be a whole number. "/api/category/abc" throws
					// NumberFormatException, which the catch below turns into a 400.
					category(exchange, shop, Integer.parseInt(path.substring("/api/category/".length())));
				} else if (path.equals("/api/products")) {
					search(exchange, shop, StandInServer.param(params, "search"));
				} else if (path.startsWith("/api/products/")) {
					JSONObject product = find(shop.getJSONArray("products"), "prodID", Integer.parseInt(path.substring("/api/products/".length())));
					sendJSON(exchange, product == null ? 404 : 200, product == null ? "{}" : product.toString());
				} else if (path.startsWith("/api/basketmobile/")) {
					// The path remainder is either "new" or an existing basket ID. id2 carries the
					// verify key.
					basket(exchange, path.substring("/api/basketmobile/".length()), StandInServer.param(params, "id2"));
				} else if (path.equals("/appconnect/addtobasket.aspx")) {
					addToBasket(exchange, shop, params);
				} else if (path.equals("/appconnect/basketadded.aspx")) {
					page(exchange, "Added to your basket");
				} else if (path.equals("/appconnect/appbasketview.aspx")) {
					basketView(exchange, params);
				} else if (path.equals("/appconnect/ordercomplete.aspx") && validBasket(params)) {
					// Clearing empties the lines but keeps the basket and its key, so the same
					// basket can be filled again.
					mBaskets.get(StandInServer.param(params, "bid")).clear();
					page(exchange, "Thank you for your order");
				} else if (path.equals("/appconnect/orderfail.aspx")) {
					page(exchange, "Your order did not complete");
				} else {
					StandInServer.send(exchange, 404, "text/plain", "Not found");
				}
			}
		} catch (JSONException | RuntimeException e) {
			// RuntimeException covers NumberFormatException from a missing or non-numeric ID, such
			// as parseInt(null) when pid is absent. String.valueOf is used because getMessage may
			// be null.
			StandInServer.send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * A linear scan that returns the first element whose key equals id, or null when there is
	 * none. An element lacking the key throws JSONException.
	 */
	private static JSONObject find(JSONArray array, String key, int id) throws JSONException {
		for (int index = 0; index < array.length(); index++) {
			if (array.getJSONObject(index).getInt(key) == id) {
				return array.getJSONObject(index);
			}
		}
		return null;
	}

	/**
	 * Copies only the four fields the listing and search answers use, leaving details and vars
	 * out.
	 */
	private static JSONObject summary(JSONObject product) throws JSONException {
		return new JSONObject().put("prodID", product.getInt("prodID")).put("prodName", product.getString("prodName"))
				.put("imageURL", product.getString("imageURL")).put("priceText", product.getString("priceText"));
	}

	private void category(HttpExchange exchange, JSONObject shop, int categoryID) throws IOException, JSONException {
		JSONArray categories = shop.getJSONArray("categories");
		JSONObject current = find(categories, "catID", categoryID);
		if (current == null) {
			sendJSON(exchange, 404, "{}");
			return;
		}
		JSONObject parent = find(categories, "catID", current.getInt("parentID"));
		JSONObject result = new JSONObject();
		// The parent's ID is always echoed. When no category has it, for example parentID 0, the
		// name is empty: {"catID":0,"catName":""}.
		result.put("parentCat", new JSONObject().put("catID", current.getInt("parentID")).put("catName", parent == null ? "" : parent.getString("catName")));
		result.put("currentCat", new JSONObject().put("catName", current.getString("catName")));
		result.put("nonSelling", current.getInt("nonSelling"));
		JSONArray cats = new JSONArray();
		for (int index = 0; index < categories.length(); index++) {
			JSONObject category = categories.getJSONObject(index);
			// Lists only the direct children of the requested category, not deeper descendants.
			if (category.getInt("parentID") == categoryID) {
				cats.put(new JSONObject().put("catID", category.getInt("catID")).put("catName", category.getString("catName")).put("imageURL", category.getString("imageURL")));
			}
		}
		result.put("cats", cats);
		JSONArray prods = new JSONArray();
		JSONArray products = shop.getJSONArray("products");
		for (int index = 0; index < products.length(); index++) {
			if (products.getJSONObject(index).getInt("catID") == categoryID) {
				prods.put(summary(products.getJSONObject(index)));
			}
		}
		result.put("prods", prods);
		sendJSON(exchange, 200, result.toString());
	}

	private void search(HttpExchange exchange, JSONObject shop, String term) throws IOException, JSONException {
		JSONArray result = new JSONArray();
		JSONArray products = shop.getJSONArray("products");
		for (int index = 0; index < products.length(); index++) {
			JSONObject product = products.getJSONObject(index);
			// Name and details are joined with a space, so a term can match across the boundary:
			// "boot leather" matches the name "Boot" followed by details that begin "leather".
			String text = (product.getString("prodName") + " " + product.getString("details")).toLowerCase();
			// A missing or empty term gives an empty array rather than every product.
			if (term != null && !term.isEmpty() && text.contains(term.toLowerCase())) {
				result.put(summary(product));
			}
		}
		sendJSON(exchange, 200, result.toString());
	}

	/** "new" opens a basket; a basket ID with its verify key gives that basket's count. */
	private void basket(HttpExchange exchange, String basketID, String verify) throws IOException, JSONException {
		// "new" always opens a fresh, empty basket with its own random key.
		if (basketID.equals("new")) {
			basketID = String.valueOf(++mLastBasketID);
			mBasketKeys.put(basketID, UUID.randomUUID().toString().replace("-", ""));
			mBaskets.put(basketID, new HashMap<Integer, Integer>());
		} else if (!mBasketKeys.containsKey(basketID)) {
			sendJSON(exchange, 404, "{\"error\":\"unknown basket\"}");
			return;
		} else if (!mBasketKeys.get(basketID).equals(verify)) {
			sendJSON(exchange, 403, "{\"error\":\"wrong key\"}");
			return;
		}
		// The key is returned on every successful call, not only when the basket is opened.
		sendJSON(exchange, 200, new JSONObject().put("BasketID", basketID).put("BasketVerify", mBasketKeys.get(basketID))
				.put("BasketItemCount", itemCount(basketID)).toString());
	}

	/**
	 * Sums quantities rather than lines: two of one item plus one of another gives 3.
	 */
	private int itemCount(String basketID) {
		int count = 0;
		for (int quantity : mBaskets.get(basketID).values()) {
			count += quantity;
		}
		return count;
	}

	private boolean validBasket(Map<String, List<String>> params) {
		String basketID = StandInServer.param(params, "bid");
		// Both bid and v must be present. A null v fails equals(), so the basket counts as
		// invalid.
		return basketID != null && mBasketKeys.containsKey(basketID) && mBasketKeys.get(basketID).equals(StandInServer.param(params, "v"));
	}

	/** Adds the product, or the in-stock variation, and ends on a page whose URL holds complete=yes. */
	private void addToBasket(HttpExchange exchange, JSONObject shop, Map<String, List<String>> params) throws IOException, JSONException {
		// pid is parsed before the basket check. A missing pid therefore throws in parseInt and
		// ends in handle's 400, not in the sorry page.
		JSONObject product = find(shop.getJSONArray("products"), "prodID", Integer.parseInt(StandInServer.param(params, "pid")));
		String variation = StandInServer.param(params, "vid");
		int itemID;
		if (!validBasket(params) || product == null) {
			page(exchange, "Sorry - this item could not be added");
			return;
		}
		if (variation != null) {
			// The variation must belong to this product's vars and have inStock true.
			JSONObject var = find(product.getJSONArray("vars"), "varID", Integer.parseInt(variation));
			if (var == null || !var.getBoolean("inStock")) {
				page(exchange, "Sorry - this option is not available");
				return;
			}
			itemID = var.getInt("varID");
		} else if (product.getJSONArray("vars").length() > 0) {
			page(exchange, "Please choose an option");
			return;
		} else {
			itemID = product.getInt("prodID");
		}
		Map<Integer, Integer> lines = mBaskets.get(StandInServer.param(params, "bid"));
		// Each call adds one to the line's quantity, so adding the same item twice leaves a
		// quantity of 2.
		lines.put(itemID, lines.containsKey(itemID) ? lines.get(itemID) + 1 : 1);
		// The redirect carries bid and complete=yes but not the verify key.
		StandInServer.redirect(exchange, "/appconnect/basketadded.aspx?bid=" + StandInServer.param(params, "bid") + "&complete=yes");
	}

	/** The basket page: its order path ends on ordercomplete.aspx or orderfail.aspx. */
	private void basketView(HttpExchange exchange, Map<String, List<String>> params) throws IOException {
		String basketID = StandInServer.param(params, "bid");
		// An invalid basket or an empty one (itemCount 0) redirects to the fail page.
		if (!validBasket(params) || itemCount(basketID) == 0) {
			StandInServer.redirect(exchange, "/appconnect/orderfail.aspx?bid=" + basketID);
			return;
		}
		// Both links carry bid and v, so the ordercomplete link passes validBasket.
		String query = "?bid=" + basketID + "&v=" + StandInServer.param(params, "v");
		StandInServer.send(exchange, 200, "text/html", "<html><body><h1>Your basket: " + itemCount(basketID) + " item(s)</h1>"
				+ "<a href=\"/appconnect/ordercomplete.aspx" + query + "\">Place order</a> "
				+ "<a href=\"/appconnect/orderfail.aspx" + query + "\">Cancel</a></body></html>");
	}

	private static void page(HttpExchange exchange, String heading) throws IOException {
		StandInServer.send(exchange, 200, "text/html", "<html><body><h1>" + heading + "</h1></body></html>");
	}

	private static void sendJSON(HttpExchange exchange, int status, String body) throws IOException {
		StandInServer.send(exchange, status, "application/json", body);
	}
}
