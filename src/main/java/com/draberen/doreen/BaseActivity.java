package com.draberen.doreen;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemFontStyle;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.rendering.RNFontManager;
import com.draberen.doreen.utility.FreecomSettings;
import com.draberen.doreen.utility.ImageManagement;
import com.draberen.doreen.utility.WaitingFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Base for screens hosted in the navigation drawer layout. It builds the drawer menu, styles the
 * action bar from app settings and decides what Back does.
 */
public class BaseActivity extends ActionBarActivity {

	private WaitingFragment _waitingFragment;
	
	private DrawerLayout mDrawerLayout = null;
	private ListView mDrawerList = null;
	private ActionBarDrawerToggle mDrawerToggle = null;
	private String mCustomTitle = "";

	// Exit checking
	private int mBackExitCount = 0;
	
	// Font
	protected ItemFontStyle mFontStyle1 = RNFontManager.createDefaultFont();
	protected ItemFontStyle mFontStyle2 = RNFontManager.createDefaultFont();
	protected ItemFontStyle mFontStyle3 = RNFontManager.createDefaultFont();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer_layout);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Add a header with the nav image
		LayoutInflater inflater = getLayoutInflater();
		// Passing the list as parent while not attaching gives the header the list's layout
		// params. The header then takes adapter position 0, so every drawer click position is one
		// higher than its index in the section list.
		ViewGroup header = (ViewGroup)inflater.inflate(R.layout.navmenu_header, mDrawerList, false);
		mDrawerList.addHeaderView(header);

		ImageView iv = (ImageView)header.findViewById(R.id.nav_header_image);
		Drawable companyLogo = ImageManagement.imageAsset(this, "companylogo.png");
		iv.setImageDrawable(companyLogo);
		
		// Must run after setContentView, because it looks up the drawer views and the support
		// action bar.
		updateNav();
	}
	
	protected void showWaiting()
	{
		// Guards against showing a second waiting dialog while one is already up.
		if (_waitingFragment==null)
		{
			FragmentManager fm = getFragmentManager();
			_waitingFragment = new WaitingFragment();
			_waitingFragment.show(fm, "waiting");
		}
	}
	
	protected void hideWaiting()
	{
		// Must follow showWaiting, since it dereferences the fragment that showWaiting stored.
		_waitingFragment.dismiss();
		_waitingFragment = null;
	}

	private void updateNav()
	{
		DBMainConnector db =  DBMainConnector.getManager(this);
		
		// An empty setting means no custom colour, so white is kept. A non-empty value must be in
		// a form Color.parseColor accepts, such as "#RRGGBB", or it throws
		// IllegalArgumentException.
		String menuBGColourString = db.getAppSetting("App-MenuBGColour");
		int menuBGColour = Color.WHITE;
		if (!menuBGColourString.isEmpty()) {
			menuBGColour = Color.parseColor(menuBGColourString);
		}
		mDrawerList.setBackgroundColor(menuBGColour);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// This list includes ALL the tabs we can find - as per the app settings tabs from the RN API.
		ArrayList<ItemSection> sectionList = db.getSectionList(true);
		
		// Add the messages tab
		ItemSection messageSection = new ItemSection();
		messageSection.setSectionName("Messages");
		// Type 99 marks the synthetic Messages entry. The adapter uses it to choose the built-in
		// icon, and the click listener assumes this entry is added last.
		messageSection.setSectionTypeID(99);
		sectionList.add(messageSection);

		NavListAdapter adapter = new NavListAdapter(this, sectionList);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());		

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The toggle draws the drawer indicator on the home button and turns home taps into drawer
		// open and close.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			
			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View view) {
				// Refreshes the menu so onPrepareOptionsMenu can hide or show the action items for
				// the new drawer state.
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
			
			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}


	public class NavListAdapter extends ArrayAdapter<ItemSection>
	{
	    private Context context;
	    private ArrayList<ItemSection> sectionList;
	    private int textColour = Color.BLACK;
	    private int cellColour = Color.WHITE;
	    private boolean iconColourOverlay = false;
	    private int iconColour = Color.WHITE;

	    final ImageLoader imageLoader = ImageLoader.getInstance();
	    
	    public NavListAdapter(Activity context, ArrayList<ItemSection> sectionList) {
    	    super(context, R.layout.navmenu_row, sectionList);
	        this.sectionList = sectionList;
	        this.context = context;

	        // load the settings for text and menu colours
			DBMainConnector db =  DBMainConnector.getManager(this.context);
			String textColourString = db.getAppSetting("App-MenuTextColour");
			String cellColourString = db.getAppSetting("App-MenuCellColour");
			String iconColourString = db.getAppSetting("App-MenuIconColour");
			String iconOverlayString = db.getAppSetting("App-MenuIconOverride");
			
			// Each empty colour setting falls back to its own default: black text, white cells and
			// white icons.
			textColour = (textColourString.isEmpty()) ? Color.BLACK : Color.parseColor(textColourString);
			cellColour = (cellColourString.isEmpty()) ? Color.WHITE : Color.parseColor(cellColourString);
			iconColour = (iconColourString.isEmpty()) ? Color.WHITE: Color.parseColor(iconColourString);
			// The tint is applied only when the setting is exactly "yes", and the comparison is
			// case sensitive.
			iconColourOverlay = iconOverlayString.equals("yes");
	    }
	    
	    @Override
	    public View getView(int position, View view, ViewGroup parent) 
	    { 
	    	LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// A fresh row is inflated on every call instead of reusing the recycled view, so row
	    	// state lives only in the adapter data.
	    	View rowView = layoutInflater.inflate(R.layout.navmenu_row, null, true);
	        TextView txtTitle = (TextView) rowView.findViewById(R.id.navmenu_row_title);
	        ImageView imgView = (ImageView) rowView.findViewById(R.id.navmenu_row_image);

	        rowView.setBackgroundColor(cellColour);
	        
	        ItemSection data = sectionList.get(position);
	        txtTitle.setText(data.getSectionName());
	        txtTitle.setTextColor(textColour);
	        
	        if (iconColourOverlay) {
		    	// SRC_ATOP tints only the opaque pixels of the icon, so its shape and transparency
		    	// are kept.
		    	imgView.setColorFilter(iconColour, PorterDuff.Mode.SRC_ATOP);
	        }
	        
	        if (data.getSectionTypeID() == 99) {
	        	imgView.setImageResource(R.drawable.bb_messages);
	        } else {
		        // Ordinary sections load their icon remotely by section ID. The image loader
		        // replaces the image when the download arrives.
		        String imageURL = FreecomSettings.imageTabURL(data.getSectionID());
		        imageLoader.displayImage(imageURL, imgView);	        	
	        }

	        return rowView;
	    };
	}
	
	
	@Override
	public void onDestroy()
	{
		// Unregister for broadcasts
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Coming back to the screen resets the back-press exit counter.
		mBackExitCount = 0;
		
		// Register to receive messages.
		// We are registering an observer (mMessageReceiver) to receive Intents
		// with actions named "message-content-updated".
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
		      new IntentFilter("message-content-updated"));
		
	}
	
	protected void setBackgroundWithAsset(String assetName, Boolean bgEnabled, int r, int g, int b)
	{
        ImageView iv = (ImageView)findViewById(R.id.main_bgimage);
		if (bgEnabled)
		{			
        	// The asset name becomes the file name. For example, assetName "12" looks up
        	// "asset-12.jpg".
        	String filename = "asset-" + assetName + ".jpg";
    		Drawable bg = ImageManagement.imageAsset(this, filename);

    		// If there is no custom background supplied then we use the home page
    		if (bg==null)
    		{
    			bg = ImageManagement.imageAsset(this, "bg-home.jpg");
    		}
    		
    		if (bg!=null)
    		{
    			// Centre-crop fills the whole background and cuts off the overflow instead of
    			// letterboxing.
    			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			iv.setImageDrawable(bg);
    			return;
    		}
		}
		
		// If we fall though to here then an uploaded image isn't selected, so we'll use the colour background
		iv.setImageDrawable(new ColorDrawable(Color.rgb(r, g, b))); 
	}
	
	protected void setHeading(String title)
	{
		// The title is stored so updateDecoration can reapply it when new content arrives.
		mCustomTitle = title;
		updateDecoration();
	}
	
	/*
	 *  Update the decoration of the window, nav bar and overall content panel.
	 */
	private void updateDecoration()
	{
		DBMainConnector db =  DBMainConnector.getManager(this);
		
		// Setup title with custom font color
		String titleColour = db.getAppSetting("App-NavBarTextColour");
		ActionBar actionBar = getSupportActionBar();
		// The title is wrapped in a font tag to colour it. For example, the colour "#FF0000" and
		// the title "Basket" give <font color="#FF0000">Basket</font>. The title text is not
		// escaped, so any markup in it is interpreted.
		actionBar.setTitle(Html.fromHtml("<font color=\"" + titleColour + "\">" + mCustomTitle + "</font>"));
		
		// Background appearance
		String navbarColour =  db.getAppSetting("App-NavBarColour");
		// An empty navbar colour falls back to black. The title colour has no fallback and goes
		// straight into the markup.
		int navbarColourValue = (navbarColour.isEmpty()) ? Color.BLACK : Color.parseColor(navbarColour);
		Drawable c = new ColorDrawable(navbarColourValue);
		actionBar.setBackgroundDrawable(c);
	}
	
	protected void setStandardTransition()
	{
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);   		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the indicator with the drawer state after any restore has happened. onCreate would
		// be too early for this.
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// If the nav drawer is open, hide action items related to the content view
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		// Hides every action item while the drawer is open, so the drawer and the content actions
		// never show together.
		for(int index=0; index < menu.size(); index++) {
			MenuItem item = menu.getItem(index);
			if (item!=null)
			{
				item.setVisible(!drawerOpen);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		
		// On the root activity, Back toggles the drawer and never leaves the app. Drawer
		// navigation clears the task, so every section screen opened from the drawer is a root.
		if (isTaskRoot())
		{
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
			{
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
			else
			{
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		}
		else
		{
			super.onBackPressed();
			
			// Basket and whish list do different transitions
			if (this instanceof WishListActivity || this instanceof BasketActivity)
			{
		    	// These two screens were entered with a zoom, so they leave with a matching fade
		    	// and zoom instead of the slide.
		    	overridePendingTransition(R.anim.fade_in, R.anim.zoom_out);
			}
			else
			{
		    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		}
	}
	
    /*
     * Get the runtime product cell background or null if not found
     */
    protected Drawable getCellAsset(Context context, String assetID)
    {
    	Drawable drawable = null;
        
    	try {
            File cachePath = context.getCacheDir();
            
			// The cache file name is built from the asset ID. For example, "abc" becomes
			// <cacheDir>/abc.png.
			String outputPath = cachePath.getAbsolutePath() + "/" + assetID + ".png";
			File outputFile = new File(outputPath);
			if (outputFile.exists())
			{
				drawable = Drawable.createFromPath(outputPath);
			}
			
		} catch (Exception e) {}
    	
    	return drawable;
    }
	
	/*
	 * Load all the fonts
	 */
	protected void buildFonts(String fontID1, String fontID2, String fontID3)
	{
		// An empty font ID keeps the default style set when the field was declared.
		if (!fontID1.isEmpty())
		{
			mFontStyle1 = RNFontManager.getManager(this).getFont(fontID1);
		}
		
		if (!fontID2.isEmpty())
		{
			mFontStyle2 = RNFontManager.getManager(this).getFont(fontID2);
		}
		
		if (!fontID3.isEmpty())
		{
			mFontStyle3 = RNFontManager.getManager(this).getFont(fontID3);
		}
	}	
	
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// ignore header
			if (position!=0)
			{
				// Because of the messages tab the last tab in our menu is not the last tab in the list
				Intent intent;
				// The count includes the header, so the last position is always the Messages entry
				// that updateNav appended.
				if (position==(parent.getCount()-1))
				{
					// The messages tab is always the last one
					intent = MessagesActivity.newInstance(getBaseContext());
				}
				else
				{
					// getItemAtPosition accounts for the header, so position p maps to section
					// p-1.
					ItemSection data = (ItemSection) parent.getItemAtPosition(position);
					VCManager vcm = new VCManager(getBaseContext());
					intent =  vcm.getIntentForSection(data);					
				}

			    if (intent!=null)
			    {
			    	// Clearing the task makes the chosen screen the only activity. It becomes the
			    	// task root, so Back on it toggles the drawer.
			    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    	startActivity(intent);
					// Use the abcompat standard implementation
			    	overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);   		
			    	// The current screen has already been cleared from the task and is finished so
			    	// it does not linger.
			    	finish();		    	
			    }

			    // close the drawer after use
			    mDrawerLayout.closeDrawer(mDrawerList);
			}
		}
	}
	
	
	// Handler for received Intents for the "message-content-updated" event 
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {

		// Update content and decoration if the service has new data; the update can change the fonts
		RNFontManager.getManager(context).reloadFontList(context);
		updateNav();
		// A content update can change the section list and the colour settings, so both the drawer
		// and the action bar are rebuilt.
		updateDecoration();
	  }
	};

}
