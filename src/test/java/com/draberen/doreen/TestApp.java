package com.draberen.doreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.data.RemoteDataConnector;
import com.draberen.doreen.rendering.RNFontManager;
import com.draberen.doreen.utility.FreecomSettings;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: a fresh app, the content update, waiting for background work. */
final class TestApp {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Forgets the singletons that outlive a test, so the app starts from its bundled database. */
	static void fresh() throws Exception {
		// The open database is closed before the singleton is dropped, so no handle stays on a
		// file that is about to be deleted.
		Field shared = DBMainConnector.class.getDeclaredField("sharedManager");
		shared.setAccessible(true);
		if (shared.get(null) != null) {
			database((DBMainConnector) shared.get(null)).close();
		}
		// Both classes must declare a static sharedManager, or getDeclaredField throws
		// NoSuchFieldException.
		for (Class<?> type : new Class<?>[] { DBMainConnector.class, RNFontManager.class }) {
			Field field = type.getDeclaredField("sharedManager");
			field.setAccessible(true);
			field.set(null, null);
		}
		// With the file gone, the next getManager starts again from the bundled database.
		context().deleteDatabase("localcontent.sqlite");
	}

	/** The app's open database, for a test to shape its data. */
	static SQLiteDatabase database(DBMainConnector db) throws Exception {
		Field database = DBMainConnector.class.getDeclaredField("database");
		database.setAccessible(true);
		return (SQLiteDatabase) database.get(db);
	}

	/** A fresh app with the content server's update applied, as the start applies it. */
	static DBMainConnector freshWithContent() throws Exception {
		fresh();
		DBMainConnector db = DBMainConnector.getManager(context());
		// This is a real request to the content server, for changes since the database's
		// modification date.
		db.processUpdate(new RemoteDataConnector().getJSONDocument(context(), FreecomSettings.updateURL(db.getModificationDate())));
		// Runs any work that processUpdate posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		return db;
	}

	/** Starts a screen as the system does, through its whole start-up. */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start, post-create, resume and makes the screen visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens a section's screen the way the drawer does, through VCManager. */
	static <T extends Activity> T section(Class<T> type, DBMainConnector db, String sectionID) {
		Intent intent = new VCManager(context()).getIntentForSection(db.getSection(sectionID));
		// Fails if VCManager maps the section to a different screen class.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The condition is checked every 20 ms for up to ten seconds. An exception thrown by the
		// condition propagates at once.
		long deadline = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("Timed out waiting");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The browser's part for a WebView, which Robolectric does not load: requests the URL,
	 * follows redirects and gives the URL the page finished on.
	 */
	static String browse(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// HttpURLConnection does not follow a redirect that switches between http and https.
		connection.setInstanceFollowRedirects(true);
		// Asking for the response code sends the request. After that, getURL gives the URL the
		// redirects ended on. The body is never read.
		connection.getResponseCode();
		String finalURL = connection.getURL().toString();
		connection.disconnect();
		return finalURL;
	}
}
