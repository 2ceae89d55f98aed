package com.draberen.doreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.data.ProductDataConnector;
import com.draberen.doreen.entity.CheckableItem;
import com.draberen.doreen.entity.ItemBasketEntry;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.utility.FreecomSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*
 * Presents the basket for the current section and handles ordering via
 * the checkout activity.
 */
public class BasketActivity extends BaseActivity {

	/**
	 * Intent extra key that holds the section whose basket is shown.
	 */
	private static final String ARG_PARAM1 = "sectionID";
	
	/**
	 * Request code used to recognise the result from CheckoutActivity in onActivityResult.
	 */
	private static final int CHECKOUT_DIALOG_CODE = 23;
	
	private String mSectionID;
	private ListView mListView;

	private Drawable mCellBG = null;
	
	public static Intent newInstance(Context context, String sectionID) {
	    Intent intent = new Intent(context, BasketActivity.class);
	    Bundle b = new Bundle();
	    b.putString(ARG_PARAM1, sectionID);
	    intent.putExtras(b);
	    return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Do light box part of layout
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        // The basket layout is inflated into the frame provided by the base drawer layout, which
        // setContentView in the parent's onCreate has already set.
        View activityView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_basket, null, false);
        frameLayout.addView(activityView);

		// Accept the data
		mSectionID = getIntent().getStringExtra(ARG_PARAM1);

		// Fetch the data and apply styles
		DBMainConnector db =  DBMainConnector.getManager(this);
		// The section must exist in the database, because its fields are read straight away with
		// no null check.
		ItemSection section = db.getSection(mSectionID);
			
		// Decorate
		setHeading("Basket");
		setBackgroundWithAsset(section.getBgImageAssetID(), section.isBgImageEnabled(), section.getBgRed(), section.getBgGreen(), section.getBgBlue());
		// The cell background is loaded before loadBasket, because the adapter receives it when it
		// is built.
		mCellBG = getCellAsset(this, section.getCellAssetID());

		// fetch basket
		loadBasket();
			
	}

	private void loadBasket()
	{
		DBMainConnector db =  DBMainConnector.getManager(this);
		ArrayList<ItemBasketEntry> basketRaw = db.basketGetList(mSectionID);
		ArrayList<CheckableItem> basketlist = new ArrayList<CheckableItem>();
		
		// wrap the items with a list side object that has the checked property
		for (ItemBasketEntry entryRaw : basketRaw)
		{
			// CheckableItem carries the selection state, because rows are re-inflated and a row
			// view cannot hold it.
			CheckableItem entry = new CheckableItem();
			entry.setItem(entryRaw);
			basketlist.add(entry);
		}
		
        mListView = (ListView) findViewById(R.id.basket_listview);
        
		BasketAdapter dataAdapter = new BasketAdapter(this,  basketlist, mCellBG);
    	mListView.setAdapter(dataAdapter);
		
    	// Allow multiple selection of rows
    	mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// We are flipping into the product detail activity to see the item
				CheckableItem ci = (CheckableItem) parent.getItemAtPosition(position);
				
			    ItemBasketEntry entry = (ItemBasketEntry)ci.getItem();

			    
				Intent intent = ProductDetailActivity.newInstance(getBaseContext(), mSectionID, entry.getCategoryID(), entry.getProductID());
				startActivity(intent);
		    	overridePendingTransition(R.anim.slide_in_left, R.anim.zoom_out);   		
		    	// The basket closes while the product detail is shown, so going back does not
		    	// return to an outdated basket.
		    	finish();				

			}
		});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_basket, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle nav bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean result = true;
		
		int id = item.getItemId();

		if (id == R.id.action_remove) {
			removeSelectedItems();			
		}
		else if (id == R.id.action_checkout)
		{
			checkoutPressed();
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	private void checkoutPressed()
	{
		// Register the checkout with the server; the returned order id and key
		// are passed on to the checkout activity.
		new CheckoutRegisterTask().execute();
	}
	
	private class CheckoutRegisterTask extends AsyncTask<String, Void, ProductDataConnector.OrderCheckResponse> implements DialogInterface.OnDismissListener {

		ProgressDialog dialog = null;
		
		private CheckoutRegisterTask()
		{
			// If the dialog cannot be shown with this context, the exception is swallowed in
			// onPreExecute and the task runs without a spinner.
			dialog = new ProgressDialog(getBaseContext());
			dialog.setOnDismissListener(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Registering Order");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try
			{
				dialog.show();
			}
			catch (Exception ex)
			{
			}
		}
		
		protected ProductDataConnector.OrderCheckResponse  doInBackground(String... filters) 
		{
			ProductDataConnector pdc = new ProductDataConnector();
			ProductDataConnector.OrderCheckResponse response = pdc.checkBasketContent(getBaseContext(), mSectionID);
			return response;
		}

		protected void onPostExecute(ProductDataConnector.OrderCheckResponse response) 
		{
			// Dismissing the dialog cancels the task, and a cancelled task discards its response.
			if (!isCancelled())
			{		    
				// hide() does not fire the dismiss listener, so the task is not cancelled just as
				// it finishes.
				dialog.hide();
				checkoutRegisterComplete(response);
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			cancel(true);
		}

	}

	
	private void checkoutRegisterComplete(ProductDataConnector.OrderCheckResponse response)
	{
		// A failed registration shows the server's error and stays on the basket.
		if (!response.isSuccess())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(response.getErrorMessage())
	            .setPositiveButton("OK", null)
	            .show();
		}
		else
		{
			// The order was registered and the shopfront is expecting the user to
			// go off and complete payment, but instead we use a nested activity that
			// links it all together
			Intent intent = CheckoutActivity.newInstance(this, mSectionID,  response.getOrderID(), response.getOrderKey());
			// The order ID and key from registration go to checkout, and its result comes back
			// under CHECKOUT_DIALOG_CODE.
			startActivityForResult(intent, CHECKOUT_DIALOG_CODE);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode==CHECKOUT_DIALOG_CODE)
		{
			// Result codes other than OK and CANCELED are ignored.
			if (resultCode==RESULT_OK)
			{
				orderComplete();
			}
			else if (resultCode==RESULT_CANCELED)
			{
				Toast.makeText(this, "Order not complete", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void orderComplete()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Thank you for your order")
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The basket is cleared only after the user acknowledges the thank-you dialog.
					orderCompleteFinalise();
				}
	        })
	        .show();		
	}
	
	private void orderCompleteFinalise()
	{
		DBMainConnector db =  DBMainConnector.getManager(this);
		// This clears only the current section's basket.
		db.basketClearAllItems(mSectionID);
		
		// Close the activity here
		finish();
	}
	
	private void removeSelectedItems()
	{
		// Recycle the adapter by obtain the items
		BasketAdapter adapter = (BasketAdapter)mListView.getAdapter();
		DBMainConnector database = DBMainConnector.getManager(this);
		
		int itemCount = adapter.getCount();
		ArrayList<CheckableItem> removeList = new ArrayList<CheckableItem>();

		// Removal takes two passes. Removing from the adapter while indexing over it would shift
		// the positions still to be visited.
		for (int index = 0; index < itemCount; index++)
		{
			CheckableItem item = adapter.getItem(index);
			
			if (item.isChecked())
			{
				ItemBasketEntry entry = (ItemBasketEntry)item.getItem();
				
				// remove the basket entry from the underlying database
				database.basketRemoveItem(entry);
				
				// remove adapter data directly does not co-operate with dynamic adapter
				// so pool the items for removal.
				removeList.add(item);
			}
		}
		
		// remove them now from the adapter
		if (removeList.size() > 0)
		{
			for (CheckableItem item : removeList)
			{
				adapter.remove(item);	
			}
		}
		
		// notify of changes
		adapter.notifyDataSetChanged();
	}

	public class BasketAdapter extends ArrayAdapter<CheckableItem>
	{
	    private Context context;
	    private ArrayList<CheckableItem> resultList;
	    final ImageLoader imageLoader = ImageLoader.getInstance();
	    private Drawable cellBackground;
	    
	    public BasketAdapter(Activity context, ArrayList<CheckableItem> resultList, Drawable cellBackground) {
    	    super(context, R.layout.basket_row, resultList);
	        this.resultList = resultList;
	        this.context = context;
	        this.cellBackground = cellBackground;
	    }

	    @Override
	    public View getView(int position, View view, ViewGroup parent) 
	    { 
	    	LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// A fresh row is inflated for each position, so every listener below is bound to this
	    	// position's item.
	    	View rowView = layoutInflater.inflate(R.layout.basket_row, null, true);
	 
	    	// Cell background
	    	if (cellBackground!=null)
	    	{
		    	ImageView bg = (ImageView)rowView.findViewById(R.id.cell_bg);
		        bg.setImageDrawable(cellBackground);	    		
	    	}
	    	
	        TextView tv = (TextView) rowView.findViewById(R.id.basketrow_title);
	        final TextView tvQ = (TextView) rowView.findViewById(R.id.basketrow_quantity);
	        ImageView iv = (ImageView) rowView.findViewById(R.id.basketrow_image);

	        final CheckableItem checkItem = resultList.get(position);
	        final ItemBasketEntry entry = (ItemBasketEntry)checkItem.getItem();
	        
	        tv.setText(entry.getProductName());
	        tvQ.setText(String.valueOf(entry.getQuantity()));
	        tvQ.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final Dialog dialog = new Dialog(context);
					dialog.setContentView(R.layout.basketquantity_dialog);
					dialog.setTitle("Change quantity");

					final NumberPicker np = (NumberPicker)dialog.findViewById(R.id.numberPicker);
					// Quantities are limited to 1 to 1000, with no wrap-around. Keyboard editing
					// is blocked, so only the wheel can set a value.
					np.setMinValue(1);
					np.setMaxValue(1000);
					np.setValue(entry.getQuantity());
					np.setWrapSelectorWheel(false);
					np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
					
					final Button  btnOk = (Button)dialog.findViewById(R.id.basketquantity_ok);
					final Button  btnCancel = (Button)dialog.findViewById(R.id.basketquantity_cancel);
					
					btnOk.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							DBMainConnector db =  DBMainConnector.getManager(context);
							// The shared entry object is updated and also persisted, so the
							// redrawn row shows the new quantity.
							entry.setQuantity(np.getValue());
							db.basketUpdateLine(entry);
							dialog.dismiss();
							
							// notify any listeners
							notifyDataSetChanged();
						}
					});
					
					// Basically do nothing
					btnCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					dialog.show();
				}
			});
	        
	        // load the product image - we accept that we are displaying the wrong image here, because either the product has no image or
	    	// we'll load it in a second when we have time
	        iv.setImageResource(R.drawable.ico_product);
	        // Asks for the product's first image at 100 by 100.
	        String url = FreecomSettings.productImageURL(entry.getProductID(), 100, 100, 1);
	        imageLoader.displayImage(url, iv);
	        
	        // Listen to the checkbox
	        CheckBox chk = (CheckBox)rowView.findViewById(R.id.basket_check);
	        // The checkbox is restored from the item, because each redraw creates a new checkbox.
	        chk.setChecked(checkItem.isChecked());
	        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					checkItem.setChecked(isChecked);					
				}
			});
	        
	        return rowView;
	    };
	}
	
	
}
