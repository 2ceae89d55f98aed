/*
 * Lists the branches and sub-folders under one folder of a section, ordered by name or by distance
 * from the device. onCreate applies the section styling, seeds the position from the provider's
 * last known location (0,0 when there is none) and fills the adapter through updateBranchList.
 * onResume and onPause start and stop location updates that keep lastLatitude and lastLongitude
 * current. The distance menu option first stores distances for this folder in the database and
 * then reloads in distance order. Tapping a folder opens another instance of this activity for
 * that folder; tapping a branch opens BranchDetailActivity.
 */
package com.draberen.doreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemBranchDetail;
import com.draberen.doreen.entity.ItemBranchFolder;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.utility.FreecomSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BranchListActivity extends BaseActivity implements LocationListener {

	/**
	 * Extras keys written by newInstance and read back in onCreate; they must match exactly.
	 */
	private static final String ARG_PARAM1 = "SectionID";
	private static final String ARG_PARAM2 = "ParentFolderID";
	private static final String ARG_PARAM3 = "Title";

	private String mSectionID;
	private String mParentFolderID;
	private String mTitle;
	private ListView mListview;
	/**
	 * Chooses the ordering updateBranchList asks for; false at start, so the first list is
	 * alphabetical.
	 */
	private Boolean mDisplayedByDistance = false;
	private BranchListAdapter mAdapter;
	/**
	 * Row background taken from the section's cell asset; null leaves each row's own cell_bg image
	 * untouched.
	 */
	private Drawable mCellBG = null;
	// Location
	private LocationManager locationManager;
	/**
	 * Chosen once in onCreate and reused in onResume so updates come from the same provider that
	 * seeded the position.
	 */
	private String locationProvider;
	/**
	 * Kept current by onLocationChanged and read only when the distance option is chosen.
	 */
	private double lastLatitude;
	private double lastLongitude;


	public static Intent newInstance(Context context, String sectionID, String parentFolderID, String title) {
		Intent intent = new Intent(context, BranchListActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString(ARG_PARAM1, sectionID);
		bundle.putString(ARG_PARAM2, parentFolderID);
		bundle.putString(ARG_PARAM3, title);

		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate activity's view
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = layoutInflater.inflate(R.layout.activity_branch_list, null, false);
		frameLayout.addView(activityView);

		mSectionID = getIntent().getStringExtra(ARG_PARAM1);
		mParentFolderID = getIntent().getStringExtra(ARG_PARAM2);
		mTitle = getIntent().getStringExtra(ARG_PARAM3);

		DBMainConnector db = DBMainConnector.getManager(this);
		ItemSection section = db.getSection(mSectionID);
		// setup background
		setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(), section.getBgRed(), section.getBgGreen(), section.getBgBlue());
		// setup fonts
		this.buildFonts(section.getFontStyleID1(), section.getFontStyleID2(), section.getFontStyleID3());
		// cell bg
		this.mCellBG = this.getCellAsset(this, section.getCellAssetID());


		// get location details
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Criteria object to assign provider to location manager
		Criteria criteria = new Criteria();
		// With an empty Criteria and enabledOnly false, a disabled provider may also be returned.
		locationProvider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager.getLastKnownLocation(locationProvider);
		if (location != null) {
			lastLatitude = location.getLatitude();
			lastLongitude = location.getLongitude();
		} else {
			// With no last known fix the position is 0,0, and a distance sort uses that until
			// onLocationChanged reports a real fix.
			lastLatitude = 0;
			lastLongitude = 0;
		}

		// setup listview
		mAdapter = new BranchListAdapter(this, new ArrayList<Object>(), this.mCellBG);
		
		mListview = (ListView)findViewById(R.id.branchlist_listview);
		// The adapter starts empty; updateBranchList fills it at the end of onCreate.
		mListview.setAdapter(mAdapter);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Rows hold ItemBranchDetail or ItemBranchFolder; any item that is not a branch
				// detail is cast to a folder.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof ItemBranchDetail) {
					ItemBranchDetail branchDetail = (ItemBranchDetail)item;
					showBranchDetail(branchDetail);

				} else {
					ItemBranchFolder branchfolder = (ItemBranchFolder)item;
					showBranchFolder(branchfolder);
				}
			}
		});

		
		// show data
		setHeading(mTitle);
		// The heading comes from the title passed in the Intent, for example a folder name when
		// opened from a folder row.
		updateBranchList();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_branch_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_bl_alpha) {
			mDisplayedByDistance = false;
			updateBranchList();
			return true;
		} else if (id == R.id.action_bl_loc) {
			// The provider name is only a label; this Location just carries the stored
			// coordinates.
			Location currentLocation = new Location("CurrentLocation");
			currentLocation.setLongitude(lastLongitude);
			currentLocation.setLatitude(lastLatitude);
			// update distances
			DBMainConnector.getManager(this).updateBranchListDistance(mSectionID, currentLocation, mParentFolderID);
			// show in distance order
			mDisplayedByDistance = true;
			// Distances are written before the reload, and only for this section and parent
			// folder.
			updateBranchList();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onResume() {
		super.onResume();
		// Asks for updates at least 400 ms and 1 metre apart; onPause removes them, so none arrive
		// while the screen is paused.
		locationManager.requestLocationUpdates(locationProvider, 400, 1, this);
	}
	
	@Override
    public void onPause() {
		super.onPause();
		locationManager.removeUpdates(this);
	}
	
	
	// update branch list depending on how showing by alphabet or by distance
	private void updateBranchList() {
		// Re-reads the full list from the database on every call, with the ordering set by
		// mDisplayedByDistance.
		DBMainConnector db = DBMainConnector.getManager(this);
		ArrayList<Object> branchList;
		if (mDisplayedByDistance) {
			branchList = db.getBranchList(mSectionID, true, mParentFolderID);
		} else {
			branchList = db.getBranchList(mSectionID, false, mParentFolderID);
		}

		mAdapter.clear();
		for (Object obj: branchList) {
			mAdapter.add(obj);
		}
		mAdapter.notifyDataSetChanged();		
	}

	// branch item selected
	private void showBranchDetail(ItemBranchDetail branchDetail) {
		Intent intent = BranchDetailActivity.newInstance(this, mSectionID, branchDetail.getBranchID(), branchDetail.getBranchName());
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	// folder item selected
	private void showBranchFolder(ItemBranchFolder branchFolder) {
		// Opens this same activity one folder deeper, keeping the section and using the folder
		// name as the new heading.
		Intent intent = BranchListActivity.newInstance(this, mSectionID, branchFolder.getBranchFolderID(), branchFolder.getFolderName());
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	
	/* - - - - - - listadapter class - - - - - - */
	public class BranchListAdapter extends ArrayAdapter<Object> {
		private Context context;
		private Drawable cellBackground;


		final ImageLoader imageLoader = ImageLoader.getInstance();

		public BranchListAdapter(Activity context, ArrayList<Object> branchList, Drawable cellBackground) {
			// The given list becomes the adapter's backing list, so clear and add in
			// updateBranchList change it directly.
			super(context, R.layout.branchlist_row, branchList);
			this.context = context;
			this.cellBackground = cellBackground;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on each call; convertView is not used.
			View row = inflater.inflate(R.layout.branchlist_row, null, true);
			// cell background
			if (this.cellBackground != null) {
				ImageView imageView = (ImageView) row.findViewById(R.id.cell_bg);
				imageView.setImageDrawable(this.cellBackground);
			}

			TextView tv = (TextView)row.findViewById(R.id.branchlist_title);
			ImageView iv = (ImageView)row.findViewById(R.id.branchlist_icon);
			TextView tvS = (TextView)row.findViewById(R.id.branchlist_subtitle);


			// mFontStyle1 and mFontStyle2 come from buildFonts, which onCreate calls before the
			// adapter is attached.
			tv.setTextColor(mFontStyle1.getColour());
			tvS.setTextColor(mFontStyle2.getColour());


			Object item = getItem(position);
			if (item instanceof ItemBranchDetail) {
				ItemBranchDetail bd = (ItemBranchDetail)item;
				if (bd.isCustomImage()) {
					// List thumbnails are requested at 80x80.
					String imageURL = FreecomSettings.branchImageURL(bd.getBranchID(), 80, 80);

					imageLoader.displayImage(imageURL, iv);
				} else {
					iv.setImageResource(R.drawable.ico_branch);
				}

				tv.setText(bd.getBranchName());
				// The subtitle shows the town, or the postcode when the town is empty.
				if (bd.getTown().isEmpty() == true) {
					tvS.setText(bd.getPostCode());
				} else {
					tvS.setText(bd.getTown());
				}
			} else {
				ItemBranchFolder bf = (ItemBranchFolder)item;
				// Folders get the folder icon and an empty subtitle.
				iv.setImageResource(R.drawable.ico_branchfolder);
				tv.setText(bf.getFolderName());
				tvS.setText("");
			}
			
			return row;
		}
	}
	
	/* - - - - - - location call backs - - - - - - */
	@Override
	public void onLocationChanged(Location location) {
		// Only the stored coordinates change; the list is not re-sorted until the distance option
		// is chosen again.
		lastLatitude = location.getLatitude();
		lastLongitude = location.getLongitude();
	}

	/**
	 * Provider enable, disable and status changes are ignored.
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
}
