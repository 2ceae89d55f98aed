package com.draberen.doreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemContent;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.utility.FreecomSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {

	// Parameter ID for the Section ID for which lists are to be displayed
	private static final String ARG_PARAM1 = "sectionID";

	/**
	 * Read from the intent with the key "sectionID", which is written by newInstance in this
	 * class.
	 */
	private String mSectionID;

	private GalleryImageListAdapter mGalleryAdapter;

	/**
	 *
	 * Use this factory method to create a new instance of
	 * this activity using the provided parameters.
	 *
	 * @param theSectionID ID of the section whose content is to be shown
	 * @return Intent to start this activity
	 */
	public static Intent newInstance(Context pContext, String theSectionID) {
		Intent intent = new Intent(pContext, GalleryActivity.class);
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, theSectionID);
		intent.putExtras(args);
		return intent;
	}

	public GalleryActivity() {

	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {

		// Call up to the parent activity
		super.onCreate(pSavedInstanceState);

		// Find the activity space in the base layout
		FrameLayout dstFrame = (FrameLayout) findViewById(R.id.activity_frame);

		// Inflate the activity layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subView = inflater.inflate(R.layout.activity_gallery, null, false);

		// Add the activity layout to the base layout
		dstFrame.addView(subView);

		// Get the params
		mSectionID = getIntent().getStringExtra(ARG_PARAM1);

		DBMainConnector pManager = DBMainConnector.getManager(this);

		// Get the section details
		ItemSection section = pManager.getSection(mSectionID);

		// Set the heading to the section name
		setHeading(section.getSectionName());

		setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(), section.getBgRed(), section.getBgGreen(), section.getBgBlue());

		// Get the gallery images for the specified section
		ArrayList<ItemContent> contentList = pManager.getContentList(mSectionID);

		// A null list from the connector is replaced with an empty one, so the grid shows no
		// cells.
		if(contentList == null) {
			contentList = new ArrayList<ItemContent>();
		}

		// Get the grid view
		GridView gridview = (GridView) findViewById(R.id.gallery_grid);

		// Set up the adapter
		mGalleryAdapter = new GalleryImageListAdapter(this, contentList);
		gridview.setAdapter(mGalleryAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pID) {

				// Build the list of image URLs for the pager
				ArrayList<String> imageURLList = new ArrayList<String>();

				// Every image in the section goes to the pager, in grid order, so pPosition
				// indexes the same item in the pager.
				for (int i = 0; i < mGalleryAdapter.getCount(); i++) {

					// Get the image item
					ItemContent item = mGalleryAdapter.getItem(i);

					// Get the URL to download mid-res image
					String itemURL = FreecomSettings.imageGalleryURL(item.getContentID(),1000,1000);
					imageURLList.add(itemURL);

				}

				Intent nextActivity = ImagePagerActivity.newInstance(getBaseContext(), imageURLList, pPosition);
				startActivity(nextActivity);
				
				// A custom slide is used here in place of setStandardTransition.
				overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_left);
			}

		});

	}

	public class GalleryImageListAdapter extends ArrayAdapter<ItemContent> {

		private Context context;
		final ImageLoader imageLoader = ImageLoader.getInstance();

		public GalleryImageListAdapter(Activity pContext, ArrayList<ItemContent> pContentList) {
			super(pContext, R.layout.gallery_item, pContentList);
			context = pContext;
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

			// Get the layout for a cell in the gallery grid
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated fresh for each cell; pConvertView is not reused.
			View rowView = inflater.inflate(R.layout.gallery_item, null, true);

			// Get the data from the class list
			ItemContent contentItem = this.getItem(pPosition);

			// Get the controls for the row
			ImageView imageView = (ImageView)rowView.findViewById(R.id.gallery_item_image);

			String itemURL = FreecomSettings.imageGalleryURL(contentItem.getContentID(),140,140);
			imageLoader.displayImage(itemURL, imageView);

			return rowView;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gallery, menu);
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
