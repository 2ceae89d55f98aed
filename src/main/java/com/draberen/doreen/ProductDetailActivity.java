/*
 * Shows the details of one product inside the frame supplied by the base activity. onCreate reads
 * the section, category and product IDs from the intent and checks the section's type in the local
 * database to set mPurchaseEnabled. It then starts a background task that retrieves the product,
 * and productDetailsReceived fills in the name, price, images, HTML description and buttons.
 * mPurchaseEnabled decides which options menu is inflated and whether the basket button appears.
 * Basket additions go through addToBasketProcess, which invalidates the menu so that
 * onCreateOptionsMenu rebuilds the basket count. mCurrentImage is shared between the thumbnail
 * list, the main image and the full-screen pager.
 */
package com.draberen.doreen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.data.ProductDataConnector;
import com.draberen.doreen.entity.ItemBasketEntry;
import com.draberen.doreen.entity.ItemProduct;
import com.draberen.doreen.entity.ItemProductSpecification;
import com.draberen.doreen.entity.ItemProductVariation;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.rendering.DelayedProgressDialog;
import com.draberen.doreen.utility.FreecomSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductDetailActivity extends BaseActivity {

    /**
     * Extra keys written by newInstance and read back in onCreate; both sides must use the same
     * three keys.
     */
    private static final String ARG_PARAM1 = "sectionID";
    private static final String ARG_PARAM2 = "categoryID";
    private static final String ARG_PARAM3 = "productID";

    private ItemProduct mProduct;
    private String mSectionID;
    private String mCategoryID;
    private String mProductID;
    /**
     * Set to true in onCreate only when the section's type ID equals 6; it controls the menu
     * layout, the basket count and whether the add-to-basket button is shown.
     */
    private boolean mPurchaseEnabled = false;
    /**
     * One-based number of the image in the main view, or 0 when the product has no images; the
     * pager receives mCurrentImage - 1 as its zero-based start position.
     */
    private int mCurrentImage;


    /**
     * All three IDs go into the intent extras; onCreate reads them with getStringExtra, so any ID
     * passed as null stays null there.
     */
    public static Intent newInstance(Context context, String sectionID, String categoryID, String productID) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, sectionID);
        args.putString(ARG_PARAM2, categoryID);
        args.putString(ARG_PARAM3, productID);
        intent.putExtras(args);
        return intent;
    }

    public ProductDetailActivity() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // findViewById works here only because super.onCreate has already set a content view that
        // contains activity_frame; this screen's layout is added into that frame.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);   // dummy container represents location of main data
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.activity_product_detail, null, false);

        frameLayout.addView(view);


        mSectionID = getIntent().getStringExtra(ARG_PARAM1);
        mCategoryID = getIntent().getStringExtra(ARG_PARAM2);
        mProductID = getIntent().getStringExtra(ARG_PARAM3);


        setHeading("Details");

        // The purchase flag is settled before the download starts, so productDetailsReceived and
        // the options menu both see its final value.
        DBMainConnector db = DBMainConnector.getManager(this);
        ItemSection section = db.getSection(mSectionID);
        if (section.getSectionTypeID() == 6)
        {
            mPurchaseEnabled = true;
        }

        // The order matters, because doInBackground reads section, category and product from
        // indexes 0, 1 and 2.
        new ProductDetailsDownloadTask(this).execute(mSectionID, mCategoryID, mProductID);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Forces onCreateOptionsMenu to run again when this screen comes back into view, so the
        // basket count reflects items added or removed on other screens.
        invalidateOptionsMenu();

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        DBMainConnector db = DBMainConnector.getManager(this);

        // Color.parseColor throws IllegalArgumentException if the stored setting is not a colour
        // string it can parse.
        String titleColourString = db.getAppSetting("App-NavBarTextColour");
        int titleColour = Color.parseColor(titleColourString);

        int[] menuItemList;
        // Only the purchase menu contains the basket item, so the basket count is computed only on
        // this branch.
        if (mPurchaseEnabled) {
            getMenuInflater().inflate(R.menu.menu_product_detail, menu);
            menuItemList = new int[]{R.id.action_pd_basket, R.id.action_pd_faves};

            // update the basket with number of items in it
            ArrayList<ItemBasketEntry> basket = db.basketGetList(mSectionID);
            int basketSize = basket.size();

            MenuItem miBasket = menu.findItem(R.id.action_pd_basket);
            // The title follows the basket size: 0 gives an empty title, 1 gives "1 item", and 3
            // gives "3 items".
            if (basketSize == 0)
                miBasket.setTitle("");
            else if (basketSize == 1)
                miBasket.setTitle("1 item");
            else
                miBasket.setTitle(String.valueOf(basketSize) + " items");

        }
        else
        {
            getMenuInflater().inflate(R.menu.menu_product_detail_cat, menu);
            menuItemList = new int[]{R.id.action_pd_faves};
        }


        // Each listed icon is tinted with the nav bar text colour using SRC_ATOP. Every id must
        // exist in the inflated menu and have an icon, otherwise mi or icon is null.
        for (int id: menuItemList)
        {

            MenuItem mi = menu.findItem(id);
            Drawable icon = mi.getIcon();
            icon.setColorFilter(titleColour, PorterDuff.Mode.SRC_ATOP);

        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for the two items handled here; any other item is passed to the base class.
        boolean result = true;

        int id = item.getItemId();
        if (id == R.id.action_pd_faves) {
            Intent intent = WishListActivity.newInstance(this, mSectionID);
            startActivity(intent);
            overridePendingTransition(com.draberen.doreen.R.anim.zoom_in, com.draberen.doreen.R.anim.fade_out_quick);
        } else if (id == R.id.action_pd_basket) {
            Intent intent = BasketActivity.newInstance(this, mSectionID);
            startActivity(intent);
            overridePendingTransition(com.draberen.doreen.R.anim.zoom_in, com.draberen.doreen.R.anim.fade_out_quick);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * Retrieves the product on a worker thread while a progress dialog may be shown, then hands
     * the result to productDetailsReceived on the UI thread.
     */
    private class ProductDetailsDownloadTask extends AsyncTask<String, Void, ItemProduct>
            implements DialogInterface.OnDismissListener {

        private ProgressDialog dialog = null;
        private Context context = null;

        /**
         * Constructor.
         *
         */
        public ProductDetailsDownloadTask(Context context) {
            this.context = context;
        }

        // can use UI thread here
        protected void onPreExecute() {
            try {
                // If the dialog cannot be shown, dialog stays null, and every later use checks for
                // null first.
                dialog = DelayedProgressDialog.show(context, "", "Loading...", 800);
            }
            catch (Exception e) {
                // Couldn't display dialog, 'context' must be invalid
            }
        }

        // automatically done on worker thread (separate from UI thread)
        protected ItemProduct doInBackground(String... details) {

            // Call data connector to retrieve the product details
            ProductDataConnector pdc = new ProductDataConnector();
            // The three strings are the IDs passed to execute in onCreate, in the same order.
            ItemProduct product = pdc.retrieveProduct(context, details[0], details[1], details[2]);

            return product;
        }

        protected void onPostExecute(ItemProduct product) {
            if(dialog != null) {
                dialog.cancel();
            }

            // The product is applied to the views only while the task has not been cancelled.
            if(!this.isCancelled()) {

                productDetailsReceived(product);

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }


        /**
         * When called as a dismiss listener, it closes the dialog and requests cancellation with
         * cancel(true), so a late result is not applied.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if(dialog != null) {
                dialog.cancel();
            }
            dialog.dismiss();
            cancel(true);
        }
    }

    /**
     * Expects a non-null product, because every branch dereferences mProduct.
     */
    private void productDetailsReceived(ItemProduct product)
    {
        mProduct = product;

        final ImageLoader imageLoader = ImageLoader.getInstance();

        final ImageView iv = (ImageView) findViewById(R.id.productdetail_mainimage);
        final TextView label = (TextView) findViewById(R.id.productdetail_productname);
        label.setText(mProduct.getProductName());

        Button btnBasket = (Button) findViewById(R.id.productdetail_addtobasket);

        final TextView txtPrice = (TextView) findViewById(R.id.productdetail_price);
        // A price of exactly 0.0 leaves the layout's text unchanged. Otherwise, for example, 12.5
        // is shown as "£12.50".
        if (mProduct.getInclusivePrice() != 0.0) {
            String price = "\u00A3" + (new DecimalFormat("0.00")).format(mProduct.getInclusivePrice());
            txtPrice.setText(price);
        }

        DBMainConnector db = DBMainConnector.getManager(this);
        // Both settings are tested with isEmpty, so they must be non-null; an empty value keeps
        // the button text from the layout.
        String addToBasket = db.getSectionSetting(this.mSectionID, "AddToBasket");
        String viewWebsiteTitle = db.getSectionSetting(this.mSectionID, "ViewProductWebsiteTitle");
        if (!addToBasket.isEmpty()) {
            btnBasket.setText(addToBasket);
        }

        final int imageCount = mProduct.getImageCount();

        // Reset to 0 first, so a product with no images keeps 0 and gets no image or thumbnail
        // listeners.
        this.mCurrentImage = 0;

        if (imageCount > 0)
        {
            // The main image starts as image number 1 at 500x500.
            String mainImageURL = FreecomSettings.productImageURL(mProductID, 500, 500, 1);
            imageLoader.displayImage(mainImageURL, iv);

            this.mCurrentImage = 1;

            // setup the click to show popup of images
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ArrayList<String> imageURLList = new ArrayList<>();
                    // Builds full-size URLs for images 1 to imageCount. For example, after the
                    // third thumbnail is tapped, mCurrentImage is 3 and the pager opens at
                    // position 2.
                    for (int i=1; i <= imageCount; i++)
                    {
                        String imageURL = FreecomSettings.productImageURL(mProductID, 500, 500, i);
                        imageURLList.add(imageURL);
                    }

                    Intent intent = ImagePagerActivity.newInstance(getBaseContext(), imageURLList, mCurrentImage - 1);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                }
            });

            // Thumbnails are 90x90, and list position index maps to image number index + 1.
            ArrayList<String> imageList = new ArrayList<>();
            for (int index = 0; index < imageCount; index++)
            {
                String url = FreecomSettings.productImageURL(mProductID, 90, 90, index+1);
                imageList.add(url);
            }


            ListView lv = (ListView) findViewById(R.id.productdetail_imagelist);
            lv.setAdapter(new ProductImageListAdapter(this, imageList));

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Converts the zero-based list position to the one-based image number, e.g.
                    // position 2 shows image 3, and keeps it so the pager can open on the same
                    // image.
                    mCurrentImage = position + 1;

                    // update the main image
                    String mainImageURL = FreecomSettings.productImageURL(mProductID, 500, 500, mCurrentImage);
                    imageLoader.displayImage(mainImageURL, iv);

                }
            });

        }

        WebView infoWeb = (WebView) findViewById(R.id.productdetail_infoscroll);
        buildProductInfo(infoWeb);

        // http and https links clicked in the description open in WebActivity. Returning false for
        // any other URL lets the WebView handle it itself.
        infoWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // We want to open these links within this app, not a web browser
                    Intent intent = WebActivity.newInstance(getBaseContext(), url, "");
                    startActivity(intent);
                    setStandardTransition();

                    result = true;
                }


                return result;
            }
        });


        if (mPurchaseEnabled) {
            boolean addToBasketAvailable = true;
            // The stock check applies only to products without variations whose stock is managed;
            // a stock level of 0 or less hides the button and attaches no listener. Products with
            // variations always get the button.
            if ((mProduct.getVariations().size() == 0) && (mProduct.isManageStock())) {
                if (mProduct.getStockLevel() <= 0) {
                    btnBasket.setVisibility(View.GONE);
                    addToBasketAvailable = false;
                }
            }
            if (addToBasketAvailable) {
                btnBasket.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addToBasketPressed();

                    }
                });
            }
        } else {
            btnBasket.setVisibility(View.GONE);
        }

        Button btnSave = (Button) findViewById(R.id.productdetail_addtofavourites);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                addToFavouritesPressed();

            }
        });

        Button btnWeb = (Button) findViewById(R.id.productdetail_viewweb);
        if (!viewWebsiteTitle.isEmpty()) {
            btnWeb.setText(viewWebsiteTitle);
        }
        if (mProduct.getExternalURL().isEmpty() == false) {
            btnWeb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = mProduct.getExternalURL();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    Intent intent = WebActivity.newInstance(getBaseContext(), url, mProduct.getProductName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
        }
        else
        {
            btnWeb.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the result of wishListAddItem as a toast; the menu is not refreshed here.
     */
    private void addToFavouritesPressed()
    {

        DBMainConnector database = DBMainConnector.getManager(this);
        boolean result = database.wishListAddItem(mProduct);
        if (result) {
            Toast.makeText(this, "Added to favourites", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, "PROBLEM - Could not add to favourites", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Products with variations need a choice first; -1 means the product is added without a
     * variation.
     */
    private void addToBasketPressed() {

        if (mProduct.getVariations().size() > 0)
        {

            showVariationDialog();

        } else {
            addToBasketProcess(-1);
        }

    }


    /**
     * variationIndex is -1 for no variation, or a position from the variation dialog. That dialog
     * lists the same getVariations list, so positions and indexes match. The menu is invalidated
     * afterwards, even if adding fails, so the basket count title is rebuilt.
     */
    private void addToBasketProcess(int variationIndex) {

        ItemProductVariation variation = null;
        if (variationIndex > -1) {
            variation = mProduct.getVariations().get(variationIndex);
        }

        DBMainConnector database = DBMainConnector.getManager(this);
        boolean result = database.basketAddProduct(mProduct, variation);

        if (result) {
            Toast.makeText(this, "Added to basket", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "PROBLEM - Could not add to basket", Toast.LENGTH_SHORT).show();
        }

        invalidateOptionsMenu();

    }



    /**
     * Tapping a row adds that variation to the basket and closes the dialog; Cancel closes it
     * without adding anything.
     */
    protected void showVariationDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.productvariationlayout);
        dialog.setTitle("Please choose an option");

        final ListView lv = (ListView) dialog.findViewById(R.id.productvariation_listview);
        ADProductVariationAdapter adapter = new ADProductVariationAdapter(this, mProduct.getVariations());
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                addToBasketProcess(position);
                dialog.dismiss();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.productvariation_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();

    }


    /**
     * Lists the product's variations with title and price. Item ids equal positions, and rows are
     * reused through convertView.
     */
    public class ADProductVariationAdapter extends BaseAdapter {

        private ArrayList<ItemProductVariation> _variationList;

        public ADProductVariationAdapter(Context context, ArrayList<ItemProductVariation> variationList) {
            _variationList = variationList;
        }

        @Override
        public int getCount() {
            return _variationList.size();
        }

        @Override
        public Object getItem(int position) {
            return _variationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.productvariationrow, null);
            }

            ItemProductVariation pv = _variationList.get(position);

            TextView txtVariation = (TextView) convertView.findViewById(R.id.productvariationname);
            txtVariation.setText(pv.getVariationTitle());

            TextView txtPrice = (TextView) convertView.findViewById(R.id.productvariationprice);
            String priceText = (new DecimalFormat("0.00")).format(pv.getInclusivePrice());
            // The price is formatted the same way as the product price, e.g. 9.5 shows as "£9.50".
            txtPrice.setText("\u00A3" + priceText);


            return convertView;
        }
    }

    /**
     * Thumbnail adapter over image URLs. Each getView call inflates a new row and lets ImageLoader
     * load the URL into its image view.
     */
    public class ProductImageListAdapter extends ArrayAdapter<String> {
        private Context context;
        private ArrayList<String> imageList;
        final ImageLoader imageLoader = ImageLoader.getInstance();

        public ProductImageListAdapter(Activity context, ArrayList<String> imageList) {
            super (context, R.layout.productdetailimage_row, imageList);
            this.imageList = imageList;
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.productdetailimage_row, null,true);

            String content = imageList.get(position);

            ImageView iv = (ImageView) rowView.findViewById(R.id.product_item_image);

            imageLoader.displayImage(content, iv);

            return rowView;

        };

    }


    /**
     * Builds one HTML page: fixed CSS, then the product description inserted as is. When
     * specifications exist, a table follows with bold spec names and plain values, also inserted
     * as is, so any markup in them is rendered.
     */
    private void buildProductInfo(WebView infoWeb) {

        ArrayList<ItemProductSpecification>  speclist = mProduct.getSpecifications();

        // build html string
        StringBuffer sb = new StringBuffer();
        sb.append("<html>\n");
        sb.append("<head><style type=\"text/css\">\n");

        sb.append("body { padding: 5px; margin: 0px; }\n");
        sb.append(".tbl { border: none; margin-top: 20px; }\n");
        sb.append(".t1 { font-family: Arial; font-size: 12px; color: black; font-weight: bold; }\n");
        sb.append(".t2 { font-family: Arial; font-size: 12px; color: black; font-weight: normal; }\n");

        sb.append("</style>");

        sb.append("<body>\n");

        // add main html description
        sb.append(mProduct.getDescription());

        if (speclist.size() > 0) {

            sb.append("<div>");

            sb.append("<table class=\"tbl\">\n");

            for (ItemProductSpecification spec: speclist)
            {
                sb.append("<tr><td class=\"t1\">" + spec.getSpecName() + "</td>");
                sb.append("<td class=\"t2\">" + spec.getSpecValue() + "</td></tr>\n");
            }

            sb.append("</table>\n");

            sb.append("</div>\n");
        }

        sb.append("</body>\n");

        sb.append("</html>\n");

        // The page is loaded with an empty base URL, as text/html in utf-8.
        infoWeb.loadDataWithBaseURL("", sb.toString(), "text/html", "utf-8", "");

    }

}
