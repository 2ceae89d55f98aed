package com.draberen.doreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draberen.doreen.utility.FreecomSettings;

/**
 * Runs the web checkout for one order and reports its outcome to the caller through the activity
 * result.
 */
public class CheckoutActivity extends BaseActivity {

	private static final String ARG_PARAM1 = "sectionID";
	private static final String ARG_PARAM2 = "orderID";
	private static final String ARG_PARAM3 = "orderKey";
	
	private String mSectionID;
	private String mOrderID;
	private String mOrderKey;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate activity's view
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = layoutInflater.inflate(R.layout.activity_checkout, null, false);
		frameLayout.addView(activityView);
        // set screen title
        setHeading("Checkout");

		// get variables
		mSectionID = getIntent().getStringExtra(ARG_PARAM1);
		mOrderID = getIntent().getStringExtra(ARG_PARAM2);
		mOrderKey = getIntent().getStringExtra(ARG_PARAM3);


		// The order ID and key both go into the checkout URL.
		String urlString = FreecomSettings.orderWebURL(mOrderID, mOrderKey);
		try {
			WebView webView = (WebView)findViewById(R.id.checkout_webview);


			// JavaScript is enabled after loadUrl is called. The WebViewClient is also set
			// afterward, and it is what keeps navigation inside this WebView.
			webView.loadUrl(urlString);
			webView.getSettings().setJavaScriptEnabled(true);

			// watch for the order result pages
			webView.setWebViewClient(new WebViewClient() {

			        @Override
			        public void onPageFinished(WebView view, String url) {

			        	// Outcome is detected by a substring in each finished page URL.
			        	// "orderfinish" returns RESULT_OK and "orderfail" returns RESULT_CANCELED.
			        	if (url.contains("orderfinish")) {
			        		orderComplete();
			        	}
			        	if (url.contains("orderfail")) {
			        		orderFailed();
			        	}
			        }
			    });
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	public static Intent newInstance(Context context, String sectionID, String orderID, String orderKey) {
		Intent intent = new Intent(context, CheckoutActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString(ARG_PARAM1, sectionID);
		bundle.putString(ARG_PARAM2, orderID);
		bundle.putString(ARG_PARAM3, orderKey);

		intent.putExtras(bundle);
		return intent;
	}
	
	
	/**
	 * Closing the activity any other way, such as with Back, leaves the default result,
	 * RESULT_CANCELED.
	 */
	private void orderComplete() {
		// order completed successfully - notify caller and close activity
		setResult(RESULT_OK, null);
		finish();
	}
	private void orderFailed() {
		// order failed for some reason - notify caller and close activity
		setResult(RESULT_CANCELED, null);
		finish();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_checkout, menu);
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
