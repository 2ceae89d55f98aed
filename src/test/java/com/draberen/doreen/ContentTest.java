/*
 * Drives the messages, content list and RSS screens under Robolectric against server content set
 * up by TestApp. The tests check row text and colours, the intents that taps start, the advert
 * bar's rotation and the refresh on a pull-down. Each test starts from TestApp's fresh content
 * state, then idles the main looper until the background load has installed an adapter, because
 * the lists fill asynchronously. The swipe helper fakes a drag, and the row helper builds a row
 * view straight from the adapter.
 */
package com.draberen.doreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.utility.FreecomSettings;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ContentTest {


	/** A pull down on the list. */
	private static void swipe(SwipeRefreshLayout layout) {
		// The drag starts near the top, moves down in steps of 100 pixels to 1000 and then lifts,
		// which is long enough for SwipeRefreshLayout to start a refresh, as the tests assert.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 100; y <= 1000; y += 100) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	/**
	 * Passes no recycled view, so the adapter builds the row even when the list has not laid it
	 * out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void messagesListShowsEveryMessageAndRefreshesOnSwipe() throws Exception {
		TestApp.freshWithContent();
		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, MessagesActivity.newInstance(TestApp.context())).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.messages_listview);
		TestApp.idleUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getCount());
		View first = row(list, 0);
		assertEquals("Half price on all umbrellas today", ((TextView) first.findViewById(R.id.messagelist_detail)).getText().toString());
		assertEquals(LocalDate.now().toString(), ((TextView) first.findViewById(R.id.messagelist_date)).getText().toString());

		// Kept so that the wait below can tell when the refresh has installed a new adapter.
		final ListAdapter before = list.getAdapter();
		final SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.messages_layout);
		swipe(layout);
		// The swipe alone starts the refresh, and the refresh ends only once the reload has
		// replaced the adapter.
		assertTrue(layout.isRefreshing());
		TestApp.idleUntil(() -> list.getAdapter() != before);
		assertFalse(layout.isRefreshing());
		assertEquals(3, list.getCount());
	}

	@Test
	public void contentListRowsAdvertsAndSectionLinks() throws Exception {
		// freshWithContent returns the database, so sections can be read by ID, here S1.
		DBMainConnector db = TestApp.freshWithContent();
		ActivityController<ContentListActivity> screen = Robolectric.buildActivity(ContentListActivity.class,
				new VCManager(TestApp.context()).getIntentForSection(db.getSection("S1"))).setup();
		ContentListActivity activity = screen.get();
		assertEquals("News", activity.getActionBar().getTitle().toString());
		ListView list = (ListView) activity.findViewById(R.id.contentlist_list);
		assertEquals(2, list.getCount());
		View first = row(list, 0);
		TextView title = (TextView) first.findViewById(R.id.contentlist_row_title);
		assertEquals("Spring opening hours", title.getText().toString());
		assertEquals(Color.rgb(0, 0, 128), title.getCurrentTextColor());
		assertEquals("Open late every Thursday", ((TextView) first.findViewById(R.id.contentlist_row_description)).getText().toString());
		// The second row has no description, so its description view is hidden rather than left
		// blank.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.contentlist_row_description).getVisibility());

		// A page row opens its content page; a type-2 row opens the section its meta names
		shadowOf(list).performItemClick(0);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("C1", page.getStringExtra("ContentID"));
		shadowOf(list).performItemClick(1);
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("S3", shop.getStringExtra("sectionID"));

		// The advert bar shows the adverts; a tap opens the advert's redirect
		ViewGroup adverts = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.contentlist_advertbox)).getChildAt(0);
		assertEquals(2, adverts.getChildCount());
		// The first advert is child 1 and the second is child 0; the second stays invisible until
		// its turn comes.
		View firstAdvert = adverts.getChildAt(1);
		View secondAdvert = adverts.getChildAt(0);
		assertEquals(View.INVISIBLE, secondAdvert.getVisibility());
		firstAdvert.performClick();
		Intent redirect = shadowOf(activity).getNextStartedActivity();
		// The tap opens the redirect URL for advert A1, and following that redirect must end on
		// the spring-sale page.
		assertEquals(FreecomSettings.advertisementRedirectURL("A1"), redirect.getDataString());
		assertTrue(TestApp.browse(redirect.getDataString()).endsWith("/content/page.aspx?p=spring-sale"));

		// After 7 seconds the next advert rotates in; it has no target, so a tap opens nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(View.VISIBLE, secondAdvert.getVisibility());
		secondAdvert.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A destroyed screen's adverts stop rotating
		screen.pause().stop().destroy();
		// Read after destroy: if rotation were still running, idling another 7 seconds would put a
		// new animation on the advert.
		Animation shown = firstAdvert.getAnimation();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertSame(shown, firstAdvert.getAnimation());
	}

	@Test
	public void rssListsPostsAndOpensPost() throws Exception {
		DBMainConnector db = TestApp.freshWithContent();
		RSSActivity activity = TestApp.section(RSSActivity.class, db, "S7");
		// The loading dialog shows over the screen's own window
		assertSame(activity.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
		final ListView list = (ListView) activity.findViewById(R.id.rss_listview);
		TestApp.idleUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		View first = row(list, 0);
		assertEquals("New spring range", ((TextView) first.findViewById(R.id.rss_title)).getText().toString());
		assertEquals("Fresh colours for the new season.", ((TextView) first.findViewById(R.id.rss_detail)).getText().toString());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.rss_detail).getVisibility());

		shadowOf(list).performItemClick(1);
		Intent post = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), post.getComponent().getClassName());
		// The post's link opens in WebActivity with the post title as heading. Only the end of the
		// URL is checked, because the host belongs to the test server.
		assertTrue(post.getStringExtra("url").endsWith("/content/page.aspx?p=team"));
		assertEquals("Meet the team", post.getStringExtra("title"));

		final ListAdapter before = list.getAdapter();
		swipe((SwipeRefreshLayout) activity.findViewById(R.id.rss_layout));
		TestApp.idleUntil(() -> list.getAdapter() != before);
		// The refresh must install a new adapter rather than update the old one.
		assertNotSame(before, list.getAdapter());
		assertEquals(2, list.getCount());
	}
}
