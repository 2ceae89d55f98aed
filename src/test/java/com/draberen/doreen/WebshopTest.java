/*
 * Robolectric tests for the web shop of section S10, whose categories, products, basket and orders
 * come from a remote shop over the network. The basket's IDs live in the "WebshopPrefs"
 * preferences, read through F4AWebshopBasket, and freshShop clears them before each test along
 * with resetting the database. Screens are started from the intents the previous screen recorded,
 * and delivered results are handed back with receiveResult. Pages the shop opens in WebViews are
 * completed by finishPage, which requests the URL with TestApp.browse and reports the final URL to
 * the activity's WebViewClient.
 */
package com.draberen.doreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.WebshopCategory;
import com.draberen.doreen.entity.WebshopProduct;
import com.draberen.doreen.utility.F4AWebshopBasket;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class WebshopTest {

	@Before
	public void freshShop() throws Exception {
		TestApp.freshWithContent();
		// Clearing the preferences drops any basket ID a previous test left, and commit writes
		// synchronously before the test starts.
		TestApp.context().getSharedPreferences("WebshopPrefs", 0).edit().clear().commit();
	}


	/**
	 * The tests pass parent -1 for the top (category 0), 0 for its children and 1 for Knives
	 * (category 2), a child of Kitchen.
	 */
	private static WebshopCategoryActivity category(int categoryID, int parentID) {
		return TestApp.start(WebshopCategoryActivity.class, WebshopCategoryActivity.newInstance(TestApp.context(), "S10", categoryID, "", parentID, null, false));
	}

	private static List<String> rows(final ListView list) throws Exception {
		TestApp.idleUntil(() -> list.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int index = 0; index < list.getCount(); index++) {
			Object item = list.getItemAtPosition(index);
			// Any row that is not a WebshopCategory is cast to WebshopProduct.
			names.add(item instanceof WebshopCategory ? ((WebshopCategory) item).catName : ((WebshopProduct) item).prodName);
		}
		return names;
	}

	/** The web view's part: loads what the activity loaded, or the link on it, and finishes the page. */
	private static void finishPage(WebView web, String link) throws Exception {
		// getLastLoadedUrl is null until the activity loads a page, and new URL(null) would then
		// throw, so callers wait for a URL first.
		String url = shadowOf(web).getLastLoadedUrl();
		// With a null link the page itself is requested; otherwise the named link on it is
		// followed, as a user's tap would be.
		String finished = TestApp.browse(link == null ? url : ShopTest.link(url, link));
		shadowOf(web).getWebViewClient().onPageFinished(web, finished);
	}

	private static int basketCount() {
		// Builds a new F4AWebshopBasket on each call, so every poll in idleUntil asks again.
		return new F4AWebshopBasket(TestApp.context(), "S10").getBasketItemCount();
	}

	@Test
	public void browsesCategoriesAndGoesBackUp() throws Exception {
		Intent intent = new VCManager(TestApp.context()).getIntentForSection(DBMainConnector.getManager(TestApp.context()).getSection("S10"));
		WebshopCategoryActivity top = TestApp.start(WebshopCategoryActivity.class, intent);
		ListView list = (ListView) top.findViewById(R.id.webshopcategory_listview);
		assertEquals("[Kitchen, Gift ideas]", rows(list).toString());
		assertEquals("Top", top.getActionBar().getTitle().toString());

		shadowOf(list).performItemClick(0);
		WebshopCategoryActivity kitchen = TestApp.start(WebshopCategoryActivity.class, shadowOf(top).getNextStartedActivity());
		assertEquals("[Knives, Teapot, Mug]", rows((ListView) kitchen.findViewById(R.id.webshopcategory_listview)).toString());
		View mug = ((ListView) kitchen.findViewById(R.id.webshopcategory_listview)).getAdapter().getView(2, null, null);
		// Inflates the Mug row directly to read its description, which shows the price.
		assertEquals("\u00a36.50", ((TextView) mug.findViewById(R.id.webshopcategoryrow_desc)).getText().toString());

		// Back from a sub-category opens its parent; Back from the top leaves the shop's pages
		kitchen.onBackPressed();
		// Back on a sub-category finishes it and starts its parent: Kitchen's parent is the top,
		// category 0.
		assertTrue(kitchen.isFinishing());
		Intent parent = shadowOf(kitchen).getNextStartedActivity();
		// -5 as the default tells a missing extra apart from category 0.
		assertEquals(0, parent.getIntExtra("CurrentCategoryID", -5));
		assertEquals("Top", parent.getStringExtra("CurrentCategoryName"));
		top.onBackPressed();
		// Back on the top starts no other shop screen.
		assertNull(shadowOf(top).getNextStartedActivity());
	}

	@Test
	public void searchFindsProductsByNameOrDetails() throws Exception {
		WebshopCategoryActivity top = category(0, -1);
		rows((ListView) top.findViewById(R.id.webshopcategory_listview));
		shadowOf(top).clickMenuItem(R.id.action_wc_search);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("steel");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebshopCategoryActivity results = TestApp.start(WebshopCategoryActivity.class, shadowOf(top).getNextStartedActivity());
		assertEquals("[Chef knife]", rows((ListView) results.findViewById(R.id.webshopcategory_listview)).toString());
	}

	@Test
	public void chooseVariationAddToBasketAndCompleteOrder() throws Exception {
		final WebshopCategoryActivity knives = category(2, 1);
		ListView list = (ListView) knives.findViewById(R.id.webshopcategory_listview);
		assertEquals("[Chef knife]", rows(list).toString());
		shadowOf(list).performItemClick(0);
		// The product screen is started only after background work; peek leaves the intent for
		// getNextStartedActivity below.
		TestApp.idleUntil(() -> shadowOf(knives).peekNextStartedActivity() != null);
		WebshopProductActivity product = TestApp.start(WebshopProductActivity.class, shadowOf(knives).getNextStartedActivity());
		assertEquals("Chef knife", product.getActionBar().getTitle().toString());
		String info = shadowOf((WebView) product.findViewById(R.id.productdetail_infoscroll)).getLastLoadDataWithBaseURL().data;
		// The HTML shows the lowest variation price after "from", with the pound sign as the
		// &pound; entity.
		assertTrue(info.contains("from &pound;25.00") && info.contains("<li>Carbon steel</li>"));
		assertEquals(1, ((ListView) product.findViewById(R.id.productdetail_imagelist)).getCount());

		product.findViewById(R.id.productdetail_addtobasket).performClick();
		// A product with variations opens the variation chooser before anything is added.
		Intent chooseIntent = shadowOf(product).getNextStartedActivity();
		WebshopVariationActivity choose = TestApp.start(WebshopVariationActivity.class, chooseIntent);
		ListView variations = (ListView) choose.findViewById(R.id.webshopvariation_listview);
		View large = variations.getAdapter().getView(1, null, null);
		// The second variation is out of stock, so clicking it leaves the chooser open; the first
		// returns VariationID 201.
		assertEquals("\u00a335.00 (out of stock)", ((TextView) large.findViewById(R.id.productlistrow_desc)).getText().toString());
		shadowOf(variations).performItemClick(1);
		assertFalse(choose.isFinishing());
		shadowOf(variations).performItemClick(0);
		assertEquals(201, shadowOf(choose).getResultIntent().getIntExtra("VariationID", 0));

		// Hands the chooser's result back, after which the product screen starts the add-to-basket
		// web screen.
		shadowOf(product).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		Intent addIntent = shadowOf(product).getNextStartedActivity();
		WebshopAddToBasketActivity add = TestApp.start(WebshopAddToBasketActivity.class, addIntent);
		// Loading the add page itself completes the add, so no link is followed.
		finishPage((WebView) add.findViewById(R.id.webshop_atbweb), null);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(product).receiveResult(addIntent, Activity.RESULT_OK, null);
		assertEquals("Added to Basket", ShadowToast.getTextOfLatestToast());
		// The basket count is updated by background work, so it is polled.
		TestApp.idleUntil(() -> basketCount() == 1);

		shadowOf(knives).clickMenuItem(R.id.action_wc_basket);
		Intent checkoutIntent = shadowOf(knives).getNextStartedActivity();
		final WebshopCheckoutActivity checkout = TestApp.start(WebshopCheckoutActivity.class, checkoutIntent);
		final WebView web = (WebView) checkout.findViewById(R.id.webshop_coweb);
		// The checkout page is loaded only after background work, so its URL is awaited.
		TestApp.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		finishPage(web, "Place order");
		// Following "Place order" ends on a page that the activity reports as a completed order.
		assertTrue(shadowOf(checkout).getResultIntent().getBooleanExtra(WebshopCheckoutActivity.ORDER_COMPLETE_RESULT, false));
		shadowOf(knives).receiveResult(checkoutIntent, Activity.RESULT_OK, shadowOf(checkout).getResultIntent());
		assertEquals("Order Complete - thank you", ShadowToast.getTextOfLatestToast());
		// A completed order leaves the basket empty.
		assertEquals(0, basketCount());
	}

	@Test
	public void cancelledOrderSaysSo() throws Exception {
		final WebshopCategoryActivity kitchen = category(1, 0);
		rows((ListView) kitchen.findViewById(R.id.webshopcategory_listview));
		// Waits until opening a category has given the basket an ID, since freshShop cleared it.
		TestApp.idleUntil(() -> !new F4AWebshopBasket(TestApp.context(), "S10").getBasketID().isEmpty());
		shadowOf(kitchen).clickMenuItem(R.id.action_wc_basket);
		Intent checkoutIntent = shadowOf(kitchen).getNextStartedActivity();
		WebshopCheckoutActivity checkout = TestApp.start(WebshopCheckoutActivity.class, checkoutIntent);
		final WebView web = (WebView) checkout.findViewById(R.id.webshop_coweb);
		TestApp.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The basket is empty, so the basket page ends on orderfail
		finishPage(web, null);
		// The activity reports the result through its result intent, which is handed back as the
		// system would.
		shadowOf(kitchen).receiveResult(checkoutIntent, Activity.RESULT_OK, shadowOf(checkout).getResultIntent());
		assertEquals("Sorry - your order did not complete", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nonSellingCategoryHidesBuying() throws Exception {
		final WebshopCategoryActivity gifts = category(3, 0);
		ListView list = (ListView) gifts.findViewById(R.id.webshopcategory_listview);
		assertEquals("[Gift card]", rows(list).toString());
		// Builds the options menu into a RoboMenu to read its items' enabled state directly.
		RoboMenu menu = new RoboMenu(gifts);
		gifts.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_wc_basket).isEnabled());

		shadowOf(list).performItemClick(0);
		TestApp.idleUntil(() -> shadowOf(gifts).peekNextStartedActivity() != null);
		WebshopProductActivity product = TestApp.start(WebshopProductActivity.class, shadowOf(gifts).getNextStartedActivity());
		// A product in a category that does not sell has no basket button.
		assertEquals(View.GONE, product.findViewById(R.id.productdetail_addtobasket).getVisibility());
	}

	@Test
	public void failuresSaySorry() throws Exception {
		// Category 99 is unknown to the shop, so its list request fails with a toast.
		category(99, 0);
		TestApp.idleUntil(() -> "Sorry - the category list could not be retrieved".equals(ShadowToast.getTextOfLatestToast()));

		// A basket the shop does not know cannot be checked out
		TestApp.context().getSharedPreferences("WebshopPrefs", 0).edit().putString("BasketID", "1").putString("VerifyID", "x").commit();
		WebshopCheckoutActivity checkout = TestApp.start(WebshopCheckoutActivity.class, WebshopCheckoutActivity.newInstance(TestApp.context(), "S10"));
		TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Sorry - basket registration did not complete"));
		// Registration failed, so the checkout WebView never loads a page.
		assertNull(shadowOf((WebView) checkout.findViewById(R.id.webshop_coweb)).getLastLoadedUrl());
	}
}
