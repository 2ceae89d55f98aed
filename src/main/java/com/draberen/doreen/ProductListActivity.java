/*
 * Shows one level of a section's product catalogue, which mixes subcategories and products, and
 * moves the user deeper into it. onCreate reads the section, category, search term and title from
 * the launching intent, then starts a background download whose result list is handed to
 * productDataReceived, which binds ProductListAdapter and routes taps. Category taps and searches
 * open new instances of this same activity, so each level or result set sits on the back stack.
 * The options menu differs by section type. In purchase mode, a barcode scan returns here through
 * onActivityResult and starts a second background lookup.
 */
package com.draberen.doreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import com.draberen.doreen.data.ProductDataConnector;
import com.draberen.doreen.entity.ItemBasketEntry;
import com.draberen.doreen.entity.ItemProduct;
import com.draberen.doreen.entity.ItemProductCategory;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.rendering.DelayedProgressDialog;
import com.draberen.doreen.utility.FreecomSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Screen state comes only from intent extras, and mPurchaseEnabled, set once in onCreate, decides
 * which menu the action bar gets.
 */
public class ProductListActivity extends BaseActivity {
    private final static String ARG_PARAM1 = "sectionID";
    private final static String ARG_PARAM2 = "categoryID";
    private final static String ARG_PARAM3 = "searchTerm";
    private final static String ARG_PARAM4 = "title";
    private final static int REQUEST_BARCODE = 21;

    private String mSectionID;
    private String mCategoryID;
    private String mSearchTerm;
    private String mTitle;
    private ListView mListView;
    private Drawable mCellBG = null;
    private boolean mPurchaseEnabled = false;

    /**
     * The extra keys here must match the ones onCreate reads back. Callers pass null for
     * categoryID when searching and an empty searchTerm when opening a category, so either value
     * can arrive empty.
     */
    public static Intent newInstance(Context context, String sectionID, String categoryID, String searchTerm, String title) {
        Intent intent = new Intent(context, ProductListActivity.class);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, sectionID);
        args.putString(ARG_PARAM2, categoryID);
        args.putString(ARG_PARAM3, searchTerm);
        args.putString(ARG_PARAM4, title);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The product list layout is inflated into the shared activity_frame container instead of
        // replacing the whole content view.
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.activity_frame);
        // Here we need to get the view from whatever layout (children activity xml).
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_product_list, null, false);
        frameLayout.addView(activityView);

        mSectionID = getIntent().getStringExtra(ARG_PARAM1);
        mCategoryID = getIntent().getStringExtra(ARG_PARAM2);
        mSearchTerm = getIntent().getStringExtra(ARG_PARAM3);
        mTitle = getIntent().getStringExtra(ARG_PARAM4);
        mListView = (ListView) findViewById(R.id.productlist_listview);
        DBMainConnector db = DBMainConnector.getManager(this);
        ItemSection section = db.getSection(mSectionID);
        // Only a section whose type ID is exactly 6 turns on purchase mode. Any other value keeps
        // the reduced menu with only search and favourites.
        if (section.getSectionTypeID().intValue() == 6) {
            //We are using the Purchase Product Cart
            mPurchaseEnabled = true;
        }

        //Heading
        setHeading(mTitle);

        //Background
        setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(),
                section.getBgRed(), section.getBgGreen(), section.getBgBlue());
        // The cell drawable is looked up once here and shared by every row the adapter builds.
        mCellBG = getCellAsset(this, section.getCellAssetID());

        // Parameters are passed in the order doInBackground reads them: section, category, search
        // term.
        new ProductListDownloadTask(this).execute(mSectionID, mCategoryID, mSearchTerm);
    }

    /**
     * Whatever is typed, including empty text, is passed unchanged to searchForProduct. Cancel
     * only closes the dialog.
     */
    private void showSearchDialog() {
        final EditText txt = new EditText(this);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle("Search Products")
                .setView(txt)
                .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Editable searchText = txt.getText();
                        searchForProduct(searchText.toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { }
                });

        alertDialogBuilder.show();
    }

    /**
     * The category is null so the search runs across the section. The results open as a new
     * screen, leaving the current list to return to.
     */
    private void searchForProduct(String keyword) {
        Intent intent = ProductListActivity.newInstance(this, mSectionID, null, keyword, "Search Results");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forces onCreateOptionsMenu to run again, so the basket count is re-read from the
        // database whenever the user comes back from another screen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DBMainConnector db = DBMainConnector.getManager(this);
        String titleColourString = db.getAppSetting("App-NavBarTextColour");
        // Color.parseColor throws IllegalArgumentException if the stored setting is not a
        // recognised colour string.
        int titleColour = Color.parseColor(titleColourString);

        int[] menuItemList;
        if (mPurchaseEnabled) {
            getMenuInflater().inflate(R.menu.menu_product_list, menu);
            menuItemList = new int[]{R.id.action_pl_search, R.id.action_pl_basket, R.id.action_pl_faves, R.id.action_pl_filter, R.id.action_pl_scan};

            //Basket
            ArrayList<ItemBasketEntry> basket = db.basketGetList(mSectionID);
            // The basket title is built from the entry count: 0 gives an empty title, 1 gives "1
            // item", and 3 gives "3 items".
            int basketSize = basket.size();
            MenuItem miBasket = menu.findItem(R.id.action_pl_basket);
            if (basketSize == 0) {
                miBasket.setTitle("");
            } else if (basketSize == 1) {
                miBasket.setTitle("1 item");
            } else {
                miBasket.setTitle(String.valueOf(basketSize) + " items");
            }
        } else {
            getMenuInflater().inflate(R.menu.menu_product_list_cat, menu);
            menuItemList = new int[]{R.id.action_pl_search, R.id.action_pl_faves};
        }

        //colour the ActionBar icons using the specified theme colour
        for (int id: menuItemList) {
            MenuItem mi = menu.findItem(id);
            Drawable icon = mi.getIcon();
            // Every id listed in menuItemList must exist in the inflated menu and carry an icon,
            // because its icon is tinted in place with SRC_ATOP.
            icon.setColorFilter(titleColour, PorterDuff.Mode.SRC_ATOP);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any id not matched below is passed to the superclass, and its answer is returned as is.
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_pl_faves) {
            Intent intent = WishListActivity.newInstance(this, mSectionID);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out_quick);
        } else if (id == R.id.action_pl_basket) {
            Intent intent = BasketActivity.newInstance(this, mSectionID);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out_quick);
        } else if (id == R.id.action_pl_filter) {
            Intent intent = ProductFilterActivity.newInstance(this, mSectionID);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, R.anim.fade_out_quick);
        } else if (id == R.id.action_pl_search) {
            showSearchDialog();
        } else if (id == R.id.action_pl_scan) {
            startBarcodeScan();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void startBarcodeScan() {
        // Passing false asks the scanner for the linear barcode formats rather than QR. The result
        // returns to onActivityResult under REQUEST_BARCODE.
        Intent intent = ScannerActivity.newInstance(this, false);
        startActivityForResult(intent, REQUEST_BARCODE);
        setStandardTransition();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, such as backing out of the scanner, is ignored whatever the request
        // was.
        if (resultCode == RESULT_CANCELED) {
            // Cancelled
        } else if (requestCode == REQUEST_BARCODE) {
            if (resultCode == RESULT_OK) {
                // The "barcode" key matches the extra that ScannerActivity puts into its result
                // intent.
                String barcode = data.getStringExtra("barcode");

                //Search for Product
                new ProductBarcodeSearchTask(this).execute(mSectionID, barcode);
            }
        }
    }

    /**
     * The list can mix ItemProductCategory and ItemProduct entries. The click handler treats
     * anything that is not a category as a product.
     */
    private void productDataReceived(ArrayList<Object> resultList) {
        mListView.setAdapter(new ProductListAdapter(this, resultList, mCellBG));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                Object item = listView.getItemAtPosition(position);
                if (item instanceof ItemProductCategory) {
                    ItemProductCategory category = (ItemProductCategory) item;
                    // The new screen gets an empty search term and takes its title from the
                    // category name, so the download lists that category's contents.
                    Intent intent = ProductListActivity.newInstance(getBaseContext(), mSectionID, category.getCategoryID(), "", category.getCategoryName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    ItemProduct product = (ItemProduct) item;
                    // The product's own category ID is sent along with the current section ID.
                    Intent intent = ProductDetailActivity.newInstance(getBaseContext(), mSectionID, product.getCategoryID(), product.getProductID());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });
    }


    /**
     * Binds the mixed category and product list. Categories show their description and either a
     * custom icon or a folder icon. Products show their price and either a thumbnail or a product
     * icon.
     */
    public class ProductListAdapter extends ArrayAdapter<Object> {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        private ArrayList<Object> resultList;
        private Context context;
        private Drawable cellBackground;

        public ProductListAdapter(Activity context, ArrayList<Object> resultList, Drawable cellBackground) {
            super(context, R.layout.productlist_row, resultList);
            this.resultList = resultList;
            this.context = context;
            this.cellBackground = cellBackground;
        }

        public View getView(int position,View view,ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and the recycled view is ignored. Because of
            // this, a description hidden with GONE for one row never carries over to another.
            View row = inflater.inflate(R.layout.productlist_row, null,true);

            //Cell Background
            if (cellBackground != null) {
                ImageView iBG = (ImageView) row.findViewById(R.id.cell_bg);
                iBG.setImageDrawable(cellBackground);
            }

            TextView tv = (TextView) row.findViewById(R.id.productlistrow_title) ;
            TextView tvS = (TextView) row.findViewById(R.id.productlistrow_desc) ;
            ImageView iv = (ImageView) row.findViewById(R.id.productlistrow_image);

            //Data
            Object rowData = resultList.get(position);
            if (rowData instanceof ItemProductCategory) {
                ItemProductCategory cat = (ItemProductCategory) rowData;
                tv.setText(cat.getCategoryName());

                String description = cat.getDescription();
                // An empty category description removes the subtitle line entirely rather than
                // showing a blank one.
                if (description.isEmpty()) {
                    tvS.setVisibility(View.GONE);
                } else {
                    tvS.setText(description);
                }

                if (cat.isCustomIcon()) {
                    //Display the custom category icon
                    String url = FreecomSettings.productCategoryImageURL(cat.getCategoryID(), 100, 100);
                    imageLoader.displayImage(url, iv);
                } else {
                    iv.setImageResource(R.drawable.ico_branchfolder);
                }
            } else {
                ItemProduct prod = (ItemProduct) rowData;
                tv.setText(prod.getProductName());
                Double price = prod.getInclusivePrice();
                // The inclusive price always gets two decimals after a pound sign, so 3.5 shows as
                // £3.50 and 12 as £12.00.
                String priceText = new DecimalFormat("0.00").format(price);
                tvS.setText("\u00a3" + priceText);
                if (prod.getImageCount() > 0) {
                    //Show Product Image Thumbnail
                    String url = FreecomSettings.productImageURL(prod.getProductID(), 100, 100, 1);
                    imageLoader.displayImage(url, iv);
                } else {
                    //Show the standard icon if product has no image
                    iv.setImageResource(R.drawable.ico_product);
                }
            }
            return row;
        }
    }


    /**
     * Loads the list off the UI thread and delivers it to productDataReceived. If the task is
     * cancelled first, that delivery is skipped.
     */
    private class ProductListDownloadTask extends AsyncTask<String, Void, ArrayList<Object>> implements DialogInterface.OnDismissListener {
        private ProgressDialog dialog = null;
        private Context context;

        public ProductListDownloadTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // If showing the dialog throws, the exception is swallowed and dialog stays null.
                // The later null checks cover that case.
                dialog = DelayedProgressDialog.show(this.context, "", "Loading...", 800);
            } catch (Exception ex) {

            }
        }

        @Override
        protected ArrayList<Object> doInBackground(String... details) {
            ProductDataConnector pdc = new ProductDataConnector();
            // The array indexes follow the execute call in onCreate: 0 is the section, 1 the
            // category and 2 the search term.
            ArrayList<Object> resultList = pdc.retrieveProductList(this.context, details[0], details[1], details[2]);

            return resultList;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> resultList) {
            if (dialog != null) {
                dialog.cancel();
            }

            // cancel(true) in onDismiss marks the task cancelled, and AsyncTask then runs
            // onCancelled instead of this method.
            if (!isCancelled()) {
                productDataReceived(resultList);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The parameter named dialog hides the field of the same name, so these calls act on
            // the dialog that was dismissed.
            if (dialog != null) {
                dialog.cancel();
            }
            dialog.dismiss();

            cancel(true);
        }
    }


    /**
     * Looks up products by scanned barcode in the current section, then either opens the first
     * match or shows a toast.
     */
    private class ProductBarcodeSearchTask extends AsyncTask<String, Void, ArrayList<Object>> implements DialogInterface.OnDismissListener {
        ProgressDialog dialog = null;
        private Activity baseActivity;

        public ProductBarcodeSearchTask(Activity activity) {
            baseActivity = activity;

            // The task registers itself as the dialog's dismiss listener, so closing the dialog
            // while searching cancels the lookup.
            dialog = new ProgressDialog(activity);
            dialog.setOnDismissListener(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Searching...");
        }

        protected void onPreExecute() {
            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        protected ArrayList<Object> doInBackground(String... details) {
            ProductDataConnector pdc = new ProductDataConnector();
            // index 0 is the section ID and 1 is the barcode, matching the execute call in
            // onActivityResult.
            ArrayList<Object> resultList = pdc.retrieveProductListByBarcode(getBaseContext(), details[0], details[1]);
            return resultList;
        }

        protected void onPostExecute(ArrayList<Object> resultList) {
            if (dialog != null) {
                // hide() leaves the dismiss listener unfired, so the task is not cancelled before
                // its result is used.
                dialog.hide();
            }

            if (!isCancelled()) {
                // An empty result shows a short "No matching product found" toast, and the scan
                // screen is not reopened.
                if (resultList.size() < 1) {
                    Toast toast = Toast.makeText(getBaseContext(), "No matching product found", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    //Show product details screen for first result
                    try {
                        // Only the first match is used. A ClassCastException or launch failure is
                        // caught and printed, and the user stays on the list.
                        ItemProduct product = (ItemProduct) resultList.get(0);
                        // The detail screen uses the product's own section ID rather than
                        // mSectionID.
                        Intent intent = ProductDetailActivity.newInstance(getBaseContext(), product.getSectionID(), product.getCategoryID(), product.getProductID());
                        startActivity(intent);
                        setStandardTransition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Dismissed once the result has been used, so the dialog's window is released
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            cancel(true);
        }

    }



}
