/*
 * Shows a product's variations as a list so the user can pick one, and hands the chosen
 * variation's ID back to the caller. The caller puts the section ID, product ID and product JSON
 * into the launching intent. onCreate parses the JSON's "vars" array into WebshopVariation
 * objects, styles the screen from the section's stored settings and binds the list to the inner
 * adapter. Tapping a row finishes with RESULT_OK only when that variation is in stock.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.entity.WebshopVariation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebshopVariationActivity extends BaseActivity {

	private static final String ARG_PARAM1 = "sectionID";
	private static final String ARG_PARAM2 = "productID";
	private static final String ARG_PARAM3 = "productJSONString";

	private String mSectionID;
	private int mProductID;
	private JSONObject mProductJSON;

	private Drawable mCellBG;


	public WebshopVariationActivity() {

	}

	/**
	 * Use this factory method to create a new instance of
	 * this activity using the provided parameters.
	 *
	 */
	public static Intent newInstance(Context context, String sectionID, int productID, String productJSONString) {
		// The bundle keys must match the ones onCreate reads back. The JSON string is the whole
		// product object, and its "vars" array holds the variations.
		Intent intent = new Intent(context, WebshopVariationActivity.class);
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, sectionID);
		args.putInt(ARG_PARAM2, productID);
		args.putString(ARG_PARAM3, productJSONString);
		intent.putExtras(args);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = inflater.inflate(R.layout.activity_webshop_variation, null, false);
		frameLayout.addView(activityView);

		this.mSectionID = getIntent().getStringExtra(ARG_PARAM1);
		this.mProductID = getIntent().getIntExtra(ARG_PARAM2, 0);
		try {
			// If parsing fails, mProductJSON stays null. The getJSONArray call below then throws,
			// its catch absorbs the error, and the list is left empty.
			mProductJSON = new JSONObject(getIntent().getStringExtra(ARG_PARAM3));
		} catch (Exception e) {
			e.printStackTrace();
		}

		DBMainConnector db = DBMainConnector.getManager(this);
		final ItemSection section = db.getSection(this.mSectionID);

		setHeading("Please select");
		this.setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(), section.getBgRed(), section.getBgGreen(), section.getBgBlue());

		// The adapter checks this drawable for null and, when it is null, keeps the row layout's
		// own background.
		mCellBG = getCellAsset(this, section.getCellAssetID());

		final ArrayList<WebshopVariation> varList = new ArrayList<WebshopVariation>();
		try {
			JSONArray jsonVariationArray = mProductJSON.getJSONArray("vars");
			// An error partway through keeps the entries already added. For example, if the third
			// entry fails to parse, the list shows only the first two.
			for (int index = 0; index < jsonVariationArray.length(); index++) {
				varList.add(new WebshopVariation(jsonVariationArray.getJSONObject(index)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final ListView lv = (ListView) findViewById(R.id.webshopvariation_listview);
		lv.setAdapter(new WebshopVariationListAdapter(this, varList, mCellBG, "http://" + section.getContent()));
		lv.setOnItemClickListener(
				new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						// Position i indexes varList directly, which is correct because the
						// adapter was built on this same list in the same order.
						variationSelected(varList.get(i));
					}
				});
	}

	/**
	 * Tapping an out-of-stock row does nothing, so the screen stays open for another choice.
	 * Leaving with back sets no result, so the caller's RESULT_OK check does not pass and nothing
	 * is added.
	 */
	private void variationSelected(WebshopVariation webshopVariation) {
		if (webshopVariation.inStock) {
			Intent returnIntent = new Intent();
			// WebshopProductActivity reads this "VariationID" extra in onActivityResult and passes
			// it on to add the product to the basket.
			returnIntent.putExtra("VariationID", webshopVariation.variationID);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_webshop_variation, menu);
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

	public class WebshopVariationListAdapter extends ArrayAdapter<WebshopVariation> {

		final ImageLoader imageLoader = ImageLoader.getInstance();

		private ArrayList<WebshopVariation> mVariationList;
		private Context mContext;
		private Drawable mCellBackground;
		private String mBaseURL;

		public WebshopVariationListAdapter(Activity context, ArrayList<WebshopVariation> variationList,
										Drawable cellBackground, String baseURL) {
			super(context, R.layout.webshopvariation_row, variationList);
			this.mVariationList = variationList;
			this.mContext = context;
			this.mCellBackground = cellBackground;
			this.mBaseURL = baseURL;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View row=inflater.inflate(R.layout.webshopvariation_row, null, true);

			if (mCellBackground != null) {
				// Use the section's cell background
				ImageView iv = (ImageView) row.findViewById(R.id.cell_bg);
				iv.setImageDrawable(mCellBackground);
			}

			TextView tv=(TextView)row.findViewById(R.id.productlistrow_title);
			TextView tvS=(TextView)row.findViewById(R.id.productlistrow_desc);
			ImageView iv = (ImageView) row.findViewById(R.id.productlistrow_image);

			// Both labels use the colour of the activity's mFontStyle1 style, so the title and the
			// price line match.
			tv.setTextColor(WebshopVariationActivity.this.mFontStyle1.getColour());
			tvS.setTextColor(WebshopVariationActivity.this.mFontStyle1.getColour());

			WebshopVariation variation = mVariationList.get(position);
			tv.setText(variation.variationName);

			if (variation.inStock) {
				// The price text can contain the HTML entity "&pound;", which a TextView would
				// show literally. For example, "&pound;4.99" becomes "£4.99", or "£4.99 (out of
				// stock)" for an unavailable variation.
				tvS.setText(variation.priceText.replace("&pound;", "\u00A3"));
			} else {
				tvS.setText(variation.priceText.replace("&pound;", "\u00A3") + " (out of stock)");
			}

			String imageURL = mBaseURL + variation.imageURL;
			imageLoader.displayImage(imageURL, iv);

			return(row);
		}
	}
}
