package com.draberen.doreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.entity.WebshopCategory;
import com.draberen.doreen.entity.WebshopProduct;
import com.draberen.doreen.utility.F4AWebshopBasket;
import com.draberen.doreen.utility.P9RestClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Activity for displaying a list of categories and products on the webshop site.
 *
 */
public class WebshopCategoryActivity extends BaseActivity implements P9RestClient.P9RestClientListener, F4AWebshopBasket.F4AWebshopBasketListener {

    private static final String ARG_PARAM1 = "sectionID";
    private static final String ARG_PARAM2 = "CurrentCategoryID";
    private static final String ARG_PARAM3 = "CurrentCategoryName";
    private static final String ARG_PARAM4 = "ParentCategoryID";
    private static final String ARG_PARAM5 = "SearchTerm";
    private static final String ARG_PARAM6 = "NonSelling";

    /**
     * Request code for the checkout screen. onActivityResult matches on it.
     */
    private static final int DIALOG_CHECKOUT = 26;

    private String mSectionID;
    private int mCurrentCategoryID;
    private String mCurrentCategoryName;
    private int mParentCategoryID;
    /**
     * Only set once a "cat" response arrives. Back press before that passes null as the parent
     * name.
     */
    private String mParentCategoryName;
    /**
     * Null means category browsing. Any non-null value, even an empty one, means this screen shows
     * search results, and searchForProduct and onBackPressed branch on that.
     */
    private String mSearchTerm = null;
    private boolean mNonSelling;

    private Drawable mCellBG = null;

    private P9RestClient mRestClient;

    private ListView mListView;
    private F4AWebshopBasket mBasketReg;

    private MenuItem mBasketMenuItem;

    /**
     * Create a new instance of this Activity for the given section ID
     *
     * @param context
     *
     * @param sectionID ID for the chosen app section
     *
     * @param currentCategoryID ID for the current Category on the webshop
     *
     * @param currentCategoryName Name for the current Category on the webshop
     *
     * @param parentCategoryID ID for the parent Category on the webshop
     *
     * @param searchTerm Search term typed by user for searching in the current Category
     *
     * @return WebshopCategoryActivity initialized with section ID details
     */
    public static Intent newInstance(Context context, String sectionID, int currentCategoryID, String currentCategoryName, int parentCategoryID, String searchTerm, boolean nonSelling) {
        // A parent ID of -1 marks a level with no parent to return to. A null search term means
        // category browsing.
        Intent intent = new Intent(context, WebshopCategoryActivity.class);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, sectionID);
        args.putInt(ARG_PARAM2, currentCategoryID);
        args.putString(ARG_PARAM3, currentCategoryName);
        args.putInt(ARG_PARAM4, parentCategoryID);
        args.putString(ARG_PARAM5, searchTerm);
        args.putBoolean(ARG_PARAM6, nonSelling);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Called when activity is started.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.activity_frame);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_webshop_category, null, false);
        frameLayout.addView(activityView);

        mSectionID = getIntent().getStringExtra(ARG_PARAM1);
        // Missing category IDs default to 0.
        mCurrentCategoryID = getIntent().getIntExtra(ARG_PARAM2, 0);
        mCurrentCategoryName = getIntent().getStringExtra(ARG_PARAM3);
        mParentCategoryID = getIntent().getIntExtra(ARG_PARAM4, 0);
        mSearchTerm = getIntent().getStringExtra(ARG_PARAM5);
        mNonSelling = getIntent().getBooleanExtra(ARG_PARAM6, false);

        DBMainConnector db = DBMainConnector.getManager(this);
        ItemSection section = db.getSection(mSectionID);

        setHeading(mCurrentCategoryName);
        setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(), section.getBgRed(), section.getBgGreen(), section.getBgBlue());

        mCellBG = getCellAsset(this, section.getCellAssetID());

        mListView = (ListView)findViewById(R.id.webshopcategory_listview);

        mBasketReg = new F4AWebshopBasket(getBaseContext(), mSectionID);
        mBasketReg.setBasketRegistrationListener(this);
        // Registers the basket when the screen opens. onActivityResult connects again after
        // checkout.
        mBasketReg.connect();

        // An empty search term is treated as no search and loads the category listing instead.
        if ((mSearchTerm != null) && (!mSearchTerm.isEmpty())) {
            loadSearchResults(section);
        } else {
            loadFullDetails(section);
        }

    }

    /**
     * Load full category list for section using REST
     *
     * @param section Section instance for this collection of categories and products
     *
     */
    private void loadFullDetails(ItemSection section) {

        showWaiting();

        // The same base URL is later read back with client.getBaseURL() to build image URLs, so
        // images come from the same host.
        String baseURL = "http://" + section.getContent();

        // Create REST client and register as callback class
        mRestClient = new P9RestClient();
        mRestClient.setBaseURL(baseURL);
        // This ID routes the reply in restComplete and restFailed and must match the strings
        // checked there.
        mRestClient.setRestClientID("cat");
        mRestClient.setRestListener(this);

        // Use REST client to populate Category listings
        mRestClient.restGet("/api/category/" + String.valueOf(mCurrentCategoryID));
    }

    /**
     * Load list of products for the given search keyword using REST
     *
     * @param section Section instance for this collection of categories and products
     *
     */
    private void loadSearchResults(ItemSection section) {

        showWaiting();

        // Encoded so spaces and characters such as & in the term don't break the query string.
        String searchEncoded = URLEncoder.encode(mSearchTerm);

        String baseURL = "http://" + section.getContent();
        mRestClient = new P9RestClient();
        mRestClient.setBaseURL(baseURL);
        mRestClient.setRestClientID("search");
        mRestClient.setRestListener(this);
        mRestClient.restGet("/api/products?search=" + searchEncoded);

    }

    /**
     * Create the menu for the webshop view, including a search menu item
     *
     * @param menu
     *
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        DBMainConnector db = DBMainConnector.getManager(this);
        String titleColourString = db.getAppSetting("App-NavBarTextColour");
        // The setting must be a colour string that Color.parseColor accepts, for example
        // "#FFFFFF". Otherwise it throws IllegalArgumentException.
        int titleColour = Color.parseColor(titleColourString);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webshop_category, menu);

        MenuItem mi;

        mi = menu.findItem(R.id.action_wc_search);
        Drawable icon = mi.getIcon();

        // Tints the icon to match the nav bar text colour.
        icon.setColorFilter(titleColour, PorterDuff.Mode.SRC_ATOP);

        mBasketMenuItem = menu.findItem(R.id.action_wc_basket);
        icon = mBasketMenuItem.getIcon();

        if (!mNonSelling) {
            icon.setColorFilter(titleColour, PorterDuff.Mode.SRC_ATOP);
        } else {
            // Basket is disabled for non-selling categories and its icon blends into the nav bar
            mBasketMenuItem.setEnabled(false);
            String bgColourString = db.getAppSetting("App-NavBarColour");
            int bgColour = Color.parseColor(bgColourString);
            icon.setColorFilter(bgColour, PorterDuff.Mode.SRC_ATOP);
        }

        return true;
    }

    /**
     * Called when the search option in the menu is selected
     *
     * @param item Selected menu item
     *
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_wc_search) {
            showSearchDialog();
        } else if (id == R.id.action_wc_basket) {
            launchBasketView();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Launch the basket view, showing the current contents of the basket
     */
    private void launchBasketView() {

        Intent newActivity = WebshopCheckoutActivity.newInstance(this, mSectionID);
        startActivityForResult(newActivity, DIALOG_CHECKOUT);
        // Forward navigation slides in from the left. onBackPressed uses the right-hand animations
        // for going up.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

    }

    /**
     * Called when the result of the Checkout activity is complete
     *
     * @param requestCode
     *
     * @param resultCode
     *
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DIALOG_CHECKOUT) {
            if (resultCode == RESULT_OK) {

                // Checkout reports success through the "OrderComplete" extra. If the extra is
                // absent, the order is treated as not completed.
                if (data.getBooleanExtra("OrderComplete", false)) {
                    Toast.makeText(this, "Order Complete - thank you", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Sorry - your order did not complete", Toast.LENGTH_SHORT).show();
                }
                // Reconnects so the basket registration is refreshed after checkout.
                mBasketReg.connect();
            }
        }
    }

    /**
     * Launch a dialog allowing the user to enter a search term
     */
    private void showSearchDialog() {

        final EditText txt = new EditText(this);

        new AlertDialog.Builder(this)
                .setTitle("Search Products")
                .setView(txt)
                .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Editable searchText = txt.getText();
                        searchForProduct(searchText.toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }).show();

    }

    /**
     * Search for all products that match given search keyword
     *
     * @param keyword Search term to find all products for
     */
    private void searchForProduct(String keyword) {

        if (mSearchTerm == null) {
            // We are in a Category - launch new activity to display search results in a list
            Intent newActivity = newInstance(this, mSectionID, 0, "Search Results", 0, keyword, mNonSelling);
            startActivity(newActivity);
            overridePendingTransition(R.anim.slide_in_left,  R.anim.slide_out_left);
        } else {
            // We are in a search results list view - reload activity with new search results
            mSearchTerm = keyword;
            DBMainConnector db = DBMainConnector.getManager(this);
            ItemSection section = db.getSection(mSectionID);
            loadSearchResults(section);
        }

    }

    /**
     * Launch a detailed product page for the given product ID
     *
     * @param productID ID of selected product
     */
    private void loadProductDetails(int productID) {

        showWaiting();

        // Reuses the client from the last list load, so the base URL stays the same. Only the ID
        // changes to "prod", which makes the reply open a product page instead of refreshing the
        // list.
        mRestClient.setRestClientID("prod");
        mRestClient.setRestListener(this);
        mRestClient.restGet("/api/products/" + String.valueOf(productID));

    }

    /**
     * Called if REST query fails
     *
     * @param client P9RestClient object defining REST query
     */
    @Override
    public void restFailed(P9RestClient client) {

        hideWaiting();
        String errorMessage;

        switch (client.getRestClientID()) {
            case "cat":
                errorMessage = "Sorry - the category list could not be retrieved";
                break;
            case "prod":
                errorMessage = "Sorry - the product details could not be retrieved";
                break;
            case "search":
                errorMessage = "Sorry - the search results could not be retrieved";
                break;
            default:
                // Unknown client IDs fall back to the category message.
                errorMessage = "Sorry - the category list could not be retrieved";

        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when REST query is complete and results are returned.
     *
     * Using the results, a list of categories and products is populated to the screen.
     *
     * @param client P9RestClient object defining REST query
     *
     * @param resultArray Results of REST query in JSON array format
     *
     * @param statusCode Status code of REST query
     */
    @Override
    public void restComplete(P9RestClient client, JSONArray resultArray, int statusCode) {

        JSONObject objMain, objChild, objParent, objCategory, objProduct;
        hideWaiting();

        String restID = client.getRestClientID();

        // Each client ID is handled by exactly one of these independent branches.
        if (restID.equals("cat")) {
            try {
                // A "cat" reply is a one-element array holding parentCat, currentCat, nonSelling
                // (1 means non-selling), cats and prods. A missing key throws and falls to the
                // toast below.
                objMain = resultArray.getJSONObject(0);
                objParent = objMain.getJSONObject("parentCat");
                mParentCategoryName = objParent.getString("catName");
                // This overwrites the parent ID from the intent, so after load, back press goes up
                // to the server's parent.
                mParentCategoryID = objParent.getInt("catID");
                objChild = objMain.getJSONObject("currentCat");
                mCurrentCategoryName = objChild.getString("catName");

                mNonSelling =  (objMain.getInt("nonSelling") == 1);
                if (mNonSelling) {
                    // Rebuilds the menu so onCreateOptionsMenu disables the basket item.
                    invalidateOptionsMenu();
                }

                setHeading(mCurrentCategoryName);

                // Code for list view
                ArrayList<Object> data = new ArrayList<>();

                JSONArray jcatarray = objMain.getJSONArray("cats");
                for (int k = 0; k < jcatarray.length(); k++) {

                    objCategory = jcatarray.getJSONObject(k);
                    data.add(new WebshopCategory(objCategory));

                }

                JSONArray jprodarray = objMain.getJSONArray("prods");
                for (int k = 0; k < jprodarray.length(); k++) {

                    objProduct = jprodarray.getJSONObject(k);
                    data.add(new WebshopProduct(objProduct));

                }

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Object itemVal = parent.getItemAtPosition(position);
                        if (WebshopCategory.class.isInstance(itemVal)) {
                            WebshopCategory nextCat = (WebshopCategory)itemVal;
                            // A category opens a new instance one level down, with the current
                            // category as its parent.
                            Intent newActivity = newInstance(getBaseContext(), mSectionID, nextCat.catID, nextCat.catName, mCurrentCategoryID, null, mNonSelling);
                            startActivity(newActivity);
                            overridePendingTransition(R.anim.slide_in_left,  R.anim.slide_out_left);
                        }
                        if (WebshopProduct.class.isInstance(itemVal)) {
                            WebshopProduct nextProd = (WebshopProduct)itemVal;
                            // A product needs a details request first. The product page opens from
                            // the "prod" reply.
                            loadProductDetails(nextProd.prodID);
                        }
                    }
                });

                // The cell background is used only for category listings. Search results pass
                // null.
                mListView.setAdapter(new WebshopListAdapter(this, data, mCellBG, client.getBaseURL()));

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Sorry - there was a problem retrieving the product list", Toast.LENGTH_SHORT).show();
            }
        }

        if (restID.equals("search")) {
            try {

                // Code for list view
                ArrayList<Object> data = new ArrayList<Object>();

                // A "search" reply is a bare array of products.
                for (int k=0; k<resultArray.length(); k++) {

                    objProduct = resultArray.getJSONObject(k);
                    data.add(new WebshopProduct(objProduct));

                }

                setHeading("Search Results");

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Object itemVal = parent.getItemAtPosition(position);
                        if (WebshopProduct.class.isInstance(itemVal)) {
                            WebshopProduct nextProd = (WebshopProduct)itemVal;
                            loadProductDetails(nextProd.prodID);
                        }
                    }
                });

                mListView.setAdapter(new WebshopListAdapter(this, data, null, client.getBaseURL()));

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Sorry - there was a problem retrieving the search results", Toast.LENGTH_SHORT).show();
            }
        }

        if (restID.equals("prod")) {
            try {

                // Only the first element is used. Its full JSON is handed to the product page as a
                // string.
                JSONObject jsonProduct = resultArray.getJSONObject(0);
                int productID = jsonProduct.getInt("prodID");

                Intent newActivity = WebshopProductActivity.newInstance(this, mSectionID, productID, jsonProduct.toString(), mNonSelling);
                startActivity(newActivity);
                overridePendingTransition(R.anim.slide_in_left,  R.anim.slide_out_left);

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Sorry - there was a problem retrieving the product details", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Called when the back button is pressed - returns to the previous category level if possible.
     */
    @Override
    public void onBackPressed()  {
        // Going up starts a new instance for the parent and finishes this one. Its parent is -1
        // until that screen's "cat" reply arrives, so pressing back again before then leaves the
        // webshop. Search results always fall through to the default back behaviour.
        if ((mParentCategoryID >= 0) && (mSearchTerm == null)) {
            Intent newActivity = newInstance(getBaseContext(), mSectionID, mParentCategoryID, mParentCategoryName, -1, null, mNonSelling);
            startActivity(newActivity);
            overridePendingTransition(R.anim.slide_in_right,  R.anim.slide_out_right);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Adapter class to handle displaying each row in the list view for the category list
     */
    public class WebshopListAdapter extends ArrayAdapter<Object> {

        final ImageLoader imageLoader = ImageLoader.getInstance();

        private ArrayList<Object> resultList;
        private Context context;
        private Drawable cellBackground;
        private String baseURL;

        /**
         * Constructor for base adapter class.
         *
         * @param context
         *
         * @param resultList ArrayList of the products and categories to display in the list view
         *
         * @param cellBackground Drawable to use as the background for all cells in the list view
         *
         * @param baseURL Base URL for loading images for each row in the list view
         */
        public WebshopListAdapter(Activity context, ArrayList<Object> resultList, Drawable cellBackground, String baseURL) {
            super(context, R.layout.webshopcategory_row, resultList);
            this.resultList = resultList;
            this.context = context;
            this.cellBackground = cellBackground;
            this.baseURL = baseURL;
        }

        /**
         * Get view for list view row, using the background image provided in the constructor, and loading the image for each row from the given base URL.
         *
         * @param position Position in the listview this row will be displayed (from 0)
         * @param convertView
         * @param parent
         * @return Row view
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.webshopcategory_row, null, true);

            // Use background drawable for all the cells in the list view
            if (cellBackground != null) {
                ImageView imageView = (ImageView) row.findViewById(R.id.cell_bg);
                imageView.setImageDrawable(cellBackground);
            }

            TextView tv = (TextView) row.findViewById(R.id.webshopcategoryrow_title);
            TextView tvS = (TextView) row.findViewById(R.id.webshopcategoryrow_desc);
            ImageView iv = (ImageView) row.findViewById(R.id.webshopcategoryrow_image);

            tv.setTextColor(mFontStyle1.getColour());
            tvS.setTextColor(mFontStyle2.getColour());

            Object rowData = resultList.get(position);
            // Anything that is not a category is cast to WebshopProduct, so the list must hold
            // only these two types.
            if (WebshopCategory.class.isInstance(rowData)) {

                WebshopCategory cat = (WebshopCategory)rowData;

                tv.setText(cat.catName);
                tvS.setVisibility(View.GONE);

                // Image paths from the server are relative and are appended to the REST base URL.
                String imageURL = baseURL + cat.imageURL;
                imageLoader.displayImage(imageURL, iv);

            } else {

                WebshopProduct prod = (WebshopProduct)rowData;

                tv.setText(prod.prodName);
                // Prices arrive with the "&pound;" HTML entity and are shown as plain text, so the
                // entity is swapped for the pound sign.
                tvS.setText(prod.priceText.replace("&pound;", "\u00A3"));

                String imageURL = baseURL + prod.imageURL;
                imageLoader.displayImage(imageURL, iv);

            }

            return row;
        }

    }

    /**
     * This screen takes no action on a basket registration result.
     */
    @Override
    public void basketRegistrationComplete() {

    }

    @Override
    public void basketRegistrationFailed() {

    }

}
