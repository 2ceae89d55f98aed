/*
 * Checks the data rules beneath the screens. These cover parsing content meta into an image size
 * or a video ID, font lookup with a fallback and CSS output, merging basket lines, a wish list
 * that holds each product once, storing section filter choices, and ordering branches by distance.
 * Two network edge cases run against a local HttpServer: a download cut off partway, and a 2xx
 * reply with no body. Most tests start from TestApp.freshWithContent and call DBMainConnector
 * directly, so every check reads back what the database stored.
 */
package com.draberen.doreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.location.Location;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.data.ProductDataConnector;
import com.draberen.doreen.entity.ItemBasketEntry;
import com.draberen.doreen.entity.ItemBranchDetail;
import com.draberen.doreen.entity.ItemBranchFolder;
import com.draberen.doreen.entity.ItemContentItem;
import com.draberen.doreen.entity.ItemFontStyle;
import com.draberen.doreen.entity.ItemProduct;
import com.draberen.doreen.entity.ItemSectionFilterOption;
import com.draberen.doreen.rendering.RNFontManager;
import com.draberen.doreen.utility.ImageManagement;
import com.draberen.doreen.utility.P9RestClient;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class RulesTest {

	@Test
	public void contentItemSizeAndVideoID() {
		ItemContentItem item = new ItemContentItem();
		// "640x480" is split at the 'x' into width 640 and height 480.
		item.setContentMeta("640x480");
		assertEquals(640, item.getImageWidth().intValue());
		assertEquals(480, item.getImageHeight().intValue());
		item.setContentMeta("wide");
		// Meta with no number pair, such as "wide", gives width 1 rather than failing.
		assertEquals(1, item.getImageWidth().intValue());
		// From a full watch link the ID is the v parameter, cut at the next '&'. Plain meta of
		// "abc" is returned as the ID itself.
		item.setContentMeta("https://www.youtube.com/watch?v=abc&t=5");
		assertEquals("abc", item.getYouTubeVideoID());
		item.setContentMeta("abc");
		assertEquals("abc", item.getYouTubeVideoID());
	}

	@Test
	public void fontsFallBackAndMapToCSSTypefaceAndSize() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ArrayList<ItemFontStyle> fonts = db.getFontList();
		// An unknown style ID falls back to normal weight, the sans family list, 11pt and black.
		assertEquals("font-weight:normal; font-family:Helvetica,Arial,Droid Sans; font-size:11pt;color: rgb(0,0,0);",
				RNFontManager.buildCSS(fonts, "missing"));
		// F1 renders bold, with the serif family list, 15pt and navy text.
		assertEquals("font-weight:bold; font-family:Times New Roman,Droid Serif; font-size:15pt;color: rgb(0,0,128);",
				RNFontManager.buildCSS(fonts, "F1"));
		// getFont also returns a fallback object for an unknown ID rather than null. That object's
		// style ID is the empty string.
		assertEquals("", RNFontManager.getManager(TestApp.context()).getFont("missing").getFontStyleID());

		ItemFontStyle font = RNFontManager.getManager(TestApp.context()).getFont("F1");
		assertEquals(Typeface.BOLD, font.getTypeface().getStyle());
		// F1 is 15pt in the CSS but 18.0 from getFontSize, so the on-screen size is not the CSS
		// point value.
		assertEquals(18.0f, font.getFontSize(), 0);
		// After setting font ID 3, clearing bold and choosing size ID 0, the typeface becomes
		// normal monospace and the size becomes 14.0. Both are therefore worked out from these
		// fields when read.
		font.setFontID(3);
		font.setBold(false);
		font.setSizeID(0);
		assertEquals(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL), font.getTypeface());
		assertEquals(14.0f, font.getFontSize(), 0);
	}

	@Test
	public void basketKeepsOneLineForEachProductOrVariation() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ItemProduct umbrella = new ProductDataConnector().retrieveProduct(TestApp.context(), "S3", "K1", "P2");
		// Two adds of the base product merge into one line of quantity 2. Variation index 1
		// ("P2-DLX") gets a second line, listed after it.
		db.basketAddProduct(umbrella, null);
		db.basketAddProduct(umbrella, null);
		db.basketAddProduct(umbrella, umbrella.getVariations().get(1));
		ArrayList<ItemBasketEntry> lines = db.basketGetList("S3");
		assertEquals(2, lines.size());
		assertEquals(2, lines.get(0).getQuantity());
		assertEquals("P2-DLX", lines.get(1).getVariationID());

		lines.get(1).setQuantity(4);
		db.basketUpdateLine(lines.get(1));
		assertEquals(2, db.basketGetList("S3").get(0).getQuantity());
		assertEquals(4, db.basketGetList("S3").get(1).getQuantity());
		lines.get(0).setQuantity(3);
		db.basketUpdateLine(lines.get(0));
		assertEquals(3, db.basketGetList("S3").get(0).getQuantity());
		assertEquals(4, db.basketGetList("S3").get(1).getQuantity());

		// With the base line removed, the variation line moves up to index 0.
		db.basketRemoveItem(lines.get(0));
		assertEquals("P2-DLX", db.basketGetList("S3").get(0).getVariationID());
		// The base product added beside its variation gets a line of its own
		db.basketAddProduct(umbrella, null);
		db.basketAddProduct(umbrella, null);
		// The new base line holds quantity 2 and is listed after the variation's line of 4.
		lines = db.basketGetList("S3");
		assertEquals(2, lines.size());
		assertEquals(4, lines.get(0).getQuantity());
		assertEquals(2, lines.get(1).getQuantity());
		// Clearing S3 removes every line, the variation included.
		db.basketClearAllItems("S3");
		assertTrue(db.basketGetList("S3").isEmpty());
	}

	@Test
	public void wishListHoldsEachProductOnce() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ItemProduct scarf = new ProductDataConnector().retrieveProduct(TestApp.context(), "S3", "K2", "P4");
		// The second add also returns true, yet the list still holds a single entry.
		assertTrue(db.wishListAddItem(scarf));
		assertTrue(db.wishListAddItem(scarf));
		assertEquals(1, db.wishListList("S3").size());
		db.wishListRemoveItem(db.wishListList("S3").get(0));
		assertTrue(db.wishListList("S3").isEmpty());
	}

	@Test
	public void filterSelectionIsStoredReplacedAndCleared() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		// Filter 2 of S3 lists "(any)" first, then Small and Large.
		ArrayList<ItemSectionFilterOption> sizes = db.sectionFilterOptionList("S3", 2);
		assertEquals("[(any), Small, Large]", names(sizes).toString());
		// Choosing Small and then Large leaves Large stored, so a later choice replaces an earlier
		// one. This filter sits at index 1 of sectionFilterList.
		db.sectionFilterUpdateSelected(sizes.get(1));
		db.sectionFilterUpdateSelected(sizes.get(2));
		assertEquals("Large", db.sectionFilterList("S3").get(1).getSelectedValue());
		// The "(any)" option clears the stored value to the empty string.
		db.sectionFilterUpdateSelected(sizes.get(0));
		assertEquals("", db.sectionFilterList("S3").get(1).getSelectedValue());

		// The first option of filter 9, given sequence 1, still leaves the filter at index 0 with
		// no value.
		ItemSectionFilterOption unknown = db.sectionFilterOptionList("S3", 9).get(0);
		unknown.setSequence(1);
		db.sectionFilterUpdateSelected(unknown);
		assertEquals("", db.sectionFilterList("S3").get(0).getSelectedValue());
	}

	/**
	 * Collects each option's filter value in list order, so assertions can compare whole lists as
	 * strings.
	 */
	private static ArrayList<String> names(ArrayList<ItemSectionFilterOption> options) {
		ArrayList<String> names = new ArrayList<String>();
		for (ItemSectionFilterOption option : options) {
			names.add(option.getFilterValue());
		}
		return names;
	}

	@Test
	public void branchDistanceOrdersBranchesAfterFolders() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		Location london = new Location("test");
		london.setLatitude(51.5);
		london.setLongitude(-0.1);
		// Distances are measured from latitude 51.5, longitude -0.1. With sorting on, the folder
		// North comes first, then London before the farther Brighton.
		db.updateBranchListDistance("S9", london, "");
		ArrayList<Object> list = db.getBranchList("S9", true, "");
		assertEquals("North", ((ItemBranchFolder) list.get(0)).getFolderName());
		assertEquals("London", ((ItemBranchDetail) list.get(1)).getBranchName());
		assertEquals("Brighton", ((ItemBranchDetail) list.get(2)).getBranchName());
	}

	@Test
	public void droppedDownloadLeavesNoFileAndEmptyReplyCompletes() throws Exception {
		final File image = new File(TestApp.context().getCacheDir(), "dropped.png");
		final AtomicBoolean dropped = new AtomicBoolean();
		// Port 0 on the loopback address lets the system choose a free port. The chosen port is
		// read back to build baseURL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler sends a 200 header with length 0, which in HttpServer means a body of
		// unknown length. It then writes and flushes 100 bytes.
		server.createContext("/dropped.png", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[100]);
			exchange.getResponseBody().flush();
			// Waits up to 5 seconds for the client to create the cache file, so the drop happens
			// while the file is being written.
			for (long deadline = System.currentTimeMillis() + 5000; !image.exists() && System.currentTimeMillis() < deadline; ) {
				Thread.yield();
			}
			dropped.set(true);
			// Throwing from the handler cuts the connection partway through the body.
			throw new IOException("connection dropped partway");
		});
		server.createContext("/api/basket/1", exchange -> {
			// A length of -1 sends the 204 with no body at all.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		String baseURL = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
		try {
			// A download cut off partway leaves no file that would pass for the image later
			new ImageManagement(TestApp.context()).fetchBitmapOnThread(baseURL + "dropped.png", "dropped.png");
			// The download has failed once the server has dropped the connection and the partial
			// file is gone.
			TestApp.idleUntil(() -> dropped.get() && !image.exists());

			// A 2xx reply with no body completes with no result
			final AtomicInteger status = new AtomicInteger();
			P9RestClient client = new P9RestClient();
			client.setBaseURL(baseURL);
			// Pre-filled with a non-null array, so assertNull below proves the listener really
			// passed null.
			final JSONArray[] result = { new JSONArray() };
			client.setRestListener(new P9RestClient.P9RestClientListener() {
				public void restComplete(P9RestClient restClient, JSONArray resultArray, int statusCode) {
					result[0] = resultArray;
					status.set(statusCode);
				}

				public void restFailed(P9RestClient restClient) {
					status.set(-1);
				}
			});
			client.restDelete("api/basket/1");
			// A status of 0 means no callback yet. restFailed sets -1, which would fail the 204
			// check that follows.
			TestApp.idleUntil(() -> status.get() != 0);
			assertEquals(204, status.get());
			assertNull(result[0]);
		} finally {
			// Stops the server even when an assertion above fails, so its thread does not outlive
			// the test.
			server.stop(0);
		}
	}
}
