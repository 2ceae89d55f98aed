/*
 * Shows the RSS feed configured for one section as a styled list with pull-to-refresh. onCreate
 * reads the section, takes the feed URL from its content, applies the heading, background, fonts
 * and cell background, and then starts the first load. Each load runs RSSDownloadTask off the UI
 * thread behind a progress dialog, and setupRSSList then binds a new adapter and stops the refresh
 * spinner. Tapping a post opens its link in WebActivity.
 */
package com.draberen.doreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.draberen.doreen.data.RSSReader;
import com.draberen.doreen.entity.ItemRSSPost;
import com.draberen.doreen.entity.ItemSection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RSSActivity extends BaseActivity {
    private final static String ARG_PARAM1 = "sectionID";

    private String mSectionID;
    private String mRSSUrl;
    private Drawable mCellBG = null;

    private SwipeRefreshLayout mSwipeLayout;

    public static Intent newInstance(Context context, String sectionID) {
        Intent intent = new Intent(context, RSSActivity.class);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, sectionID);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Here we need to get the view from whatever layout (children activity xml).
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.activity_frame);  // Get the frame layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_rss, null, false);
        frameLayout.addView(activityView);

        //Swipe Layout
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.rss_layout);
        // A swipe starts a new download task and does not touch the list until the results arrive.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRSSPosts();
            }
        });

        mSectionID = getIntent().getStringExtra(ARG_PARAM1);
        DBMainConnector db = DBMainConnector.getManager(this);
        ItemSection section = db.getSection(mSectionID);

        //Heading
        setHeading(section.getSectionName());

        //RSS Feed URL
        mRSSUrl = section.getContent();

        //Background
        setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(),
                section.getBgRed(), section.getBgGreen(), section.getBgBlue());

        //Font Styles
        buildFonts(section.getFontStyleID1(), section.getFontStyleID2(), section.getFontStyleID3());

        //Cell Background
        mCellBG = getCellAsset(this, section.getCellAssetID());

        loadRSSPosts();
    }

    private void loadRSSPosts() {
        RSSDownloadTask downloadTask = new RSSDownloadTask();
        downloadTask.execute(mRSSUrl);
    }

    private void setupRSSList(ArrayList<ItemRSSPost> itemRSSPosts) {
        // Each completed load stops the pull-to-refresh spinner and replaces the adapter, so the
        // list always shows only the latest fetch.
        mSwipeLayout.setRefreshing(false);
        final ListView listview = (ListView) findViewById(R.id.rss_listview);
        listview.setAdapter(new RSSListAdapter(this, itemRSSPosts, mCellBG));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                ItemRSSPost rssPost = (ItemRSSPost) listview.getItemAtPosition(position);
                showWebContent(rssPost);
            }
        });
    }

    private void showWebContent(ItemRSSPost rssPost) {
        // The post's title is passed along with its link to WebActivity.
        Intent intent = WebActivity.newInstance(this, rssPost.getLink(), rssPost.getTitle());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rs, menu);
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



    public class RSSListAdapter extends ArrayAdapter<ItemRSSPost> {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        private ArrayList<ItemRSSPost> rssList;
        private Context context;
        private Drawable cellBackground;

        public RSSListAdapter(Activity context, ArrayList<ItemRSSPost> rssList, Drawable cellBackground) {
            super(context, R.layout.navmenu_row, rssList);
            this.rssList = rssList;
            this.context = context;
            this.cellBackground = cellBackground;
        }

        public View getView(int position,View view,ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.rss_row, null,true);
            TextView tv = (TextView) row.findViewById(R.id.rss_title) ;
            ImageView iv = (ImageView) row.findViewById(R.id.rss_icon);
            TextView tvS = (TextView) row.findViewById(R.id.rss_detail) ;

            // Title and detail text take their colours from the first two font styles.
            tv.setTextColor(mFontStyle1.getColour());
            tvS.setTextColor(mFontStyle2.getColour());

            //Cell Background
            if (cellBackground != null) {
                ImageView iBG = (ImageView) row.findViewById(R.id.cell_bg);
                iBG.setImageDrawable(cellBackground);
            }

            //Data
            ItemRSSPost data = rssList.get(position);
            tv.setText(data.getTitle());
            //Description
            String summary = data.getDescription();
            // An empty summary removes the detail line instead of leaving a blank gap.
            if (summary.isEmpty()) {
                tvS.setVisibility(View.GONE);
            } else {
                tvS.setText(summary);
            }

            String imageURL = data.getImageURL();
            // The image loader is only called when the post has an image URL. Otherwise the icon
            // keeps whatever the row layout defines.
            if (!imageURL.isEmpty()) {
                imageLoader.displayImage(imageURL, iv);
            }


            return row;
        }
    }


    /**
     * Each call to loadRSSPosts creates a new task with its own dialog, since an AsyncTask can be
     * executed only once.
     */
    private class RSSDownloadTask extends AsyncTask<String, Void, ArrayList<ItemRSSPost>> implements DialogInterface.OnDismissListener {
        ProgressDialog dialog = null;

        private RSSDownloadTask() {
            dialog = new ProgressDialog(RSSActivity.this);
            // The task is the dialog's dismiss listener, so backing out of the loading dialog
            // calls cancel(true), and the results are then not shown.
            dialog.setOnDismissListener(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Loading...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any failure to show the dialog is swallowed and the download still runs.
            try {
                dialog.show();
            } catch (Exception ex) {

            }
        }

        @Override
        protected ArrayList<ItemRSSPost> doInBackground(String... params) {
            RSSReader reader = new RSSReader();
            // The URL is mRSSUrl, passed in by loadRSSPosts.
            ArrayList<ItemRSSPost> rssList = reader.getRSSList(params[0]);
            return rssList;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemRSSPost> itemRSSPosts) {
            if (!isCancelled()) {
                // hide() rather than dismiss() keeps the dismiss listener from cancelling this
                // task just as its result arrives; it is dismissed once the list is set up.
                dialog.hide();
                setupRSSList(itemRSSPosts);
                dialog.dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            cancel(true);
        }
    }


}
