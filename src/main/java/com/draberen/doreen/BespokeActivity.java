/*
 * Shows one section's HTML content as a page. The section ID arrives in the Intent built by
 * newInstance. onCreate reads the section from the local database and takes the heading and
 * background from it. It then loads the section's content into a WebView added to the base
 * activity's frame.
 */
package com.draberen.doreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemSection;

/**
 * A bespoke section: the section's content shown as its page, over the section's background.
 */
public class BespokeActivity extends BaseActivity {

	private static final String ARG_PARAM1 = "sectionID";

	public static Intent newInstance(Context context, String sectionID) {
		Intent intent = new Intent(context, BespokeActivity.class);
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, sectionID);
		intent.putExtras(args);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ItemSection section = DBMainConnector.getManager(this).getSection(getIntent().getStringExtra(ARG_PARAM1));
		setHeading(section.getSectionName());
		setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(), section.getBgRed(), section.getBgGreen(), section.getBgBlue());

		WebView webView = new WebView(this);
		// Transparent so the section background set above shows behind the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		((FrameLayout) findViewById(R.id.activity_frame)).addView(webView);
		webView.loadDataWithBaseURL(null, section.getContent(), "text/html", "utf-8", null);
	}
}
