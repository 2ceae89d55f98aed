/*
 * Shows one branch's details inside the shared activity frame, taking the branch record from the
 * local database by branch ID and the heading and background from its section record. A caller
 * builds the Intent with newInstance, and onCreate reads the extras back under the same keys.
 * onCreate fills the text views, then wires the buttons: dial, an in-app web page and an email
 * composer are attached only when their field is non-empty, while the map is always attached. A
 * branch with a custom image shows a small thumbnail that opens a larger copy in the image pager
 * when tapped.
 */
package com.draberen.doreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemBranchDetail;
import com.draberen.doreen.entity.ItemMapAnnotation;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.utility.F4AUtility;
import com.draberen.doreen.utility.FreecomSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BranchDetailActivity extends BaseActivity {

	/**
	 * Extras keys shared by newInstance and onCreate; renaming one without the other leaves the
	 * matching field null.
	 */
	private static final String ARG_PARAM1 = "sectionID";
	private static final String ARG_PARAM2 = "branchID";
	private static final String ARG_PARAM3 = "branchTitle";

	private String mSectionID;
	private String mBranchID;
	private String mBranchTitle;

	public static Intent newInstance(Context context, String sectionID, String branchID, String branchTitle) {
		Intent intent = new Intent(context, BranchDetailActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString(ARG_PARAM1, sectionID);
		bundle.putString(ARG_PARAM2, branchID);
		bundle.putString(ARG_PARAM3, branchTitle);

		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate activity's view
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = layoutInflater.inflate(R.layout.activity_branch_detail, null, false);
		// The branch layout must be in activity_frame before the findViewById calls below, or they
		// find no views.
		frameLayout.addView(activityView);

		mSectionID = getIntent().getStringExtra(ARG_PARAM1);
		mBranchID = getIntent().getStringExtra(ARG_PARAM2);
		mBranchTitle = getIntent().getStringExtra(ARG_PARAM3);

		DBMainConnector db = DBMainConnector.getManager(this);
		// The section record supplies the heading text and the background asset and colour, not
		// the branch.
		ItemSection section = db.getSection(mSectionID);
		// set screen title
        setHeading(section.getSectionName());
		// setup background
		setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(), section.getBgRed(), section.getBgGreen(), section.getBgBlue());

		// get branch detail
		final ItemBranchDetail bd = db.getBranchDetail(mBranchID);

		// setup
		ImageView iv = (ImageView)findViewById(R.id.branchview_image);
		TextView tvAddress = (TextView)findViewById(R.id.branchview_address);
		TextView tvDetails = (TextView)findViewById(R.id.branchview_details);
		TextView tvFax = (TextView)findViewById(R.id.branchview_fax);
		TextView tvTelephone = (TextView)findViewById(R.id.branchview_telephone);
		TextView tvTitle = (TextView)findViewById(R.id.branchview_title);
		// assign values
		String address = F4AUtility.StringJoin("\n", bd.getAddress1(), bd.getAddress2(), bd.getAddress3(), bd.getTown(), bd.getCounty(), bd.getPostCode());
		// The six address parts were joined with "\n", so each part shows on its own line of the
		// address view.
		tvAddress.setText(address);
		tvDetails.setText(bd.getDetails());
		tvFax.setText(bd.getFax());
		tvTelephone.setText(bd.getPhone());
		tvTitle.setText(bd.getBranchName());
		// image
		if (bd.isCustomImage()) {
			// A 57x57 thumbnail is loaded here, while the click handler asks for a 1000x1000 copy
			// of the same image for the pager.
			String branchImageURL = FreecomSettings.branchImageURL(bd.getBranchID(), 57, 57);
			ImageLoader.getInstance().displayImage(branchImageURL, iv);

			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ArrayList<String> imageList = new ArrayList<String>();
					imageList.add(FreecomSettings.branchImageURL(bd.getBranchID(), 1000, 1000));

					// The pager gets a one-item list and starts at index 0.
					Intent intent = ImagePagerActivity.newInstance(BranchDetailActivity.this.getBaseContext(), imageList, 0);
					BranchDetailActivity.this.startActivity(intent);
                    BranchDetailActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		        }
		    });

		} else {
			// Without a custom image the default icon is shown and no click listener is set, so
			// tapping the image does nothing.
			iv.setImageResource(R.drawable.ico_branch);
		}

		// setup buttons
		Button btnCall = (Button)findViewById(R.id.branchview_buttoncall);
		Button btnEmail = (Button)findViewById(R.id.branchview_buttonemail);
		Button btnMap = (Button)findViewById(R.id.branchview_buttonmap);
		Button btnWeb = (Button)findViewById(R.id.branchview_buttonweb);
		// telephone
		if (bd.getPhone().isEmpty() == false) {
			// ACTION_DIAL only opens the dialer with the number filled in; any exception from
			// starting it is caught and nothing else happens.
			btnCall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bd.getPhone()));
						BranchDetailActivity.this.startActivity(intent);
					} catch (Exception e) { }
				}
			});

		}
		// website
		final String url = bd.getWebsiteURL();
		// url is final so the anonymous listener can capture it; an empty URL leaves the web
		// button without an action.
		if (url.isEmpty() == false) {
			btnWeb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = WebActivity.newInstance(BranchDetailActivity.this.getBaseContext(), url, bd.getBranchName());
					BranchDetailActivity.this.startActivity(intent);
                    BranchDetailActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});
		}
		// map
		btnMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The single map pin uses the branch name as title and only the first address line
				// as description.
				ItemMapAnnotation annotation = new ItemMapAnnotation();
				annotation.setTitle(bd.getBranchName());
				annotation.setDescription(bd.getAddress1());
				try {
					// Latitude and longitude are stored as strings; an empty or non-numeric value
					// throws NumberFormatException and the click returns without opening the map.
					annotation.setLatitude(Double.parseDouble(bd.getLatitude()));
					annotation.setLongitude(Double.parseDouble(bd.getLongitude()));
				} catch (NumberFormatException e) {
					// A branch without a usable location has no map to show
					return;
				}

				ArrayList<ItemMapAnnotation> annotationArray = new ArrayList<ItemMapAnnotation>();
				annotationArray.add(annotation);
				// MapActivity receives a list holding just this one annotation, titled with the
				// branch name.
				Intent intent = MapActivity.newInstance(BranchDetailActivity.this.getBaseContext(), bd.getBranchName(), annotationArray);
				BranchDetailActivity.this.startActivity(intent);
                BranchDetailActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
		// email
		if (bd.getEmailAddress().isEmpty() == false) {
			btnEmail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String emailAddress = bd.getEmailAddress();
						String[] addressList = { emailAddress };
						// EXTRA_EMAIL must be a String array, hence the one-element addressList,
						// and the subject is fixed.
						Intent intent = new Intent(Intent.ACTION_SEND);
			            intent.setType("*/*");
			            intent.putExtra(Intent.EXTRA_EMAIL, addressList);
			            intent.putExtra(Intent.EXTRA_SUBJECT, "Email from App");

			            // If no installed app resolves the intent, nothing starts, so no
			            // ActivityNotFoundException is raised.
			            if (intent.resolveActivity(getPackageManager()) != null) {
			            	startActivity(intent);
			            }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_branch_detail, menu);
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
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
