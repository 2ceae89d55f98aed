/*
 * Runs the launcher screen under Robolectric from a fresh app state. It waits until the drawer
 * holds more than two rows and the intro message has text, then prints the title, each section
 * name in the drawer and the push message. A timeout is reported and the printing goes on with
 * whatever has loaded, so the test has no assertion of its own.
 */
package com.draberen.doreen;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.doreen.entity.ItemSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The app's start (see README): launches the launcher activity as a user would, lets the content
 * update and the message download finish, and prints what the screen shows.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestApp.fresh();
		final IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		final ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		final TextView message = (TextView) activity.findViewById(R.id.intro_message_text);
		try {
			TestApp.idleUntil(() -> drawer.getCount() > 2 && message.getText().length() > 0);
		} catch (AssertionError e) {
			System.out.println("(the content server did not answer in time)");
		}

		System.out.println("Title: " + activity.getActionBar().getTitle());
		System.out.println("Drawer:");
		ListAdapter adapter = drawer.getAdapter();
		for (int index = 0; index < adapter.getCount(); index++) {
			Object item = adapter.getItem(index);
			// Drawer rows can hold objects other than sections; only sections are printed.
			if (item instanceof ItemSection) {
				System.out.println("  " + ((ItemSection) item).getSectionName());
			}
		}
		boolean shown = activity.findViewById(R.id.intro_pushmessage).isShown();
		System.out.println("Push message: " + (shown ? message.getText() : "(none)"));
	}
}
