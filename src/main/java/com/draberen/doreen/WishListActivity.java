/*
 * Lists the favourites of one section, read from the local database, with a checkbox on each row.
 * Each entry is wrapped in a CheckableItem whose checked flag is the only selection state. The
 * row's checkbox writes to that flag, and the remove menu action reads it, deleting each checked
 * entry from the database and then from the adapter. Tapping a row opens the product's detail
 * screen for this section and the entry's category and product.
 */
package com.draberen.doreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.CheckableItem;
import com.draberen.doreen.entity.ItemWishListEntry;

import java.util.ArrayList;

/**
 * The section's favourites. A tap opens the product; checked entries are removed from the menu.
 */
public class WishListActivity extends BaseActivity {

	private static final String ARG_PARAM1 = "sectionID";

	/**
	 * Kept for the click listener, which builds the product intent from it.
	 */
	private String mSectionID;
	private ListView mListView;

	public static Intent newInstance(Context context, String sectionID) {
		Intent intent = new Intent(context, WishListActivity.class);
		Bundle b = new Bundle();
		b.putString(ARG_PARAM1, sectionID);
		intent.putExtras(b);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
		View activityView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_wish_list, null, false);
		frameLayout.addView(activityView);

		mSectionID = getIntent().getStringExtra(ARG_PARAM1);
		setHeading("Favourites");

		// Every entry starts unchecked, and the list is rebuilt from the database each time the
		// screen is created, so checks do not carry over to a recreated screen.
		ArrayList<CheckableItem> wishList = new ArrayList<CheckableItem>();
		for (ItemWishListEntry entry : DBMainConnector.getManager(this).wishListList(mSectionID)) {
			wishList.add(new CheckableItem(false, entry));
		}

		mListView = (ListView) findViewById(R.id.wishlist_listview);
		mListView.setAdapter(new WishListAdapter(this, wishList));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter items are CheckableItems, so the entry is unwrapped before its IDs
				// are read.
				ItemWishListEntry entry = (ItemWishListEntry) ((CheckableItem) parent.getItemAtPosition(position)).getItem();
				Intent intent = ProductDetailActivity.newInstance(getBaseContext(), mSectionID, entry.getCategoryID(), entry.getProductID());
				startActivity(intent);
				setStandardTransition();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_wish_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_remove) {
			removeSelectedItems();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Works in two passes: the first collects checked items while indexing the adapter, the second
	 * removes them. Removing inside the indexed loop would shift later items down and skip one.
	 * For example, with rows A, B and C where A and B are checked, removing A at index 0 moves B
	 * to index 0, and the loop would go on to C at index 1.
	 */
	private void removeSelectedItems() {
		WishListAdapter adapter = (WishListAdapter) mListView.getAdapter();
		DBMainConnector database = DBMainConnector.getManager(this);

		ArrayList<CheckableItem> removeList = new ArrayList<CheckableItem>();
		for (int index = 0; index < adapter.getCount(); index++) {
			CheckableItem item = adapter.getItem(index);
			if (item.isChecked()) {
				database.wishListRemoveItem((ItemWishListEntry) item.getItem());
				removeList.add(item);
			}
		}
		for (CheckableItem item : removeList) {
			adapter.remove(item);
		}
		adapter.notifyDataSetChanged();
	}

	public class WishListAdapter extends ArrayAdapter<CheckableItem> {

		public WishListAdapter(Activity context, ArrayList<CheckableItem> wishList) {
			super(context, R.layout.wishlist_row, wishList);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh row is inflated on every call and the recycled view is not reused, so the
			// checkbox listener set below is tied only to this position's item.
			View rowView = getLayoutInflater().inflate(R.layout.wishlist_row, null, true);
			final CheckableItem checkItem = getItem(position);

			TextView tv = (TextView) rowView.findViewById(R.id.wishlist_title);
			tv.setText(((ItemWishListEntry) checkItem.getItem()).getProductName());

			CheckBox chk = (CheckBox) rowView.findViewById(R.id.wishlist_check);
			chk.setChecked(checkItem.isChecked());
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkItem.setChecked(isChecked);
				}
			});
			return rowView;
		}
	}
}
