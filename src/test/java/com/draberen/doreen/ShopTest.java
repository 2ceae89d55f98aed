/*
 * Robolectric tests that drive the product shop screens of section S3, each starting from
 * TestApp.freshWithContent so the bundled database has the content server's update applied.
 * Robolectric records started activities instead of launching them, so each step takes the intent
 * a screen produced with getNextStartedActivity and starts the next screen from it with
 * TestApp.start. Background loading is awaited with TestApp.idleUntil, which runs the main looper
 * until a condition holds. The checkout tests do the web view's part themselves: link and
 * TestApp.browse make real HTTP requests, and the final URL is handed to the WebViewClient's
 * onPageFinished.
 */
package com.draberen.doreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemBasketEntry;
import com.draberen.doreen.entity.ItemProduct;
import com.draberen.doreen.entity.ItemProductCategory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShopTest {


	/** The list's rows once loaded: category and product names. */
	private static List<String> rows(final ListView list) throws Exception {
		// Waits, running the main looper, until the activity has given the list an adapter;
		// idleUntil throws an AssertionError after about ten seconds, so a screen that never sets
		// one fails here.
		TestApp.idleUntil(() -> list.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int index = 0; index < list.getCount(); index++) {
			Object item = list.getItemAtPosition(index);
			// Any row that is not an ItemProductCategory is cast to ItemProduct, so a list holding
			// another item type would throw ClassCastException.
			names.add(item instanceof ItemProductCategory ? ((ItemProductCategory) item).getCategoryName() : ((ItemProduct) item).getProductName());
		}
		return names;
	}

	/**
	 * Builds the intent the way the drawer does, through VCManager, but unlike TestApp.section it
	 * does not check which activity the intent names.
	 */
	private static ProductListActivity productList(DBMainConnector db, String sectionID) {
		return TestApp.start(ProductListActivity.class, new VCManager(TestApp.context()).getIntentForSection(db.getSection(sectionID)));
	}

	private static ProductDetailActivity productDetail(String productID) throws Exception {
		// Every detail screen here opens in section S3 and category K1.
		final ProductDetailActivity activity = TestApp.start(ProductDetailActivity.class, ProductDetailActivity.newInstance(TestApp.context(), "S3", "K1", productID));
		final TextView name = (TextView) activity.findViewById(R.id.productdetail_productname);
		// Waits for the product name to be filled in, so that callers read the loaded price,
		// images and info, not blank views.
		TestApp.idleUntil(() -> name.getText().length() > 0);
		return activity;
	}

	@Test
	public void productListBrowsesCategoriesAndSearches() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ProductListActivity top = productList(db, "S3");
		ListView list = (ListView) top.findViewById(R.id.productlist_listview);
		// The top level of S3 holds only categories.
		assertEquals("[Umbrellas, Scarves]", rows(list).toString());

		// Clicking the first row (Umbrellas) only records the intent for another
		// ProductListActivity, which the test then starts.
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(top).getNextStartedActivity();
		ProductListActivity umbrellas = TestApp.start(ProductListActivity.class, next);
		// A sub-category row comes ahead of the category's products.
		assertEquals("[Golf umbrellas, Red umbrella, Blue umbrella, Sold-out umbrella]",
				rows((ListView) umbrellas.findViewById(R.id.productlist_listview)).toString());

		shadowOf(umbrellas).clickMenuItem(R.id.action_pl_search);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("WARM");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted, so the results intent has been started before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ProductListActivity results = TestApp.start(ProductListActivity.class, shadowOf(umbrellas).getNextStartedActivity());
		assertEquals("[Wool scarf]", rows((ListView) results.findViewById(R.id.productlist_listview)).toString());
	}

	@Test
	public void barcodeScanOpensItsProductOrSaysNoMatch() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ProductListActivity activity = productList(db, "S3");
		rows((ListView) activity.findViewById(R.id.productlist_listview));

		// The first code should match product P4 and the second should match nothing; both results
		// are delivered before anything is checked.
		for (String code : new String[] { "4006381333931", "0000000000000" }) {
			shadowOf(activity).clickMenuItem(R.id.action_pl_scan);
			Intent scan = shadowOf(activity).getNextStartedActivity();
			assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
			// Hands the scanner's answer to onActivityResult under the "barcode" extra.
			shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcode", code));
		}
		final ProductListActivity list = activity;
		// getNextStartedActivity takes started intents in order and the loop already took both
		// scanner intents, so the next one is the detail screen that the first code opened.
		TestApp.idleUntil(() -> "No matching product found".equals(ShadowToast.getTextOfLatestToast()));
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("P4", detail.getStringExtra("productID"));
		assertEquals("S3", detail.getStringExtra("sectionID"));
	}

	@Test
	public void productDetailAddsToBasketAndFavourites() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ProductDetailActivity detail = productDetail("P2");
		assertEquals("Blue umbrella", ((TextView) detail.findViewById(R.id.productdetail_productname)).getText().toString());
		assertEquals("\u00a314.00", ((TextView) detail.findViewById(R.id.productdetail_price)).getText().toString());
		assertEquals(1, ((ListView) detail.findViewById(R.id.productdetail_imagelist)).getCount());
		// The product info is rendered as HTML with loadDataWithBaseURL, so the test reads the
		// data string handed to the WebView.
		String info = shadowOf((WebView) detail.findViewById(R.id.productdetail_infoscroll)).getLastLoadDataWithBaseURL().data;
		assertTrue(info.contains("Colour") && info.contains("Large"));
		Button basket = (Button) detail.findViewById(R.id.productdetail_addtobasket);
		assertEquals("Buy now", basket.getText().toString());

		// A product with variations asks which one
		basket.performClick();
		// The variation picker is a plain Dialog, and choosing its second row stores variation
		// P2-DLX.
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf((ListView) dialog.findViewById(R.id.productvariation_listview)).performItemClick(1);
		assertEquals("Added to basket", ShadowToast.getTextOfLatestToast());
		ItemBasketEntry line = db.basketGetList("S3").get(0);
		assertEquals("P2-DLX", line.getVariationID());

		detail.findViewById(R.id.productdetail_addtofavourites).performClick();
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		assertEquals("Blue umbrella", db.wishListList("S3").get(0).getProductName());

		// A stock-managed product with none left has no basket button
		ProductDetailActivity soldOut = productDetail("P3");
		// P3 is sold out, so its basket button is gone rather than disabled.
		assertEquals(View.GONE, soldOut.findViewById(R.id.productdetail_addtobasket).getVisibility());

		// A failed request leaves the list screen empty but usable
		ProductListActivity missing = TestApp.start(ProductListActivity.class, ProductListActivity.newInstance(TestApp.context(), "S3", "NOPE", "", "Missing"));
		// Category "NOPE" is unknown; rows still returns, which shows that the screen sets an
		// adapter even when the request fails.
		assertEquals(0, rows((ListView) missing.findViewById(R.id.productlist_listview)).size());
	}

	/**
	 * Fetches the page (the \A delimiter makes Scanner return the whole stream as one token) and
	 * returns the absolute URL of the first link whose text begins with text. The text is compiled
	 * as part of the regex and must follow the href's closing quote and bracket directly. A
	 * relative href is resolved against pageURL.
	 */
	static String link(String pageURL, String text) throws Exception {
		String page = new Scanner(new URL(pageURL).openStream(), "UTF-8").useDelimiter("\\A").next();
		Matcher matcher = Pattern.compile("href=\"([^\"]*)\">" + text).matcher(page);
		assertTrue(matcher.find());
		return new URL(new URL(pageURL), matcher.group(1)).toString();
	}

	@Test
	public void checkoutRegistersOrderAndEmptiesBasketWhenPaid() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		// P1 goes to the basket in one click, with no variation dialog to answer.
		productDetail("P1").findViewById(R.id.productdetail_addtobasket).performClick();
		final BasketActivity basket = TestApp.start(BasketActivity.class, BasketActivity.newInstance(TestApp.context(), "S3"));
		assertEquals(1, ((ListView) basket.findViewById(R.id.basket_listview)).getCount());

		shadowOf(basket).clickMenuItem(R.id.action_checkout);
		// The checkout screen starts only after background work; peek leaves the intent in place
		// for getNextStartedActivity below.
		TestApp.idleUntil(() -> shadowOf(basket).peekNextStartedActivityForResult() != null);
		Intent checkoutIntent = shadowOf(basket).getNextStartedActivity();
		CheckoutActivity checkout = TestApp.start(CheckoutActivity.class, checkoutIntent);
		WebView web = (WebView) checkout.findViewById(R.id.checkout_webview);
		String paymentPage = shadowOf(web).getLastLoadedUrl();
		// The payment page carries the order ID from the intent as its oid parameter.
		assertTrue(paymentPage.contains("oid=" + checkoutIntent.getStringExtra("orderID")));

		// Robolectric's WebView loads nothing, so "Pay now" is followed over HTTP and the URL the
		// redirects end on is passed to onPageFinished, which is what CheckoutActivity reacts to.
		String finished = TestApp.browse(link(paymentPage, "Pay now"));
		shadowOf(web).getWebViewClient().onPageFinished(web, finished);
		assertTrue(checkout.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());

		// Delivers the checkout result by hand, since Robolectric never returns it on its own.
		shadowOf(basket).receiveResult(checkoutIntent, Activity.RESULT_OK, null);
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Thank you for your order", shadowOf(thanks).getMessage().toString());
		thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the OK button posted, which empties the basket and finishes the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(db.basketGetList("S3").isEmpty());
		assertTrue(basket.isFinishing());
	}

	@Test
	public void refusedOrderShowsWhyAndKeepsBasket() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ProductDetailActivity scarf = productDetail("P4");
		// Three clicks make one basket line of quantity 3, one more than the 2 Wool scarves in
		// stock.
		for (int index = 0; index < 3; index++) {
			scarf.findViewById(R.id.productdetail_addtobasket).performClick();
		}
		final BasketActivity basket = TestApp.start(BasketActivity.class, BasketActivity.newInstance(TestApp.context(), "S3"));
		shadowOf(basket).clickMenuItem(R.id.action_checkout);
		TestApp.idleUntil(() -> "Sorry - only 2 of Wool scarf left in stock".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// A refused order starts no checkout screen, and the basket line keeps its quantity of 3.
		assertNull(shadowOf(basket).getNextStartedActivity());
		assertEquals(3, db.basketGetList("S3").get(0).getQuantity());
	}

	@Test
	public void filterChoiceNarrowsProductList() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ProductFilterActivity filter = TestApp.start(ProductFilterActivity.class, ProductFilterActivity.newInstance(TestApp.context(), "S3"));
		// The second child of the filter layout is the colour RadioGroup, whose first button is
		// "(any)".
		RadioGroup colours = (RadioGroup) ((android.widget.LinearLayout) filter.findViewById(R.id.sectionfilterlayout)).getChildAt(1);
		assertEquals("(any)", ((RadioButton) colours.getChildAt(0)).getText().toString());
		assertTrue(((RadioButton) colours.getChildAt(0)).isChecked());
		((RadioButton) colours.getChildAt(2)).performClick();
		assertEquals("Blue", db.sectionFilterList("S3").get(0).getSelectedValue());
		ProductFilterActivity reopened = TestApp.start(ProductFilterActivity.class, ProductFilterActivity.newInstance(TestApp.context(), "S3"));
		// A newly opened filter screen shows the stored choice.
		assertTrue(((RadioButton) ((RadioGroup) ((android.widget.LinearLayout) reopened.findViewById(R.id.sectionfilterlayout)).getChildAt(1)).getChildAt(2)).isChecked());

		ProductListActivity umbrellas = TestApp.start(ProductListActivity.class, ProductListActivity.newInstance(TestApp.context(), "S3", "K1", "", "Umbrellas"));
		// With Blue chosen, the sub-category stays and only Blue umbrella remains of the products.
		assertEquals("[Golf umbrellas, Blue umbrella]", rows((ListView) umbrellas.findViewById(R.id.productlist_listview)).toString());

		((RadioButton) colours.getChildAt(0)).performClick();
		// This asserts only that Blue is gone, and a null stored value would throw here.
		assertFalse(db.sectionFilterList("S3").get(0).getSelectedValue().equals("Blue"));
	}
}
