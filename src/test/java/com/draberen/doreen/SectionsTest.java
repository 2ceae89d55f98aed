/*
 * Opens each section screen of the app and checks what it renders and which activities it starts
 * in reply to drawer clicks, links, buttons, menu items, dialogs and scanner results. Screens come
 * from TestApp.section or TestApp.start, on data loaded by TestApp.freshWithContent or
 * TestApp.fresh. Each started intent is popped with the next helper, so one intent is consumed per
 * call and null means nothing was started. Robolectric shadows are used to set the camera feature,
 * the last known locations, a resolvable mail activity and strict activity checks. These settings
 * steer which branch of each screen runs.
 */
package com.draberen.doreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.data.ProductDataConnector;
import com.draberen.doreen.entity.ItemMapAnnotation;
import com.draberen.doreen.entity.ItemProduct;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SectionsTest {



	/**
	 * Pops one intent the activity started, or returns null when none is left.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Drops the package prefix, so an intent compares by simple class name such as "WebActivity".
	 */
	private static String screen(Intent intent) {
		return intent.getComponent().getClassName().replace("com.draberen.doreen.", "");
	}

	/**
	 * Moves the drawer animation forward frame by frame until its open state matches the one asked
	 * for, then asserts that state.
	 */
	private static void slideDrawer(DrawerLayout drawer, boolean open) {
		// Each pass advances the main looper by 16 ms, roughly one frame, and calls computeScroll
		// so the drawer moves. The limit of 200 passes, about 3.2 seconds, ends the loop if the
		// drawer never settles.
		for (int frame = 0; frame < 200 && drawer.isDrawerOpen(GravityCompat.START) != open; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void drawerOpensSectionsAsNewTaskAndBackTogglesIt() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		IntroActivity intro = TestApp.start(IntroActivity.class, new Intent(TestApp.context(), IntroActivity.class));

		ListView drawerList = (ListView) intro.findViewById(R.id.left_drawer);
		// The expected screen for drawer positions 1 to 11, in order. The two product sections
		// both open ProductListActivity.
		String[] screens = { "ContentListActivity", "ContentActivity", "ProductListActivity", "ProductListActivity", "WebActivity",
				"BespokeActivity", "RSSActivity", "GalleryActivity", "BranchListActivity", "WebshopCategoryActivity", "MessagesActivity" };
		for (int position = 1; position <= screens.length; position++) {
			shadowOf(drawerList).performItemClick(position);
			Intent intent = next(intro);
			assertEquals(screens[position - 1], screen(intent));
			// The flags must be exactly NEW_TASK and CLEAR_TASK, so each section replaces the task
			// instead of stacking on the intro.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
		}
		// The intro finishes once it has opened sections from the drawer.
		assertTrue(intro.isFinishing());

		// A section screen takes the app's title colour
		GalleryActivity root = TestApp.section(GalleryActivity.class, db, "S8");
		// The title is a Spanned whose first ForegroundColorSpan is opaque white, 0xFFFFFFFF.
		Spanned title = (Spanned) root.getActionBar().getTitle();
		assertEquals("Gallery", title.toString());
		assertEquals(0xFFFFFFFF, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		DrawerLayout drawer = (DrawerLayout) root.findViewById(R.id.drawer_layout);
		// On a section screen the first back press opens the drawer rather than leaving. The
		// second closes it, and the screen is still not finishing.
		root.onBackPressed();
		slideDrawer(drawer, true);
		root.onBackPressed();
		slideDrawer(drawer, false);
		assertFalse(root.isFinishing());
	}

	@Test
	public void contentPageRendersItemsAndFollowsItsLinks() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ContentActivity page = TestApp.section(ContentActivity.class, db, "S2");
		assertEquals("About Us", page.getActionBar().getTitle().toString());
		WebView web = (WebView) page.findViewById(R.id.content_webview);
		// Reads the HTML the page handed to the WebView as data.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The content uses the F1 style, so its CSS fragment appears in the page.
		assertTrue(html.contains("Welcome to Doreen's") && html.contains("font-family:Times New Roman,Droid Serif; font-size:15pt;"));
		assertTrue(html.contains("images/0/0/shopfront@2x.jpg") && html.contains("href=\"internal://12\""));

		// Pairs of an item number and the expected action plus data string. Item 7 sends with no
		// data, which reads "null", and item 12 views the meta stored for that item.
		String[] expected = {
				"5", Intent.ACTION_VIEW + " vnd.youtube:shop123",
				"7", Intent.ACTION_SEND + " null",
				"8", Intent.ACTION_DIAL + " tel:0161-555-0100",
				"12", Intent.ACTION_VIEW + " " + db.getContentItem("C10", 12).getContentMeta() };
		for (int index = 0; index < expected.length; index += 2) {
			// Returning true means the page handles the internal link itself and the WebView loads
			// nothing.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://" + expected[index]));
			Intent intent = next(page);
			assertEquals(expected[index + 1], intent.getAction() + " " + intent.getDataString());
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://6");
		// Item 6 opens a map whose first annotation lies at latitude 53.4808.
		ItemMapAnnotation where = ((ArrayList<ItemMapAnnotation>) next(page).getSerializableExtra("annotationArray")).get(0);
		assertEquals(53.4808, where.getLatitude(), 1e-9);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://4");
		// Item 4 opens a web screen on a document viewer address whose url parameter carries the
		// item's link.
		assertTrue(next(page).getStringExtra("url").startsWith("http://docs.google.com/gview?embedded=true&url=http://"));
		// An ordinary web link is not followed in place. It is passed as the "url" extra to a new
		// screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
		assertEquals("http://elsewhere.example/", next(page).getStringExtra("url"));

		// Scanning needs a camera
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://10");
		// Without the camera feature, item 10 shows only this toast and starts nothing.
		assertEquals("Camera is unavailable", ShadowToast.getTextOfLatestToast());
		// From here on the camera feature is reported, so scan items start the scanner.
		shadowOf(TestApp.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Each pair is an item number and the code the scanner hands back. Item 11 also starts the
		// scanner with qrCode set to true.
		String[][] scans = { { "10", "hello" }, { "10", "http://qr.example/x" }, { "11", "4006381333931" } };
		for (String[] scan : scans) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://" + scan[0]);
			Intent scanner = next(page);
			assertTrue(scanner.getBooleanExtra("qrCode", false));
			// Delivers the scanner's result to the page as if the scanner had returned it.
			shadowOf(page).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("barcode", scan[1]));
		}
		// Plain text such as "hello" holds no link, so it only raises this toast.
		assertEquals("URL not found in code", ShadowToast.getTextOfLatestToast());
		// The EAN code opens the products page of S3 with bc set to the code, and the QR code
		// opens its link unchanged.
		assertTrue(next(page).getStringExtra("url").endsWith("products.aspx?secid=S3&bc=4006381333931"));
		assertEquals("http://qr.example/x", next(page).getStringExtra("url"));

		// A device without a dialer, such as a tablet, leaves a phone item without an action
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// checkActivities makes unresolvable intents fail. With no dialer registered, item 8
		// starts nothing and the call still returns normally.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "internal://8");
		assertNull(next(page));
	}

	@Test
	public void basketLinesChangeQuantityRemoveAndOpenProduct() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ProductDataConnector pdc = new ProductDataConnector();
		ItemProduct umbrella = pdc.retrieveProduct(TestApp.context(), "S3", "K1", "P2");
		// Builds one base line and one line for variation 0 ("P2-STD").
		db.basketAddProduct(umbrella, null);
		db.basketAddProduct(umbrella, umbrella.getVariations().get(0));
		BasketActivity basket = TestApp.start(BasketActivity.class, BasketActivity.newInstance(TestApp.context(), "S3"));
		ListView list = (ListView) basket.findViewById(R.id.basket_listview);
		assertEquals(2, list.getCount());

		// Tapping the quantity of row 1 opens a dialog with a number picker.
		list.getAdapter().getView(1, null, list).findViewById(R.id.basketrow_quantity).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(5);
		dialog.findViewById(R.id.basketquantity_ok).performClick();
		// OK writes 5 to row 1 only, and row 0 keeps its quantity of 1.
		assertEquals(1, db.basketGetList("S3").get(0).getQuantity());
		assertEquals(5, db.basketGetList("S3").get(1).getQuantity());

		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.basket_check)).setChecked(true);
		// Remove deletes the checked base row, and the list view shrinks at once to the
		// variation's line.
		shadowOf(basket).clickMenuItem(R.id.action_remove);
		assertEquals(1, list.getCount());
		assertEquals("P2-STD", db.basketGetList("S3").get(0).getVariationID());

		// A row opens ProductDetailActivity for that line's product ID.
		shadowOf(list).performItemClick(0);
		Intent detail = next(basket);
		assertEquals("ProductDetailActivity", screen(detail));
		assertEquals("P2", detail.getStringExtra("productID"));
	}

	@Test
	public void favouritesListOpenAndRemove() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		ProductDataConnector pdc = new ProductDataConnector();
		db.wishListAddItem(pdc.retrieveProduct(TestApp.context(), "S3", "K1", "P1"));
		db.wishListAddItem(pdc.retrieveProduct(TestApp.context(), "S3", "K2", "P4"));
		WishListActivity faves = TestApp.start(WishListActivity.class, WishListActivity.newInstance(TestApp.context(), "S3"));
		ListView list = (ListView) faves.findViewById(R.id.wishlist_listview);
		// Row 1 shows the second product added, the scarf.
		assertEquals("Wool scarf", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.wishlist_title)).getText().toString());

		// The tap passes both the product ID and the category ID, which the detail screen needs to
		// find the product.
		shadowOf(list).performItemClick(1);
		Intent detail = next(faves);
		assertEquals("P4", detail.getStringExtra("productID"));
		assertEquals("K2", detail.getStringExtra("categoryID"));

		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.wishlist_check)).setChecked(true);
		// Removing the checked row 0 leaves only P4 in the stored list.
		shadowOf(faves).clickMenuItem(R.id.action_remove);
		assertEquals(1, list.getCount());
		assertEquals("P4", db.wishListList("S3").get(0).getProductID());
	}

	@Test
	public void galleryOpensPagerAtTappedImage() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		GalleryActivity gallery = TestApp.section(GalleryActivity.class, db, "S8");
		GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
		// The grid holds three images.
		assertEquals(3, grid.getCount());
		// Tapping index 1 passes the whole URL list, with G2's 1000x1000 path at index 1.
		shadowOf(grid).performItemClick(1);
		Intent pagerIntent = next(gallery);
		assertEquals(3, pagerIntent.getStringArrayListExtra("imageURLs").size());
		assertTrue(pagerIntent.getStringArrayListExtra("imageURLs").get(1).endsWith("gallery/1000/1000/G2.jpg"));
		ImagePagerActivity pager = TestApp.start(ImagePagerActivity.class, pagerIntent);
		// The pager opens on page 1, the tapped image, rather than on the first page.
		assertEquals(1, ((ViewPager) ((ViewGroup) pager.findViewById(R.id.activity_frame)).getChildAt(0)).getCurrentItem());
	}

	/**
	 * Renders each row and joins its title and subtitle with '/'. Folder rows have an empty
	 * subtitle, as "North/" shows.
	 */
	private static List<String> branchRows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int index = 0; index < list.getCount(); index++) {
			View row = list.getAdapter().getView(index, null, list);
			rows.add(((TextView) row.findViewById(R.id.branchlist_title)).getText() + "/" + ((TextView) row.findViewById(R.id.branchlist_subtitle)).getText());
		}
		return rows;
	}

	@Test
	public void branchesListFoldersFirstAndSortByDistance() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		// Every provider reports the same last location, so the screen finds it whichever provider
		// it asks.
		Location nearLondon = new Location(LocationManager.GPS_PROVIDER);
		nearLondon.setLatitude(51.5);
		nearLondon.setLongitude(-0.1);
		LocationManager locations = (LocationManager) TestApp.context().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setLastKnownLocation(provider, nearLondon);
		}
		BranchListActivity branches = TestApp.section(BranchListActivity.class, db, "S9");
		ListView list = (ListView) branches.findViewById(R.id.branchlist_listview);
		// The default order puts the folder first, then the branches alphabetically.
		assertEquals("[North/, Brighton/BN2 1AA, London/London]", branchRows(list).toString());

		// Sorting by location puts the nearer London ahead of Brighton. Sorting alphabetically
		// restores the default, and the folder stays first in both.
		shadowOf(branches).clickMenuItem(R.id.action_bl_loc);
		assertEquals("[North/, London/London, Brighton/BN2 1AA]", branchRows(list).toString());
		shadowOf(branches).clickMenuItem(R.id.action_bl_alpha);
		assertEquals("[North/, Brighton/BN2 1AA, London/London]", branchRows(list).toString());

		// Tapping the folder opens another BranchListActivity listing its own folder and its
		// branch.
		shadowOf(list).performItemClick(0);
		BranchListActivity north = TestApp.start(BranchListActivity.class, next(branches));
		assertEquals("[Scotland/, Manchester/Manchester]", branchRows((ListView) north.findViewById(R.id.branchlist_listview)).toString());
		// In alphabetical order row 2 is London, so the tap passes B1.
		shadowOf(list).performItemClick(2);
		assertEquals("B1", next(branches).getStringExtra("branchID"));
	}

	@Test
	public void branchDetailShowsAndActs() throws Exception {
		TestApp.freshWithContent();
		// The address parts are joined with newlines, and the fax field shows its own number.
		BranchDetailActivity london = TestApp.start(BranchDetailActivity.class, BranchDetailActivity.newInstance(TestApp.context(), "S9", "B1", "London"));
		assertEquals("1 High Street\nLondon\nEC1A 1AA", ((TextView) london.findViewById(R.id.branchview_address)).getText().toString());
		assertEquals("020-555-0101", ((TextView) london.findViewById(R.id.branchview_fax)).getText().toString());

		// Registers an activity for ACTION_SEND of any type, so the email intent built below can
		// resolve.
		Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
		ResolveInfo mailer = new ResolveInfo();
		mailer.activityInfo = new ActivityInfo();
		mailer.activityInfo.packageName = "mail.example";
		mailer.activityInfo.name = "Mailer";
		shadowOf(TestApp.context().getPackageManager()).addResolveInfoForIntent(send, mailer);

		// The call button dials the phone number, not the fax number shown above.
		london.findViewById(R.id.branchview_buttoncall).performClick();
		assertEquals("tel:020-555-0100", next(london).getDataString());
		// The email button puts the branch address first in EXTRA_EMAIL.
		london.findViewById(R.id.branchview_buttonemail).performClick();
		assertEquals("london@doreen.example", next(london).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		london.findViewById(R.id.branchview_buttonweb).performClick();
		assertTrue(next(london).getStringExtra("url").endsWith("page.aspx?p=london"));
		// The image opens the pager on B1's 1000x1000 branch image.
		london.findViewById(R.id.branchview_image).performClick();
		assertTrue(next(london).getStringArrayListExtra("imageURLs").get(0).endsWith("branchimage/1000/1000/B1.jpg"));
		// The map button passes the branch name as the map title.
		london.findViewById(R.id.branchview_buttonmap).performClick();
		Intent mapIntent = next(london);
		assertEquals("London", mapIntent.getStringExtra("title"));

		// The map marks the branch and centres on it
		MapActivity map = TestApp.start(MapActivity.class, mapIntent);
		// Runs the queued main-looper work so the map is set up before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap googleMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
		assertEquals(14, googleMap.getZoom(), 0);
		assertEquals(51.5074, googleMap.getTarget().latitude, 1e-9);
		assertEquals("London", googleMap.getMarkers().get(0).getTitle());

		// Empty phone, email and website, and a location that is not a number, leave their buttons
		// without an action
		TestApp.database(DBMainConnector.getManager(TestApp.context())).execSQL("UPDATE branchdetail SET latitude = '' WHERE branchid = 'B2'");
		BranchDetailActivity brighton = TestApp.start(BranchDetailActivity.class, BranchDetailActivity.newInstance(TestApp.context(), "S9", "B2", "Brighton"));
		assertEquals("5 Sea Road\nKemptown\nEast Sussex\nBN2 1AA", ((TextView) brighton.findViewById(R.id.branchview_address)).getText().toString());
		// None of the five controls on Brighton starts an activity, which the null below confirms.
		for (int id : new int[] { R.id.branchview_buttoncall, R.id.branchview_buttonemail, R.id.branchview_buttonweb, R.id.branchview_image, R.id.branchview_buttonmap }) {
			brighton.findViewById(id).performClick();
		}
		assertNull(next(brighton));
	}

	@Test
	public void mapMarksEveryAnnotation() throws Exception {
		TestApp.freshWithContent();
		ArrayList<ItemMapAnnotation> points = new ArrayList<ItemMapAnnotation>();
		// Each annotation is built from a "latitude,longitude" string.
		points.add(new ItemMapAnnotation("55.9533,-3.1883"));
		points.add(new ItemMapAnnotation("53.4808,-2.2426"));
		MapActivity map = TestApp.start(MapActivity.class, MapActivity.newInstance(TestApp.context(), "Map", points));
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap googleMap = ((MapView) map.findViewById(R.id.mapview)).getMap();
		// One marker per point, in list order. The camera centres on the first point's longitude,
		// -3.1883.
		assertEquals(2, googleMap.getMarkers().size());
		assertEquals(-3.1883, googleMap.getTarget().longitude, 1e-9);
		assertEquals(-2.2426, googleMap.getMarkers().get(1).getPosition().longitude, 1e-9);
	}

	@Test
	public void webPageAndBespokeSections() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		// The web section loads its stored content directly as the URL.
		WebActivity web = TestApp.section(WebActivity.class, db, "S5");
		assertEquals("Website", web.getActionBar().getTitle().toString());
		WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.activity_frame)).getChildAt(0);
		assertEquals(db.getSection("S5").getContent(), shadowOf(webView).getLastLoadedUrl());

		// The bespoke section loads HTML data, which holds its heading.
		BespokeActivity bespoke = TestApp.section(BespokeActivity.class, db, "S6");
		assertEquals("Our Story", bespoke.getActionBar().getTitle().toString());
		WebView page = (WebView) ((ViewGroup) bespoke.findViewById(R.id.activity_frame)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Our story</h1>"));
	}

	@Test
	public void scannerTakesCodesOfItsModeOrIsCancelled() throws Exception {
		TestApp.fresh();
		// Runs once in QR mode and once in barcode mode.
		for (boolean qr : new boolean[] { true, false }) {
			ScannerActivity scanner = TestApp.start(ScannerActivity.class, ScannerActivity.newInstance(TestApp.context(), qr));
			ZBarScannerView view = (ZBarScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
			// decode returns false for a code of the other kind and leaves no result set.
			assertFalse(view.decode("wrong kind", qr ? BarcodeFormat.EAN13 : BarcodeFormat.QRCODE));
			assertTrue(view.decode("12345670", qr ? BarcodeFormat.QRCODE : BarcodeFormat.EAN8));
			// An accepted code finishes with RESULT_OK and puts its text under "barcode".
			assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
			assertEquals("12345670", shadowOf(scanner).getResultIntent().getStringExtra("barcode"));
		}
		// Back finishes a scanner that has taken no code, with RESULT_CANCELED.
		ScannerActivity cancelled = TestApp.start(ScannerActivity.class, ScannerActivity.newInstance(TestApp.context(), false));
		cancelled.onBackPressed();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}
}
