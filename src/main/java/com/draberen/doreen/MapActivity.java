/*
 * Shows a map centred on the first of a list of annotations, with one titled marker per
 * annotation. Callers build the launch intent with newInstance, which packs a title and the
 * serializable annotation list as extras. onCreate inflates the map layout into the base
 * activity's frame, reads those extras back, sets the heading and asks the MapView for its map.
 * Once the map is ready, onMapReady positions the camera and adds the markers, while the lifecycle
 * overrides pass each activity event on to the MapView.
 */
package com.draberen.doreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.draberen.doreen.entity.ItemMapAnnotation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapActivity extends BaseActivity implements OnMapReadyCallback {
	private MapView mMapview;
	private String mTitle;
	private ArrayList<ItemMapAnnotation> mAnnotationArray;
	/**
	 * Extra keys shared by newInstance and onCreate; both sides must use the same key for the
	 * values to round-trip.
	 */
	private static final String ARG_PARAM1 = "title";
	private static final String ARG_PARAM2 = "annotationArray";

	public MapActivity() {
	}

    public static Intent newInstance(Context context, String title, ArrayList<ItemMapAnnotation> annotationArray) {
    	Intent intent = new Intent(context, MapActivity.class);
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        args.putSerializable(ARG_PARAM2, annotationArray);
        intent.putExtras(args);
        return intent;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.activity_frame);
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = layoutInflater.inflate(R.layout.activity_map, null, false);
		frameLayout.addView(activityView);
			
		// load params
		mTitle = getIntent().getStringExtra(ARG_PARAM1);
		mAnnotationArray = (ArrayList<ItemMapAnnotation>)getIntent().getSerializableExtra(ARG_PARAM2);
		// An empty title falls back to the first annotation's title; a null title or an empty list
		// would throw here, so callers must pass a non-null title and at least one annotation.
		if(mTitle.isEmpty()) mTitle = mAnnotationArray.get(0).getTitle();
		setHeading(mTitle);
        
		// update map view
		mMapview = (MapView)findViewById(R.id.mapview);
		mMapview.onCreate(savedInstanceState);
		mMapview.getMapAsync(this);
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		MapsInitializer.initialize(this);

		ItemMapAnnotation mainAnnotation = mAnnotationArray.get(0);
		googleMap.setMyLocationEnabled(true);
		LatLng mainLatLng = new LatLng(mainAnnotation.getLatitude(), mainAnnotation.getLongitude());
		// Zoom level 14 is applied first and the position second; each is its own camera move, so
		// the second keeps the zoom set by the first.
		CameraUpdate cuZoom = CameraUpdateFactory.zoomTo(14);
		CameraUpdate cuLoc = CameraUpdateFactory.newLatLng(mainLatLng);
		googleMap.moveCamera(cuZoom);
		googleMap.moveCamera(cuLoc);
		// Every annotation, the first included, gets a marker titled with its own title.
		for(ItemMapAnnotation itemAnnotation : mAnnotationArray) {
			LatLng latLng = new LatLng(itemAnnotation.getLatitude(), itemAnnotation.getLongitude());
			googleMap.addMarker(new MarkerOptions()
		     .position(latLng)
		     .title(itemAnnotation.getTitle()));
		}
	}

	
    @Override
    public void onPause() {
        mMapview.onPause();
        super.onPause();
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapview.onLowMemory();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapview.onSaveInstanceState(outState);
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mMapview.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapview.onDestroy();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_map, menu);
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
			// Only the settings item is consumed here, with no action taken; any other item goes
			// to the base class.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
