package com.draberen.doreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.utility.F4AWebshopBasket;
import com.draberen.doreen.utility.P9RestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one product from the JSON passed in by the caller. Adding to the basket goes through the
 * variation picker when the product has variations, and then through the add-to-basket screen. The
 * menu opens the checkout.
 */
public class WebshopProductActivity extends BaseActivity
													implements P9RestClient.P9RestClientListener,
													F4AWebshopBasket.F4AWebshopBasketListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult routes on these values, so they
	 * must stay distinct.
	 */
	private static final int DIALOG_SELECT_VARIATION = 24;
    private static final int DIALOG_ADD_TO_BASKET = 25;
    private static final int DIALOG_CHECKOUT = 26;

	private static final String ARG_PARAM1 = "sectionID";
    private static final String ARG_PARAM2 = "productID";
    private static final String ARG_PARAM3 = "productJSON";
	/**
	 * When true, the add button is hidden and the basket icon is disabled and tinted to blend into
	 * the nav bar.
	 */
	private static final String ARG_PARAM4 = "NonSelling";

    private String mSectionID;
    private int mProductID;
    private JSONObject mProductJSON;
	private boolean mNoVariations;
	private boolean mNonSelling;

	private P9RestClient mRestClient;

    private F4AWebshopBasket mBasketReg;
	private MenuItem mBasketMenuItem;

    /**
     * Use this factory method to create a new instance of
     * this activity using the provided data.
     *
     */
    public static Intent newInstance(Context context, String sectionID, int productID, String productJSON, boolean nonSelling) {
        Intent intent = new Intent(context, WebshopProductActivity.class);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, sectionID);
        args.putInt(ARG_PARAM2, productID);
        args.putString(ARG_PARAM3, productJSON);
		args.putBoolean(ARG_PARAM4, nonSelling);
        intent.putExtras(args);
		return intent;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = inflater.inflate(R.layout.activity_webshop_product, null, false);
		frameLayout.addView(activityView);

		this.mSectionID = getIntent().getStringExtra(ARG_PARAM1);
		// A missing product ID reads as 0.
		this.mProductID = getIntent().getIntExtra(ARG_PARAM2, 0);
		this.mNonSelling = getIntent().getBooleanExtra(ARG_PARAM4, false);

		String jsonProductString = getIntent().getStringExtra(ARG_PARAM3);
		try {
			// A null or malformed string leaves mProductJSON null. renderProductDetails then fails
			// inside its own try and shows its own message.
			mProductJSON = new JSONObject(jsonProductString);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Sorry - the product details were not retrieved correctly", Toast.LENGTH_SHORT).show();
		}

		DBMainConnector db = DBMainConnector.getManager(this);
		final ItemSection section = db.getSection(this.mSectionID);

		setHeading("Product Details");
		setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(),
								section.getBgRed(), section.getBgGreen(), section.getBgBlue());

		mBasketReg = new F4AWebshopBasket(this.getBaseContext(), mSectionID);
		// Set the listener BEFORE we call connect() so we get the first callback
		mBasketReg.setBasketRegistrationListener(this);

		mBasketReg.connect();

		// mNoVariations is only set in here. The add button gets its listener only if rendering
		// gets that far.
		renderProductDetails(section);
	}

	private void renderProductDetails(final ItemSection section) {
		try {
			final String productName = mProductJSON.getString("prodName");

			// Set the toolbar name to the name of the product
			this.setHeading(productName);

			final String productDescription = mProductJSON.getString("details");
			// Prefix the price with "from" for products with variations
			String priceText;
			// The "vars" key is required, and if it is absent, rendering stops. For example, two
			// variations with priceText "5.00" display as "from 5.00".
			if (mProductJSON.getJSONArray("vars").length() > 0) {
				// We have variations so present the price as a starting price
				priceText = "from " + mProductJSON.getString("priceText");
				mNoVariations = false;
			} else {
				priceText = mProductJSON.getString("priceText");
				mNoVariations = true;
			}

			StringBuilder sb = new StringBuilder();
			sb.append("<!DOCTYPE html>\n");
			sb.append("<html>\n");

			sb.append("<head>\n");
			sb.append("<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0;\">");
			sb.append("<style type=\"text/css\">\n");
			sb.append("body, html { padding: 0px; margin: 10px; -webkit-text-size-adjust: 100%; }");
			sb.append(".ai1 { font-family: Arial; font-size: 24pt; color: black; padding: 0px; margin: 10px 0px 10px 0px; }\n");
			sb.append(".aip { font-family: 'HelveticaNeue-Light'; font-size: 12pt; font-weight: bold; color: black; padding: 0px; margin: 10px 0px 10px 0px; }\n");
			sb.append(".ai2 { font-family: 'HelveticaNeue-Light'; font-size: 13pt; color: #555555; margin: 10px 0px 10px 0px; }\n");
			sb.append("</style>\n");
			sb.append("</head>\n");

			sb.append("<body>\n");
			sb.append("<div class=\"ai1\">" + productName + "</div>");
			sb.append("<div class=\"aip\">" + priceText + "</div>");

			sb.append("<div class=\"ai2\">\n");

			// Determine if the text is a HTML format or plain text format - if plain, replace newlines for break tags
			if (productDescription.contains("<li") || productDescription.contains("<br") || productDescription.contains("<a")) {
				// HTML content - use it as it is
				sb.append(productDescription);
			} else {
				// Replace the newline character with the br HTML break tag
				sb.append(productDescription.replace("\n", "<br />"));
			}

			sb.append("</div>\n");

			sb.append("</body>");
			sb.append("</html>");

			WebView infoWeb = (WebView) this.findViewById(R.id.productdetail_infoscroll);
			infoWeb.loadDataWithBaseURL("", sb.toString(), "text/html", "utf-8", "");

			final ImageLoader imageLoader = ImageLoader.getInstance();

			final JSONArray imageArray = mProductJSON.getJSONArray("images");
			if (imageArray.length() > 0) {
				// We have 1 or more images for this product - the paths are relative to the webshop host
				String imageURL = "http://" + section.getContent() + imageArray.getString(0);

				// We have an image so load this into the main image view
				final ImageView mainImageView = (ImageView) findViewById(R.id.productdetail_mainimage);
				imageLoader.displayImage(imageURL, mainImageView);

				final JSONArray thumbArray = mProductJSON.getJSONArray("thumbs");
				// We have images so we need to create and populate an array of imaged for the listview
				ArrayList<String> thumbsList = new ArrayList<String>();
				for(int index = 0; index < thumbArray.length(); index++) {
					thumbsList.add("http://" + section.getContent() + thumbArray.getString(index));
				}

				// Attempt to set the image list for the options at the bottom
				final ListView lv = (ListView) findViewById(R.id.productdetail_imagelist);
				lv.setAdapter(new WebshopProductImageListAdapter(this, thumbsList));
				lv.setOnItemClickListener(
						new android.widget.AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
								// Position i in the thumbnail list selects images[i], not
								// thumbs[i]. The two arrays must therefore be in the same order.
								// An index past the end of images is printed and leaves the main
								// image unchanged.
								updateDisplayedImage(i);
							}

							private void updateDisplayedImage(int position) {
								try {
									String imageURL = "http://" + section.getContent() + imageArray.getString(position);
									imageLoader.displayImage(imageURL, mainImageView);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

			}

			Button btnBasket = (Button) this.findViewById(R.id.productdetail_addtobasket);
			// A non-selling product gets no click handler, and its button is removed from the
			// layout.
			if (!mNonSelling) {
				btnBasket.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						addToBasketPressed();
					}
				});
			} else {
				btnBasket.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Sorry - there was a problem with the product details", Toast.LENGTH_SHORT).show();
		}
	}

	private void addToBasketPressed() {
		if (mNoVariations) {
			// Add the item to the basket
			addProductToBasket(0);
		} else {
			// We have variations that the user needs to choose from - present them in a list
			Intent intent = WebshopVariationActivity.newInstance(this, mSectionID, mProductID, mProductJSON.toString());
			startActivityForResult(intent, DIALOG_SELECT_VARIATION);

			// Animate the transition
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch needs RESULT_OK, so cancelled or backed-out screens change nothing.
		if (requestCode == DIALOG_SELECT_VARIATION && resultCode == RESULT_OK) {
			// We have the selected variable so lets add this to the basket
			int variationID = data.getIntExtra("VariationID", 0);
			addProductToBasket(variationID);
		}
		if (requestCode == DIALOG_ADD_TO_BASKET && resultCode == RESULT_OK) {
			Toast.makeText(this, "Added to Basket", Toast.LENGTH_SHORT).show();
			// Update the registration count as something has changed
			mBasketReg.connect();
		}
        // Checkout returns RESULT_OK for both outcomes, so success is read from the extra. The
        // basket is reconnected either way, since a completed order resets it.
        if (requestCode == DIALOG_CHECKOUT && resultCode == RESULT_OK) {
            // We should now inspect the return data to see if we completed the webshop order
            boolean orderComplete = data.getBooleanExtra(WebshopCheckoutActivity.ORDER_COMPLETE_RESULT, false);
			if (orderComplete) {
				Toast.makeText(this, "Order Complete - thank you", Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(this, "Sorry - your order did not complete", Toast.LENGTH_SHORT).show();

			}
			mBasketReg.connect();
        }
	}

	private void addProductToBasket(int variationID) {
		Intent intent = WebshopAddToBasketActivity.newInstance(this, mSectionID, mProductID, variationID);
		startActivityForResult(intent, DIALOG_ADD_TO_BASKET);

		// Animate the transition
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		// Get the app colour to set the icons
		DBMainConnector db = DBMainConnector.getManager(this);
		String titleColourString = db.getAppSetting("App-NavBarTextColour");
		// A setting that is not a colour string makes Color.parseColor throw, and the menu is then
		// not created.
		int titleColour = Color.parseColor(titleColourString);

		getMenuInflater().inflate(R.menu.menu_webshop_product, menu);


		mBasketMenuItem = menu.findItem(R.id.action_wc_basket);
		// Tint the basket icon
		Drawable icon = mBasketMenuItem.getIcon();
		if (!mNonSelling) {
			icon.setColorFilter(titleColour, PorterDuff.Mode.SRC_ATOP);
		} else {
			// We are non selling so we need to disable the basket icon
			mBasketMenuItem.setEnabled(false);

			// Get the background app colour to set the icons
			String bgColourString = db.getAppSetting("App-NavBarColour");
			// Tinting with the nav bar background makes the disabled icon blend in.
			int bgColour = Color.parseColor(bgColourString);
			icon.setColorFilter(bgColour, PorterDuff.Mode.SRC_ATOP);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == R.id.action_wc_basket) {
			// Launch the basket view
			launchBasketView();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void launchBasketView() {
        Intent intent = WebshopCheckoutActivity.newInstance(this, mSectionID);
        startActivityForResult(intent, DIALOG_CHECKOUT);
        // Animate the transition
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

	@Override
	public void restFailed(P9RestClient client) {
		hideWaiting();
		Toast.makeText(this, "Sorry - the product details could not be retrieved", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void restComplete(P9RestClient client, JSONArray resultArray, int statusCode) {
		hideWaiting();
	}

	@Override
	public void basketRegistrationComplete() {
		// Rebuilds the menu by re-running onCreateOptionsMenu, so the basket icon follows each
		// registration.
		invalidateOptionsMenu();
	}

	@Override
	public void basketRegistrationFailed() {
		// Do nothing - it doesn't affect the display visually
	}


	/**
	 * Each row shows the thumbnail URL at its position, loaded through the shared ImageLoader.
	 */
	public class WebshopProductImageListAdapter extends ArrayAdapter<String> {

		final ImageLoader imageLoader = ImageLoader.getInstance();

		private ArrayList<String> imageList;
		private Context context;

		public WebshopProductImageListAdapter(Activity context, ArrayList<String> imageList) {
			super(context, R.layout.productdetailimage_row, imageList);
			this.imageList = imageList;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row=inflater.inflate(R.layout.productdetailimage_row, null, true);

			String content = imageList.get(position);

			ImageView iv = (ImageView) row.findViewById(R.id.product_item_image);
			imageLoader.displayImage(content, iv);

			return(row);
		}
	}
}
