/*
 * Shows a list of image URLs as swipeable full-size pages. newInstance packs the URLs and the
 * starting position into the Intent. onCreate builds a ViewPager whose adapter creates one
 * ImageView per page only when the pager asks for it, and hands that page's URL to the shared
 * ImageLoader. It then adds the pager to the base frame and jumps to the starting page.
 */
package com.draberen.doreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through full-size images, opened at the one that was tapped.
 */
public class ImagePagerActivity extends BaseActivity {

	private static final String ARG_PARAM1 = "imageURLs";
	private static final String ARG_PARAM2 = "position";

	public static Intent newInstance(Context context, ArrayList<String> imageURLs, int position) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		Bundle args = new Bundle();
		args.putStringArrayList(ARG_PARAM1, imageURLs);
		args.putInt(ARG_PARAM2, position);
		intent.putExtras(args);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ArrayList<String> imageURLs = getIntent().getStringArrayListExtra(ARG_PARAM1);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imageURLs.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView that instantiateItem returns, so an
				// identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(imageURLs.get(position), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		((FrameLayout) findViewById(R.id.activity_frame)).addView(pager);
		// Set after the adapter is attached. ViewPager clamps an out-of-range position to the
		// first or last page, and a missing extra opens the first image.
		pager.setCurrentItem(getIntent().getIntExtra(ARG_PARAM2, 0));

		setHeading("");
	}
}
