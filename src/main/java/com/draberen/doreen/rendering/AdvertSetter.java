package com.draberen.doreen.rendering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draberen.doreen.entity.ItemAdvertisement;
import com.draberen.doreen.utility.FreecomSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
	This class is instantiated to ease ad display processing.

This is a utility class separated from the main activity class.
*/

public class AdvertSetter {
	/**
	 * Holds the ad bar state; the click handlers and the rotation timer both read
	 * currentAdvertisementIndex, so it must always point at the advert currently on screen.
	 */
	private Context baseContext;
	private LinearLayout baseLayout;
	private Activity baseActivity;
	private ArrayList<ItemAdvertisement> advertisementArray;
	private ArrayList<ImageView> imageViewArray;
	private int currentAdvertisementIndex;
	
	/**
	 * The list is kept by reference, not copied; setSchedule and setupAnimation read its size each
	 * time, so changing it after setSchedule can put it out of step with imageViewArray.
	 */
	public AdvertSetter(Context baseContext, LinearLayout linearLayout, Activity baseActivity, ArrayList<ItemAdvertisement> advertisementList) {
		this.baseContext = baseContext;
		this.baseLayout = linearLayout;
		this.baseActivity = baseActivity;
		this.advertisementArray = advertisementList;
		this.currentAdvertisementIndex = 0;
	}
	
	/**
	 * Call once per ad bar: each call adds another RelativeLayout and, with two or more adverts,
	 * starts another 7-second loop that runs until the screen is destroyed.
	 */
	public void setSchedule() {		
		// Target display width
		
		WindowManager wm = (WindowManager) baseContext.getSystemService(Activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Target height (fixed at 60 dips)
		
		int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, baseContext.getResources().getDisplayMetrics());
		// Each ImageView is as wide as the whole display, 60 dips high (for example 120 pixels at
		// density 2.0), whatever the width of the bar.
		int displayWidth = display.getWidth();
		
		// Set ad area height
		
		ViewGroup.LayoutParams params = baseLayout.getLayoutParams();
		params.height = adHeight;
		baseLayout.setLayoutParams(params);
		
		// Create a relative layout in the ad bar and add it to the main layout view
		
		RelativeLayout relativeLayout = new RelativeLayout(baseContext);
		
		baseLayout.addView(relativeLayout);
			
		imageViewArray = new ArrayList<ImageView>();
		
		int imageIndex = 0;
		
		for(ItemAdvertisement advertEntry : advertisementArray) {
			// Create an ImageView for each advert; all but the first stay invisible until the animation shows them
			
			ImageView imageView = new ImageView(baseContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(displayWidth, adHeight);
			// Index 0 puts each new view under the earlier ones, so the first advert is drawn on
			// top.
			relativeLayout.addView(imageView, 0, params2);
				
			// Start resource file load
			
			String imageURL = FreecomSettings.advertisementForID(advertEntry.getAdvertisementID());
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imageURL, imageView);

			if (imageIndex > 0) {
				imageView.setVisibility(View.INVISIBLE);
			}
			
			imageIndex++;
			
			imageViewArray.add(imageView);
			
			// An empty tag marks an advert with no target URL; the click handler then does
			// nothing.
			if (advertEntry.getTargetURL().isEmpty()) {
				imageView.setTag("");
			} else {
				imageView.setTag(advertEntry.getAdvertisementID());
			}
			
			// Define a click handler to open the target URL of the corresponding advertisement
			
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					// Every listener reads the shared index rather than its own advert, so a tap
					// always opens the advert currently shown, even if the tapped view is a hidden
					// one.
					if ((currentAdvertisementIndex >=0) && (currentAdvertisementIndex < imageViewArray.size())) {
						String advertID = (String)imageViewArray.get(currentAdvertisementIndex).getTag();
					
						if (!advertID.isEmpty()) {
							launchExternalLink(advertID);
						}
					}
				}
			});

		}
		
		// Initiate timer based animation
		
		if (advertisementArray.size() > 1) {
			currentAdvertisementIndex = 0;
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// Do ad switch animation						
					setupAnimation();
				}	
			}, 7000);
		}
	}
	
	private void launchExternalLink(String advertID) {
		String targetURL = FreecomSettings.advertisementRedirectURL(advertID);
		
		// An empty redirect URL means no link; a failed launch, such as no app to handle the URL,
		// is ignored.
		if (!targetURL.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(targetURL));
				
			try {
				baseContext.startActivity(intent);
			} catch (Exception e) {
				
			}
		}
	}
	
	private static Animation slideOut(int displayWidth) {
		// Moves the view one display width to the left over 600 ms; fill-after keeps it off screen
		// once the animation ends.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0 - displayWidth,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f
		); 
		animation.setDuration(600);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}
	
	private static Animation slideIn(int displayWidth) {
		// Starts the view one display width to the right and ends at its own position, clearing
		// the earlier fill-after offset.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, displayWidth,
				Animation.ABSOLUTE, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f
		); 
		animation.setDuration(600);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}
	
	/**
	 * Slides the current advert out and the next one in, wrapping from the last advert to the
	 * first, then posts itself again after 7 seconds. With three adverts the index runs 0, 1, 2,
	 * 0.
	 */
	private void setupAnimation() {
		// A destroyed screen's ad bar is detached from its window, and the rotation ends with it
		if (baseLayout.getWindowToken() == null) {
			return;
		}

		WindowManager wm = (WindowManager) baseContext.getSystemService(Activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int displayWidth = display.getWidth();
		
		// Identify new and old items and offset index accordingly
		
		int totalAdverts = advertisementArray.size();
		
		int outgoingAdvertIndex = currentAdvertisementIndex;
		int incomingAdvertIndex = currentAdvertisementIndex + 1;
		
		if (incomingAdvertIndex == totalAdverts) {
			incomingAdvertIndex = 0;
		}
		
		// Element to slide in needs to be (re-) shown here
		
		ImageView ivIncoming = imageViewArray.get(incomingAdvertIndex);
		// A view that was hidden at setup, or that slid out earlier, must be made visible before
		// it can slide back in.
		ivIncoming.setVisibility(View.VISIBLE);
		
		Animation animationIncoming = slideIn(displayWidth);
		
		ImageView ivOutgoing = imageViewArray.get(outgoingAdvertIndex);
		
		Animation animationOutgoing = slideOut(displayWidth);
		
		ivIncoming.startAnimation(animationIncoming);
		ivOutgoing.startAnimation(animationOutgoing);
			
		// The index advances only after both animations start, so taps during the slide still open
		// the outgoing advert.
		currentAdvertisementIndex++;
		if (currentAdvertisementIndex == totalAdverts) {
			currentAdvertisementIndex = 0;
		}
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// Do ad switch animation						
				setupAnimation();
			}	
		}, 7000);
	}
}
