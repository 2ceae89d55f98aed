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

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.utility.F4AWebshopBasket;

/**
 *
 * Activity that allows the user to add an item to the basket on the webshop site.
 *
 */
public class WebshopAddToBasketActivity extends BaseActivity {

    private static final String ARG_PARAM1 = "sectionID";
    private static final String ARG_PARAM2 = "productID";
    private static final String ARG_PARAM3 = "variationID";

    private String mSectionID;
    private int mProductID;
    private int mVariationID;

    /**
     * Create a new instance of this Activity for the given section ID
     *
     * @param sectionID ID for the chosen app section
     *
     * @return WebshopAddToBasketActivity initialized with section ID details
     */
    public static Intent newInstance(Context context, String sectionID, int productID, int variationID) {
        Intent intent = new Intent(context, WebshopAddToBasketActivity.class);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, sectionID);
        args.putInt(ARG_PARAM2, productID);
        args.putInt(ARG_PARAM3, variationID);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Called when the activity is created.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_webshop_add_to_basket, null, false);
        frameLayout.addView(activityView);

        // Missing product or variation extras default to 0.
        mSectionID = getIntent().getStringExtra(ARG_PARAM1);
        mProductID = getIntent().getIntExtra(ARG_PARAM2, 0);
        mVariationID = getIntent().getIntExtra(ARG_PARAM3, 0);

        DBMainConnector db = DBMainConnector.getManager(this);
        // The section's content is used below as the webshop host, and its background settings
        // style this screen.
        ItemSection section = db.getSection(mSectionID);

        setHeading("Add to Basket");
        setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(), section.getBgRed(), section.getBgGreen(), section.getBgBlue());

        // The basket ID and verify ID from this registration identify the user's basket to the
        // webshop page.
        F4AWebshopBasket basketReg = new F4AWebshopBasket(this, mSectionID);

        String url = "https://" + section.getContent() + "/appconnect/addtobasket.aspx?bid=" + basketReg.getBasketID() + "&v=" + basketReg.getVerifyID() + "&pid=" + String.valueOf(mProductID);
        // Only a positive variation ID adds the vid parameter, so 0 means the product has no
        // variation.
        if (mVariationID > 0) {
            url += "&vid=" + String.valueOf(mVariationID);
        }
        try {
            WebView webView = (WebView) findViewById(R.id.webshop_atbweb);
            webView.loadUrl(url);
            webView.getSettings().setJavaScriptEnabled(true);
            // The webshop page marks success by finishing on a URL that contains "complete=yes".
            // Any page whose URL has that substring ends this activity with RESULT_OK.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (url.contains("complete=yes")) {
                        addToBasketComplete();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called when the Add To Basket process is complete
     *
     */
    private void addToBasketComplete() {
        // No result data is returned, so the caller only learns that the item was added.
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Called when the activity's menu is created
     * @param menu
     *
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webshop_add_to_basket, menu);
        return true;
    }

    /**
     * Called when an item is selected from the menu
     *
     * @param item Selected menu item
     *
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here and does nothing.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
