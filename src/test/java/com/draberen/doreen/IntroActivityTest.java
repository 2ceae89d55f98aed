/*
 * Drives IntroActivity and the update handling of DBMainConnector. Starting the intro screen
 * should fill the navigation drawer, show the day's message, load the splash and header images and
 * store the pack's modification stamp. The info menu item flips the about box between invisible
 * and visible. processUpdate should apply a newer pack, leave data unchanged when nothing is
 * newer, and roll back a pack that lacks its modification stamp. Each test begins from
 * TestApp.fresh or TestApp.freshWithContent, so no test depends on another's state.
 */
package com.draberen.doreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.data.RemoteDataConnector;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.utility.FreecomSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class IntroActivityTest {

	/**
	 * Starts at position 1, so position 0 is never read as a section. Every later item is cast to
	 * ItemSection, so any other item type past position 0 would throw ClassCastException.
	 */
	private static List<String> drawerEntries(ListView drawer) {
		List<String> names = new ArrayList<String>();
		for (int index = 1; index < drawer.getCount(); index++) {
			names.add(((ItemSection) drawer.getItemAtPosition(index)).getSectionName());
		}
		return names;
	}

	@Test
	public void startUpdatesContentAndShowsTodaysMessage() throws Exception {
		TestApp.fresh();
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		final ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		final TextView message = (TextView) activity.findViewById(R.id.intro_message_text);

		// The content arrives after setup returns, so the test idles until the drawer holds more
		// than two rows and the message has some text. Asserting straight after setup could see an
		// empty drawer.
		TestApp.idleUntil(() -> drawer.getCount() > 2 && message.getText().length() > 0);

		assertEquals("[News, About Us, Shop, Catalogue, Website, Our Story, Blog, Gallery, Branches, Webshop, Messages]",
				drawerEntries(drawer).toString());
		assertEquals("Half price on all umbrellas today", message.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.intro_pushmessage).getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.splash_image)).getDrawable());
		assertNotNull(((ImageView) activity.findViewById(R.id.nav_header_image)).getDrawable());
		// The stored stamp must match the fetched pack, because updateRules passes this value to
		// FreecomSettings.updateURL to ask only for newer changes.
		assertEquals("2026-06-01T09:00:00", DBMainConnector.getManager(activity).getModificationDate());
	}

	@Test
	public void infoMenuItemTogglesAboutBox() throws Exception {
		TestApp.fresh();
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		View about = activity.findViewById(R.id.about_box);
		assertEquals(View.INVISIBLE, about.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.action_intro_info);
		assertEquals(View.VISIBLE, about.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.action_intro_info);
		assertEquals(View.INVISIBLE, about.getVisibility());
	}

	@Test
	public void updateRules() throws Exception {
		// The baseline for the checks below is 11 sections and 2 advertisements.
		DBMainConnector db = TestApp.freshWithContent();
		assertEquals(11, db.getSectionList(false).size());

		// An update that is not newer than the last one brings nothing to apply
		String url = FreecomSettings.updateURL(db.getModificationDate());
		// The request asks only for changes since the stored stamp. Processing its reply must
		// leave both counts as they were.
		JSONObject nothing = new RemoteDataConnector().getJSONDocument(TestApp.context(), url);
		db.processUpdate(nothing);
		assertEquals(11, db.getSectionList(false).size());
		assertEquals(2, db.getAdvertisementList().size());

		// A newer update that changes a font style reaches the screens opened after it
		ListView rows = (ListView) TestApp.section(ContentListActivity.class, db, "S1").findViewById(R.id.contentlist_list);
		// Row 0 of S1 starts navy, rgb(0,0,128). Setting fontred to 200 and fontblue to 0 in font
		// style 0, with green left at 0, gives the rgb(200,0,0) expected after the update.
		assertEquals(Color.rgb(0, 0, 128), ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.contentlist_row_title)).getCurrentTextColor());
		// An early stamp fetches a full pack. Its modificationdate is then raised above the stored
		// one so that processUpdate treats the pack as newer.
		JSONObject newer = new RemoteDataConnector().getJSONDocument(TestApp.context(), FreecomSettings.updateURL("2000-01-01T00:00:00"));
		newer.put("modificationdate", "2026-07-01T09:00:00");
		newer.getJSONArray("fontstyle").getJSONObject(0).put("fontred", "200").put("fontblue", "0");
		db.processUpdate(newer);
		// Runs the tasks queued on the main looper before the screen is opened again.
		shadowOf(Looper.getMainLooper()).idle();
		// A new ContentListActivity is built because the new colour is expected on screens opened
		// after the update.
		rows = (ListView) TestApp.section(ContentListActivity.class, db, "S1").findViewById(R.id.contentlist_list);
		assertEquals(Color.rgb(200, 0, 0), ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.contentlist_row_title)).getCurrentTextColor());

		// A pack without its modification date is rolled back whole
		TestApp.fresh();
		// After fresh() the database starts with no sections and its initial stamp. That is the
		// state a whole rollback must return to.
		db = DBMainConnector.getManager(TestApp.context());
		JSONObject pack = new RemoteDataConnector().getJSONDocument(TestApp.context(), FreecomSettings.updateURL(db.getModificationDate()));
		pack.remove("modificationdate");
		db.processUpdate(pack);
		// Nothing from the pack survives, and the stamp stays at its starting value rather than
		// taking a partial update.
		assertTrue(db.getSectionList(false).isEmpty());
		assertEquals("2000-01-01T00:00:00", db.getModificationDate());
	}
}
