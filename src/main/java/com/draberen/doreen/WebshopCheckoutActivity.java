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
import android.widget.Toast;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.utility.F4AWebshopBasket;

/**
 * Shows the basket page for one section in a WebView once the basket has been registered, and
 * reports the outcome to the caller through ORDER_COMPLETE_RESULT.
 */
public class WebshopCheckoutActivity extends BaseActivity
											implements F4AWebshopBasket.F4AWebshopBasketListener {

	/**
	 * Result extra key holding a boolean. Callers read it with a default of false, so a missing
	 * extra reads as an order that did not complete.
	 */
	public static final String ORDER_COMPLETE_RESULT = "OrderComplete";

    private static final String ARG_PARAM1 = "sectionID";

    private String mSectionID;

    private F4AWebshopBasket mBasketReg;

    /**
     * Use this factory method to create a new instance of
     * this activity using the provided data.
     *
     */
    public static Intent newInstance(Context context, String sectionID) {
        Intent intent = new Intent(context, WebshopCheckoutActivity.class);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, sectionID);
        intent.putExtras(args);
        return intent;
    }

    public WebshopCheckoutActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_webshop_checkout, null, false);
        frameLayout.addView(activityView);

        // Must use the same key that newInstance wrote. The section is looked up again when the
        // basket callback arrives.
        this.mSectionID = getIntent().getStringExtra(ARG_PARAM1);

        DBMainConnector db = DBMainConnector.getManager(this);
        ItemSection section = db.getSection(mSectionID);

        setHeading("Checkout");
        this.setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(),
								section.getBgRed(), section.getBgGreen(), section.getBgBlue());

        mBasketReg = new F4AWebshopBasket(this.getBaseContext(), mSectionID);
        // Set the listener BEFORE we call connect() so we get the first callback
        mBasketReg.setBasketRegistrationListener(this);

        mBasketReg.connect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webshop_checkout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }

	/**
	 * Runs only after connect() reports success, because bid and v come from the registered
	 * basket. The section content is used as the webshop host name.
	 */
	@Override
	public void basketRegistrationComplete() {
		// Any failure here, such as a missing section or view, is only printed, and no page is
		// loaded.
		try {
			DBMainConnector db = DBMainConnector.getManager(this);
			ItemSection section = db.getSection(mSectionID);

			// Setup the view for this section - it will contain the URL of the webshop
			String baseURL = "https://" + section.getContent() + "/appconnect/appbasketview.aspx";
			// bid - the registered basket id
			baseURL += "?bid=" + mBasketReg.getBasketID();
			// v - the verification code
			baseURL += "&v=" + mBasketReg.getVerifyID();

			WebView webView = (WebView) this.findViewById(R.id.webshop_coweb);
			webView.loadUrl(baseURL);
			webView.getSettings().setJavaScriptEnabled(true);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Checked on every finished page. Matching is by substring, so any URL
					// containing the page name triggers it, wherever the name appears.
					if (url.contains("ordercomplete.aspx")) {
						// The order has been submitted successfully in its entirety so we need to reset the basket
						// for this section so that they create a new basket the next time
						mBasketReg.resetBasket();

						// Finish the activity with the RESULT_OK
						finishOrder(true);
					}
					if (url.contains("orderfail.aspx")) {
						// Finish the activity reporting the order as not complete
						finishOrder(false);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result code is always RESULT_OK. Success or failure travels only in the boolean extra,
	 * so callers must read the extra and not the code.
	 */
	private void finishOrder(boolean orderComplete) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(ORDER_COMPLETE_RESULT, orderComplete);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void basketRegistrationFailed() {
		Toast.makeText(this, "Sorry - basket registration did not complete so we cannot continue with the checkout", Toast.LENGTH_SHORT).show();
		// RESULT_CANCELED is ignored by the product screen's checkout branch, so that screen does
		// not reconnect after this.
		setResult(RESULT_CANCELED);
		finish();
	}
}
