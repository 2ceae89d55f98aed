package com.draberen.doreen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemAdvertisement;
import com.draberen.doreen.entity.ItemContent;
import com.draberen.doreen.entity.ItemContentItem;
import com.draberen.doreen.entity.ItemMapAnnotation;
import com.draberen.doreen.rendering.AdvertSetter;
import com.draberen.doreen.rendering.RNPageRenderer;

import java.util.ArrayList;

/**
 * Activity for displaying a content page
 * 
 */
public class ContentActivity extends BaseActivity {

	// The fixed strings for the parameters
	private static final String ARG_PARAM1 = "SectionID";
	/**
	 * Must match the key written by newInstance and read back in onCreate and internalCellClicked,
	 * or the content ID arrives as null.
	 */
	private static final String ARG_PARAM2 = "ContentID";
	
	/**
	 * Request code passed to startActivityForResult; onActivityResult acts only on results
	 * carrying this code.
	 */
	private static final int RESULT_FOR_BARCODE = 6;

	// The parameter values read from the intent
	private String mSectionID;
	private String mContentID;

	/**
	 * Holds the substitution URL between showScanDialog and onActivityResult. An empty string
	 * means the scanned code itself is used as the URL.
	 */
	private String currentBarcodeURL = "";

	/**
	 * Use this factory method to create a new instance of
	 * this activity using the provided parameters.
	 *
	 * @param sectionID Section ID for the group
	 * @return Intent to start this activity
	 */
	public static Intent newInstance(Context pContext, String sectionID, String contentID) {
		// The extras bundle is the only channel for the IDs; onCreate reads them back with the
		// same keys.
		Intent intent = new Intent(pContext, ContentActivity.class);
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, sectionID);
		args.putString(ARG_PARAM2, contentID);
		intent.putExtras(args);
		return intent;
	}

	/**
	 * Standard constructor
	 */
	public ContentActivity() {

	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {

		// Call up to the parent activity
		super.onCreate(pSavedInstanceState);

		// Get the parameters from the Intent
		mSectionID = getIntent().getStringExtra(ARG_PARAM1);
		mContentID = getIntent().getStringExtra(ARG_PARAM2);

		// Find the activity space in the base layout
		FrameLayout dstFrame = (FrameLayout) findViewById(R.id.activity_frame);

		// Inflate the activity layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View subView = inflater.inflate(R.layout.activity_content, null, false);

		// Add the activity layout to the base layout
		dstFrame.addView(subView);

		// Initialise data access
		DBMainConnector pManager = DBMainConnector.getManager(this);

		// Get the content
		ItemContent content = pManager.getContent(mContentID);

		// Set the header
		setHeading(content.getTitle());

		// Set the background
		setBackgroundWithAsset(content.getBGImageAssetID(), content.getBGImageEnabled(), content.getBGRed(), content.getBGGreen(), content.getBGBlue());

		// Get the web view in which to display the content
		WebView contentWebView = (WebView)findViewById(R.id.content_webview);
		// Transparent so the background set by setBackgroundWithAsset shows through the rendered
		// page.
		contentWebView.setBackgroundColor(Color.TRANSPARENT);

		contentWebView.setVerticalScrollBarEnabled(false);
		contentWebView.setHorizontalScrollBarEnabled(false);
		contentWebView.setVerticalFadingEdgeEnabled(false);

		contentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String pURL) {

				// Returning true stops the WebView from loading the URL itself; only unrecognised
				// schemes fall through to the default handling.
				boolean retVal = true;

				if(pURL.startsWith("internal://") == true) {

					// Handle the internal cell clicked event
					internalCellClicked(pURL);

				} else if ((pURL.startsWith("http://") == true) || (pURL.startsWith("https://") == true)) {

					// Start the web content activity
					Intent nextActivity = WebActivity.newInstance(getBaseContext(), pURL, "");
					startActivity(nextActivity);
					setStandardTransition();
				} else {
					// Any other scheme is left to the WebView.
					retVal = false;
				}
				return retVal;
			}

		});

		// Render the HTML content
		RNPageRenderer pageRenderer = new RNPageRenderer();

		String htmlPage = pageRenderer.renderContent(this, mContentID);

		// A null base URL means relative links in the page have no origin to resolve against, so
		// the page must use absolute or custom-scheme links.
		contentWebView.loadDataWithBaseURL(null, htmlPage, "text/html", "utf-8", null);

		// Reduce the margins a bit
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) contentWebView.getLayoutParams();
		margins.setMargins(0,0,0,0);

		// Set up the advertising
		LinearLayout adBox = (LinearLayout)findViewById(R.id.content_advertbox);

		// Set up the adverts
		ArrayList<ItemAdvertisement> adList = pManager.getAdvertisementList();

		// With no adverts the box is removed from layout entirely, which gives its space to the
		// content.
		if(adList.size() == 0) {

			adBox.setVisibility(View.GONE);

		} else {

			AdvertSetter adSetter = new AdvertSetter(this, adBox, this, adList);
			adSetter.setSchedule();

		}

	}

	/**
	 * Dispatches on the content type of the tapped item. Types 5, 6 and 7 are exclusive, but the
	 * later checks are separate ifs; each item has a single type ID, so only one branch runs.
	 */
	private void internalCellClicked(String pURL) {

		int sequence = 0;

		String sequenceString = pURL.replace("internal://", "");

		try{

			// Non-numeric or empty text throws here, and the tap is then ignored.
			sequence = Integer.parseInt(sequenceString);

		} catch (Exception e) {

			// Not a valid sequence number so ignore the click
			return;
		}

		// Reads the ID from the intent again and gives the same value as mContentID.
		String contentID = getIntent().getStringExtra(ARG_PARAM2);

		DBMainConnector pManager = DBMainConnector.getManager(this);

		ItemContentItem contentItem = pManager.getContentItem(contentID, sequence);

		if(contentItem.getContentTypeID() == 5) {

			// This is a YouTube video - attempt to start the external YouTube app
			try{
				// Throws if no app handles the vnd.youtube scheme; the catch turns that into a
				// toast.
				Intent videoIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("vnd.youtube:" + contentItem.getYouTubeVideoID()));
				startActivity(videoIntent); 

			} catch (Exception e) {

				Toast.makeText(this, "Unable to view video", Toast.LENGTH_SHORT).show();
				return;
			}

		} else if(contentItem.getContentTypeID() == 6) {

			// Create the map annotation and set the details from the metacode
			try{

				// The annotation is built from the item's meta text; a parse failure is caught
				// below and the map is not opened.
				ItemMapAnnotation annotation = new ItemMapAnnotation(contentItem.getContentMeta());

				ArrayList<ItemMapAnnotation> annotationArray = new ArrayList<ItemMapAnnotation>();

				annotationArray.add(annotation);

				// Start the map activity
				Intent mapIntent = MapActivity.newInstance(this, "Map", annotationArray);
				startActivity(mapIntent);
				setStandardTransition();

			} catch(Exception e) {

				e.printStackTrace();
			}


		} else if(contentItem.getContentTypeID() == 7) {

			// Email

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { contentItem.getContentMeta() });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Email from App");
			emailIntent.setType("text/plain");

			// The meta text is used as the single recipient address.
			startActivity(emailIntent);

		} 

		if(contentItem.getContentTypeID() == 8) {

			// Phone - attempt to open the phone
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contentItem.getContentMeta()));

			// A device without a dialer, such as a tablet, leaves the tap without an action
			try {
				startActivity(dialIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}

		}

		if(contentItem.getContentTypeID() == 4) {

			// Increased handling specifically for PDFs

			String urlOut = contentItem.getContentMeta();

			// PDFs are wrapped in the Google Docs viewer URL so the web activity can display them
			// inline.
			if(urlOut.toLowerCase().endsWith(".pdf")) {

				String urlPDF = "http://docs.google.com/gview?embedded=true&url=" + urlOut;

				// Start the web content activity
				Intent nextActivity = WebActivity.newInstance(this, urlPDF, "Link");
				startActivity(nextActivity);
				setStandardTransition();


			} else {

				// Start the web content activity
				Intent nextActivity = WebActivity.newInstance(this, contentItem.getContentMeta(), "Link");
				startActivity(nextActivity);
				setStandardTransition();
			}

		}

		if(contentItem.getContentTypeID() == 12) {

			// Open the URL in an external app

			String urlOut = contentItem.getContentMeta();

			// No catch on the other branches: an unhandled intent there would throw, while this
			// one shows a toast.
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(urlOut));

			try{

				startActivity(intent);

			} catch (Exception e) {

				Toast.makeText(this, "Could not start external URL", Toast.LENGTH_SHORT).show();

			}
		}

		if(contentItem.getContentTypeID() == 10) {

			// Barcode scanner
			String barcodeURL = "";
			// An empty URL tells onActivityResult to treat the scanned code as the URL.
			showScanDialog(barcodeURL);
		}

		if(contentItem.getContentTypeID() == 11) {

			// Barcode scanner with predefined URL
			String barcodeURL = contentItem.getContentMeta();
			// The meta URL may contain $BARCODE$, which is replaced by the scanned code.
			showScanDialog(barcodeURL);
		}


	}

	/**
	 * Method return true if the camera is available
	 * @return true if the camera is available
	 */
	public boolean isCameraAvailable() {

		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

	}

	/**
	 * Method called to show the QR code scanner
	 * Can then have a barcode substitution URL inserted
	 * @param barcodeURL URL in which to insert the scanned code, or empty to use the code as the URL
	 */
	protected void showScanDialog(String barcodeURL) {

		// Check to see if the camera is available
		if(isCameraAvailable() == false) {
			// Checked before launching so that devices without a camera get a message instead of a
			// failed scan.
			Toast.makeText(this, "Camera is unavailable", Toast.LENGTH_SHORT).show();
			return;
		}

		// Start the intent to handle the scanning
		Intent scannerIntent = ScannerActivity.newInstance(this, true);

		// Stored before the launch because the result arrives later, in onActivityResult.
		this.currentBarcodeURL = barcodeURL;

		try{
			this.startActivityForResult(scannerIntent, ContentActivity.RESULT_FOR_BARCODE);

			setStandardTransition();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Unable to start camera", Toast.LENGTH_SHORT).show();
			return;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled scans are ignored silently; any other non-OK result is shown as an error toast
		// below.
		if (resultCode != RESULT_CANCELED) {

			// Check to see who was calling the function
			if(requestCode == ContentActivity.RESULT_FOR_BARCODE) {


				if (resultCode == RESULT_OK) {

					String barcode = data.getStringExtra("barcode");

					// Only a URL starting with "http" is opened, which also covers "https".
					if(this.currentBarcodeURL.equals("") == true) {
						// No URL was specified

						// Need to assume that the barcode is a URL

						if(barcode.startsWith("http") == false) {
							Toast.makeText(this, "URL not found in code", Toast.LENGTH_SHORT).show();
						} else {
							try{

								Intent intent = WebActivity.newInstance(this, barcode, "");
								startActivity(intent);
								setStandardTransition();

							} catch (Exception e) {
								// Handle error
								e.printStackTrace();
							}
						}
					} else {
						// Insert the scanned code, URL-encoded, into the predefined URL

						String appendedURL = this.currentBarcodeURL.replace("$BARCODE$", Uri.encode(barcode));

						try{

							Intent intent = WebActivity.newInstance(this, appendedURL, "");
							startActivity(intent);
							setStandardTransition();

						} catch (Exception e) {
							// Handle error
							e.printStackTrace();
						}

					}

				} else {
					// The scanner is expected to supply an "error" extra for non-OK, non-cancelled
					// results.
					String result = data.getStringExtra("error");
					Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

				}

			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_content, menu);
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
