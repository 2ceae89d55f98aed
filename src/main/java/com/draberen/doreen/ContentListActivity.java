package com.draberen.doreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemAdvertisement;
import com.draberen.doreen.entity.ItemContent;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.rendering.AdvertSetter;
import com.draberen.doreen.utility.FreecomSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Activity that lists the content of a section
 * 
 */
public class ContentListActivity extends BaseActivity {

	/**
	 * Cell background shared by every row. It stays null when the section has no cell asset.
	 */
	private Drawable mCellBG;
	
	// The fixed string parameters
	private static final String ARG_PARAM1 = "SectionID";

	// The section ID
	private String mSectionID;

	/**
	 * Use this factory method to create a new instance of
	 * this activity using the provided parameters.
	 *
	 * @param sectionID Section ID for the group
	 * @return Intent to start this activity
	 */
	public static Intent newInstance(Context pContext, String sectionID) {
		Intent intent = new Intent(pContext, ContentListActivity.class);
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, sectionID);
		intent.putExtras(args);
		return intent;
	}

	/**
	 * Standard constructor
	 */
	public ContentListActivity() {

	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {

		// Call up to the parent activity
		super.onCreate(pSavedInstanceState);

		// Get the parameters from the Intent
		mSectionID = getIntent().getStringExtra(ARG_PARAM1);

		// Find the activity space in the base layout
		FrameLayout dstFrame = (FrameLayout) findViewById(R.id.activity_frame);

		// Inflate the activity layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subView = inflater.inflate(R.layout.activity_content_list, null, false);

		// Add the activity layout to the base layout
		dstFrame.addView(subView);

		// Section and its content are loaded synchronously on the UI thread during onCreate.
		DBMainConnector pManager = DBMainConnector.getManager(this);

		// Get the section details
		final ItemSection section = pManager.getSection(mSectionID);

		// Set the heading to the section name
		setHeading(section.getSectionName());

		setBackgroundWithAsset(section.getBgImageAssetID(), 
				section.isBgImageEnabled(), 
				section.getBgRed(), 
				section.getBgGreen(), 
				section.getBgBlue());

		// Build the fonts for the text
		buildFonts(section.getFontStyleID1(), section.getFontStyleID2(), section.getFontStyleID3());

		// Get the list of content for this section
		ArrayList<ItemContent> contentList = pManager.getContentList(mSectionID);

		// Setup the data adapter for the content list
		ListView lv = (ListView) findViewById(R.id.contentlist_list);

		// Get the cell asset details if required
		mCellBG = getCellAsset(this, section.getCellAssetID());
		
		// Create and set the content list adapter
		ContentListAdapter sectionAdapter = new ContentListAdapter(this, contentList, mCellBG);
		// Each row reads mFontStyle1 and mFontStyle2, so buildFonts must run before the adapter
		// draws any rows.
		lv.setAdapter(sectionAdapter);

		// Add the click listener for the items
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pID) {

				// Get the content on which to work
				ItemContent content = (ItemContent)pParent.getItemAtPosition(pPosition);

				// Check for a section changer
				if(content.getContentTypeID() != 2) {

					// Every type except 2 opens in ContentActivity; type 2 means the meta holds a
					// section ID.
					Intent nextActivity = ContentActivity.newInstance(getBaseContext(), section.getSectionID(), content.getContentID());
					startActivity(nextActivity);

					setStandardTransition();

				} else {

					// Content is in fact a link so change to that section instead
					loadSectionFromContent(content);

				}
			}
		});

		// Set up the advertising
		LinearLayout adBox = (LinearLayout)findViewById(R.id.contentlist_advertbox);

		// Set up the adverts
		ArrayList<ItemAdvertisement> adList = pManager.getAdvertisementList();

		if(adList.size() == 0) {
			adBox.setVisibility(View.GONE);
		} else {
			AdvertSetter adSetter = new AdvertSetter(this, adBox, this, adList);
			adSetter.setSchedule();
		}

	}

	/**
	 * Follows a content link to another section, using the content meta as the section ID.
	 */
	private void loadSectionFromContent(ItemContent pContent) {

		// Set up the database connector
		DBMainConnector pManager = DBMainConnector.getManager(this);

		// Use the Section ID in the meta content to find the desired section
		ItemSection pSection = pManager.getSection(pContent.getContentMeta());

		// Set up the virtual controller manager
		VCManager vcManager = new VCManager(this);

		// Get the new intent and launch it
		Intent nextActivity = vcManager.getIntentForSection(pSection);

		// The VC manager can return null for a section it cannot route; the tap then does nothing.
		if(nextActivity != null) {
			startActivity(nextActivity);
			setStandardTransition();
		}


	}

	public class ContentListAdapter extends ArrayAdapter<ItemContent> {

		private ArrayList<ItemContent> contentList;
		private Context context;

		private Drawable cellBackground;
		
		final ImageLoader imageLoader = ImageLoader.getInstance();

		public ContentListAdapter(Activity pContext, ArrayList<ItemContent> pContentList, Drawable cellBG) {
			super(pContext, R.layout.navmenu_row, pContentList);
			contentList = pContentList;
			context = pContext;
			cellBackground = cellBG;
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

			// Get the layout for a row in the content list
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and pConvertView is never reused.
			View rowView = inflater.inflate(R.layout.contentlist_row, null, true);

			// Get the controls for the row
			TextView titleText = (TextView) rowView.findViewById(R.id.contentlist_row_title);
			ImageView imageIcon = (ImageView) rowView.findViewById(R.id.contentlist_row_icon);
			TextView summaryText = (TextView) rowView.findViewById(R.id.contentlist_row_description);

			// Without a cell asset, the layout's own cell_bg image stays in place.
			if(cellBackground != null) {
				ImageView cellBackgroundImage = (ImageView)rowView.findViewById(R.id.cell_bg);
				cellBackgroundImage.setImageDrawable(cellBackground);
			}
			
			ItemContent data;

			// Get the content for the position index
			data = this.contentList.get(pPosition);

			// Set the name on the screen label
			titleText.setText(data.getTitle());
			titleText.setTextColor(mFontStyle1.getColour());

			String summary = data.getSummary();

			// Hiding the summary view lets the title take the row when there is no summary.
			if(summary.isEmpty() == true) {
				summaryText.setVisibility(View.GONE);
			} else {
				summaryText.setText(summary);
				summaryText.setTextColor(mFontStyle2.getColour());
			}

			// Custom icons are fetched by content ID from the server; all other rows use the
			// bundled icon.
			if(data.getCustomIcon() == true) {

				// Get the URL for the custom image
				String iconURL = FreecomSettings.contentImageURL(data.getContentID());
				imageLoader.displayImage(iconURL, imageIcon);

			} else {

				// Set the standard content icon
				imageIcon.setImageResource(R.drawable.lico_content);

			}

			return rowView;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_content_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
