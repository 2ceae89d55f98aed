/*
 * Part of the content server stand-in: the update pack, messages, product catalogue, order
 * registration and payment pages, advert redirects and the RSS feed, from the data files.
 */
package com.draberen.doreen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes each request by its exact path to one handler, and each handler answers with a single
 * send or redirect. A JSONException from a data file or a malformed parameter becomes a 500
 * carrying the exception's message.
 */
class ContentServer implements HttpHandler {

	private final StandInServer mServer;
	/**
	 * Maps an order ID to a two-element array: the order key at index 0 and the basket lines as
	 * JSON text at index 1. Entries are only ever added, so a registered order stays reachable for
	 * the server's lifetime.
	 */
	private final Map<String, String[]> mOrders = new HashMap<String, String[]>();
	/**
	 * The last order ID handed out. checkOrder pre-increments it under the mOrders lock, so the
	 * first order gets 1001.
	 */
	private int mLastOrderID = 1000;

	ContentServer(StandInServer server) {
		mServer = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// The query is parsed separately from the path. A repeated name keeps every value, and
		// matchesFilters relies on that for its filter list.
		Map<String, List<String>> params = StandInServer.query(exchange);
		try {
			if (path.equals("/rss.xml")) {
				// The feed is read with ${HOST} replaced by the request's Host header, so its
				// links point back at the address the client used.
				StandInServer.send(exchange, 200, "application/rss+xml", mServer.readData("rss.xml", exchange));
			} else if (path.equals("/content/despatch.aspx")) {
				despatch(exchange, params);
			} else if (path.equals("/content/products.aspx")) {
				products(exchange, params);
			} else if (path.equals("/content/orders.aspx") && "check".equals(StandInServer.param(params, "verb"))) {
				checkOrder(exchange, params);
			} else if (path.equals("/content/orderstart.aspx")) {
				orderStart(exchange, params);
			} else if (path.equals("/content/orderfinish.aspx") || path.equals("/content/orderfail.aspx")) {
				// The finish page reports payment only when oid names a registered order. Only the
				// oid is looked at, and the order is left in mOrders, so loading the page again
				// gives the same answer.
				boolean finished = path.contains("finish") && mOrders.containsKey(StandInServer.param(params, "oid"));
				StandInServer.send(exchange, 200, "text/html", "<html><body><h1>"
						+ (finished ? "Thank you, your order is paid" : "Your order was not paid") + "</h1></body></html>");
			} else if (path.equals("/content/page.aspx")) {
				// Every page ID gets the same minimal page, headed by the p parameter as given.
				StandInServer.send(exchange, 200, "text/html", "<html><body><h1>" + StandInServer.param(params, "p") + "</h1></body></html>");
			} else if (path.equals("/content/rd.aspx")) {
				advertRedirect(exchange, StandInServer.param(params, "adid"));
			} else {
				StandInServer.send(exchange, 404, "text/plain", "Not found");
			}
		} catch (JSONException e) {
			StandInServer.send(exchange, 500, "text/plain", e.getMessage());
		}
	}

	/**
	 * Parses pack.json afresh on each call, with ${HOST} substituted, so edits to the file show on
	 * the next request. despatch and advertRedirect both read it this way.
	 */
	private JSONObject pack(HttpExchange exchange) throws IOException, JSONException {
		return new JSONObject(mServer.readData("pack.json", exchange));
	}

	/** The update pack when the app's last check date is older than the pack's, else nothing to apply. */
	private void despatch(HttpExchange exchange, Map<String, List<String>> params) throws IOException, JSONException {
		// Any msg value switches to messages mode, and lc is then ignored.
		String msg = StandInServer.param(params, "msg");
		if (msg != null) {
			JSONArray messages = new JSONArray(mServer.readData("messages.json"));
			JSONArray result = new JSONArray();
			LocalDate today = LocalDate.now();
			for (int index = 0; index < messages.length(); index++) {
				JSONObject message = messages.getJSONObject(index);
				// A message's date is counted back from today by its daysago value: 0 gives today,
				// and 3 gives three days earlier.
				LocalDate date = today.minusDays(message.getInt("daysago"));
				// msg=today keeps only the messages whose daysago is 0. Any other msg value keeps
				// them all.
				if (!msg.equals("today") || date.equals(today)) {
					result.put(new JSONObject().put("message", message.getString("message")).put("date", date.toString()));
				}
			}
			StandInServer.send(exchange, 200, "application/json", result.toString());
			return;
		}
		JSONObject pack = pack(exchange);
		String lastCheck = StandInServer.param(params, "lc");
		// The dates are compared as plain strings, so this orders them correctly only when both
		// share one zero-padded, largest-unit-first layout. When lc is missing, the answer is
		// "{}".
		if (lastCheck != null && lastCheck.compareTo(pack.getString("modificationdate")) < 0) {
			StandInServer.send(exchange, 200, "application/json", pack.toString());
		} else {
			StandInServer.send(exchange, 200, "application/json", "{}");
		}
	}

	/**
	 * Serves one of three views: a single product (pid), a search (st) or barcode lookup (bc), or
	 * a category listing of subcategories and products. catalogue.json is read anew on each
	 * request.
	 */
	private void products(HttpExchange exchange, Map<String, List<String>> params) throws IOException, JSONException {
		JSONObject catalogue = new JSONObject(mServer.readData("catalogue.json"));
		JSONArray products = catalogue.getJSONArray("products");
		String sectionID = StandInServer.param(params, "secid");
		String productID = StandInServer.param(params, "pid");
		String searchTerm = StandInServer.param(params, "st");
		String barcode = StandInServer.param(params, "bc");
		String categoryID = StandInServer.param(params, "catid");

		// pid wins over every other parameter. The product's section must also equal secid, so a
		// pid without secid never matches, because equals(null) is false, and gives a 404.
		if (productID != null) {
			for (int index = 0; index < products.length(); index++) {
				JSONObject product = products.getJSONObject(index);
				if (product.getString("productid").equals(productID) && product.getString("sectionid").equals(sectionID)) {
					StandInServer.send(exchange, 200, "application/json", new JSONObject().put("product", product).toString());
					return;
				}
			}
			StandInServer.send(exchange, 404, "application/json", "{}");
			return;
		}

		JSONArray items = new JSONArray();
		// Subcategories are listed only when browsing, not for a search or barcode, and they come
		// ahead of the products in items.
		if (searchTerm == null && barcode == null) {
			JSONArray categories = catalogue.getJSONArray("categories");
			for (int index = 0; index < categories.length(); index++) {
				JSONObject category = categories.getJSONObject(index);
				// A request without catid matches no category, since equals(null) is false. A
				// top-level listing needs catid equal to the parentid value those categories
				// carry.
				if (category.getString("sectionid").equals(sectionID) && category.getString("parentid").equals(categoryID)) {
					// put changes the parsed catalogue object in place, which touches nothing
					// outside this request because the file is parsed again each time.
					items.put(category.put("itemtype", "category"));
				}
			}
		}
		for (int index = 0; index < products.length(); index++) {
			JSONObject product = products.getJSONObject(index);
			boolean match;
			// Barcode lookup takes precedence over search, and search over category browsing.
			if (barcode != null) {
				// A barcode is looked up across the whole catalogue; the product names its section
				match = product.optString("barcode").equals(barcode);
			} else if (searchTerm != null) {
				// Case-insensitive substring match on name or description, within the section. An
				// empty st matches every product in the section, since contains("") is true.
				String term = searchTerm.toLowerCase();
				match = product.getString("sectionid").equals(sectionID)
						&& (product.getString("productname").toLowerCase().contains(term)
						|| product.getString("description").toLowerCase().contains(term));
			} else {
				match = product.getString("sectionid").equals(sectionID) && product.getString("categoryid").equals(categoryID);
			}
			// Every filter value must hold. With filter=size|M&filter=colour|red, only products
			// having both specifications pass.
			if (match && matchesFilters(product, params.get("filter"))) {
				// The itemtype tag lets the client tell products from categories in the one items
				// list.
				items.put(product.put("itemtype", "product"));
			}
		}
		StandInServer.send(exchange, 200, "application/json", new JSONObject().put("items", items).toString());
	}

	/** Each filter is "name|value": the product's specification of that name must have that value. */
	private static boolean matchesFilters(JSONObject product, List<String> filters) throws JSONException {
		if (filters == null) {
			return true;
		}
		JSONArray specs = product.getJSONArray("specifications");
		for (String filter : filters) {
			// Splits at the first bar: "finish|matt|dark" gives the name "finish" and the value
			// "matt|dark".
			int bar = filter.indexOf('|');
			boolean found = false;
			for (int index = 0; index < specs.length(); index++) {
				JSONObject spec = specs.getJSONObject(index);
				// found is ORed over all specifications, so a single spec with both an equal name
				// and an equal value satisfies the filter.
				found |= spec.getString("name").equals(filter.substring(0, bar)) && spec.getString("value").equals(filter.substring(bar + 1));
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/** Registers an order from the basket lines, or says why a line cannot be ordered. */
	private void checkOrder(HttpExchange exchange, Map<String, List<String>> params) throws IOException, JSONException {
		JSONArray lines = new JSONArray(StandInServer.param(params, "lines"));
		JSONArray products = new JSONObject(mServer.readData("catalogue.json")).getJSONArray("products");
		// An empty basket is the first error. The loop condition stops at the first error, so only
		// the first failing line is reported.
		String error = lines.length() == 0 ? "Your basket is empty" : null;
		for (int index = 0; index < lines.length() && error == null; index++) {
			JSONObject line = lines.getJSONObject(index);
			JSONObject stockItem = null;
			String name = null;
			// There is no break, so if several products share this productid and section, the last
			// one decides name and stockItem.
			for (int p = 0; p < products.length(); p++) {
				JSONObject product = products.getJSONObject(p);
				if (product.getString("productid").equals(line.getString("productid"))
						&& product.getString("sectionid").equals(StandInServer.param(params, "secid"))) {
					name = product.getString("productname");
					// An empty variationid makes the product itself the stock item. Otherwise
					// stockItem stays null unless a variation's customerproductid equals
					// variationid, so an unknown variation reads as no longer available.
					stockItem = line.getString("variationid").isEmpty() ? product : null;
					JSONArray variations = product.getJSONArray("variations");
					for (int v = 0; v < variations.length(); v++) {
						if (variations.getJSONObject(v).getString("customerproductid").equals(line.getString("variationid"))) {
							stockItem = variations.getJSONObject(v);
						}
					}
				}
			}
			if (stockItem == null) {
				error = "Sorry - a product in your basket is no longer available";
			} else if (stockItem.getBoolean("managestock") && line.getInt("quantity") > stockItem.getInt("stocklevel")) {
				error = "Sorry - only " + stockItem.getInt("stocklevel") + " of " + name + " left in stock";
			}
		}
		JSONObject response = new JSONObject();
		if (error != null) {
			response.put("success", false).put("message", error);
		} else {
			String orderID;
			// The order key is a random UUID with its dashes removed, 32 hex digits. orderStart
			// requires it as the ok parameter.
			String orderKey = UUID.randomUUID().toString().replace("-", "");
			// Requests run on a cached thread pool, so the ID increment and the map entry are done
			// together under one lock to keep IDs unique.
			synchronized (mOrders) {
				orderID = String.valueOf(++mLastOrderID);
				mOrders.put(orderID, new String[] { orderKey, lines.toString() });
			}
			response.put("success", true).put("orderid", orderID).put("orderkey", orderKey);
		}
		StandInServer.send(exchange, 200, "application/json", response.toString());
	}

	/** The payment page of a registered order; its outcome pages are orderfinish and orderfail. */
	private void orderStart(HttpExchange exchange, Map<String, List<String>> params) throws IOException, JSONException {
		String orderID = StandInServer.param(params, "oid");
		String[] order = mOrders.get(orderID);
		// An unknown oid or a wrong ok redirects to the fail page. A missing oid is written into
		// that URL as "null".
		if (order == null || !order[0].equals(StandInServer.param(params, "ok"))) {
			StandInServer.redirect(exchange, "/content/orderfail.aspx?oid=" + orderID);
			return;
		}
		// The line count comes from the stored lines. The Pay now link carries only the oid, which
		// is all the finish page checks.
		StandInServer.send(exchange, 200, "text/html", "<html><body><h1>Order " + orderID + "</h1>"
				+ "<p>" + new JSONArray(order[1]).length() + " line(s)</p>"
				+ "<a href=\"/content/orderfinish.aspx?oid=" + orderID + "\">Pay now</a> "
				+ "<a href=\"/content/orderfail.aspx?oid=" + orderID + "\">Cancel</a></body></html>");
	}

	private void advertRedirect(HttpExchange exchange, String advertID) throws IOException, JSONException {
		// Adverts come from the pack with ${HOST} substituted, so a target URL can point back at
		// this server.
		JSONArray adverts = pack(exchange).getJSONArray("advert");
		for (int index = 0; index < adverts.length(); index++) {
			JSONObject advert = adverts.getJSONObject(index);
			// Adverts with an empty targeturl are skipped and the search goes on. A missing adid
			// matches none and gives the 404.
			if (advert.getString("advertisementid").equals(advertID) && !advert.getString("targeturl").isEmpty()) {
				StandInServer.redirect(exchange, advert.getString("targeturl"));
				return;
			}
		}
		StandInServer.send(exchange, 404, "text/plain", "No such advert");
	}
}
