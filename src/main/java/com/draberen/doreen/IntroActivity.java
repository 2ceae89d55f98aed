package com.draberen.doreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.data.RemoteDataConnector;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.utility.FreecomSettings;
import com.draberen.doreen.utility.ImageManagement;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main entry point for the app
 * Basic splash screen and message load
 * 
 */
public class IntroActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {

		// Call up to the parent activity
		super.onCreate(pSavedInstanceState);

		// Find the activity space in the superclass layout
		FrameLayout dstFrame = (FrameLayout) findViewById(R.id.activity_frame);

		// Inflate the activity layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subView = inflater.inflate(R.layout.activity_intro, null, false);

		// Add the activity layout to the frame
		dstFrame.addView(subView);

		// Set up the screen background
		Drawable screenImage = ImageManagement.imageAsset(this, "Default.png");
		ImageView bkScreen = (ImageView) findViewById(R.id.splash_image);

		bkScreen.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bkScreen.setImageDrawable(screenImage);

		setHeading("");

		// Check if a starting section has been selected
		String startingSectionID = "";
		// The ID is fixed as empty here, so this branch never runs and the message download always
		// starts.
		if(startingSectionID.equals("") == false) {

			// Load the starting section
			DBMainConnector pManager = DBMainConnector.getManager(this);

			// Get the starting section
			ItemSection section = pManager.getSection(startingSectionID);

			if(section != null) {

				// Set up a new Intent for the VC Manager
				VCManager vcManager = new VCManager(this);

				// Get the new intent
				Intent nextActivity = vcManager.getIntentForSection(section);

				if(nextActivity != null) {

					// Start the new activity
					startActivity(nextActivity);
					// The splash screen is finished so that Back does not return to it.
					finish();
					return;
				}
			}
		}

		// Fetch the content that changed since the last update
		new ContentUpdateTask().execute();

		// Start the download of the message
		MessageDownloadTask downloadTask = new MessageDownloadTask();
		// The message fetch runs off the UI thread; its result is applied in onPostExecute.
		downloadTask.execute();

	}

	private class ContentUpdateTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			DBMainConnector pManager = DBMainConnector.getManager(getBaseContext());
			String updateURL = FreecomSettings.updateURL(pManager.getModificationDate());

			// The update pack, or null when the server could not be reached
			RemoteDataConnector rdConn = new RemoteDataConnector();
			JSONObject updatePack = rdConn.getJSONDocument(getBaseContext(), updateURL);

			// processUpdate tells the screens through the "message-content-updated" broadcast
			if(updatePack != null) {
				pManager.processUpdate(updatePack);
			}
			return null;
		}
	}

	private class MessageDownloadTask extends AsyncTask<String, Void, JSONArray> implements DialogInterface.OnDismissListener {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(String... params) {

			String messageURL = FreecomSettings.messageListURL(true);

			// Remote data connection for the activity
			RemoteDataConnector rdConn = new RemoteDataConnector();
			JSONArray jsonArray = rdConn.getJSONArray(getBaseContext(), messageURL);

			// Return the array to the calling thread
			return jsonArray;

		}

		@Override
		protected void onPostExecute(JSONArray pMessageList) {
			// A task cancelled via onDismiss must not touch the views.
			if (!isCancelled()) {
				messageReturned(pMessageList);
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {

			// Cancel the asych task if the dialog is cancelled
			this.cancel(true);
		}

	}

	/**
	 * Method handles the returned message
	 * This will appear on the splash screen
	 * @param pMessageList list of messages returned from the server
	 */
	private void messageReturned(JSONArray pMessageList) {

		if(pMessageList == null) {
			return;
		}
		// An empty or missing list leaves the push message box hidden.
		if(pMessageList.length() < 1) {
			return;
		}

		// A missing "message" key throws a JSONException, and the box then stays hidden.
		try{

			// Just get the first entry
			JSONObject messageEntry = pMessageList.getJSONObject(0);

			View pushMessageView = findViewById(R.id.intro_pushmessage);

			// Find the views for the push message box
			TextView messageTxt = (TextView) findViewById(R.id.intro_message_text);
			messageTxt.setText(messageEntry.getString("message"));

			// Show the push message
			pushMessageView.setVisibility(View.VISIBLE);


		} catch (Exception e) {
			// Failed to show the message
			// Nothing to do here
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_intro, menu);

		// Find the colour for the text
		DBMainConnector pManager = DBMainConnector.getManager(this);
		String textColourString = pManager.getAppSetting("App-NavBarTextColour");
		// Color.parseColor throws IllegalArgumentException if the setting is absent or malformed,
		// such as null or a string without a leading "#".
		int textColour = (Color.parseColor(textColourString));

		// Change the colour of the menu item (little hacky) to ensure colour is picked up
		MenuItem minfo = menu.findItem(R.id.action_intro_info);
		Drawable aboutIcon = minfo.getIcon();
		// The icon is tinted so it matches the nav bar text colour. SRC_ATOP keeps the icon's
		// shape while replacing its colour.
		aboutIcon.setColorFilter(textColour,PorterDuff.Mode.SRC_ATOP);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_intro_info) {

			// Show or hide the about section
			View boxView = findViewById(R.id.about_box);

			// Toggles between VISIBLE and INVISIBLE, so the box keeps its layout space when
			// hidden.
			if(boxView.getVisibility() == View.INVISIBLE) {
				boxView.setVisibility(View.VISIBLE);
			} else {
				boxView.setVisibility(View.INVISIBLE);
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
