package com.draberen.doreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Shows a web page inside the app, under the given title.
 */
public class WebActivity extends BaseActivity {

	private static final String ARG_PARAM1 = "url";
	private static final String ARG_PARAM2 = "title";

	/**
	 * onCreate reads url and title back under these keys.
	 */
	public static Intent newInstance(Context context, String url, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, url);
		args.putString(ARG_PARAM2, title);
		intent.putExtras(args);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		// Pages that rely on JavaScript run as they would in a browser.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links are followed in this view rather than in a browser
		webView.setWebViewClient(new WebViewClient());
		((FrameLayout) findViewById(R.id.activity_frame)).addView(webView);

		// The title from the Intent is the heading; nothing here changes it as the page loads.
		setHeading(getIntent().getStringExtra(ARG_PARAM2));
		webView.loadUrl(getIntent().getStringExtra(ARG_PARAM1));
	}
}
