/*
 * Shows a list of messages fetched from a remote JSON source, with swipe-to-refresh. onCreate
 * inflates the messages layout into the base activity's frame and starts a load. Each load,
 * whether the first or one from a swipe, runs a new MessageDownloadTask that shows a spinner
 * dialog, downloads a JSONArray on a background thread and then hands it to setupMessageList. That
 * method stops the swipe indicator and installs a fresh MessageListActivityAdapter, which draws
 * each array entry as a row of message text and date. Dismissing the dialog cancels the running
 * task, so a cancelled download leaves the list as it was.
 */
package com.draberen.doreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.doreen.data.RemoteDataConnector;
import com.draberen.doreen.utility.FreecomSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends BaseActivity {
	private SwipeRefreshLayout mSwipeLayout;
	public MessagesActivity() {
	}

    /**
     * Nothing is passed as extras; the list is always fetched when the activity starts.
     */
    public static Intent newInstance(Context context) {
    	Intent intent = new Intent(context, MessagesActivity.class);
        return intent;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.activity_frame);
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityView = layoutInflater.inflate(R.layout.activity_messages, null, false);
		frameLayout.addView(activityView);
			
		// set up refresh view
		mSwipeLayout = (SwipeRefreshLayout)this.findViewById(R.id.messages_layout);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener () {
			@Override
		    public void onRefresh() {
				// A swipe starts another download task; the indicator is cleared only in
				// setupMessageList, which is reached when a task finishes without being cancelled.
				loadMessageList();
		    }
		});

		setHeading("Messages");
		loadMessageList();
	}
	    
	private void loadMessageList() {
	    new MessageDownloadTask().execute();
	}
	    
	private void setupMessageList(JSONArray messageList) {
		mSwipeLayout.setRefreshing(false);
		ListView lv = (ListView)findViewById(R.id.messages_listview);
		// A new adapter replaces the old one on every load rather than updating it in place.
		lv.setAdapter(new MessageListActivityAdapter(this,messageList));
	}
	    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_messages, menu);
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

	public class MessageListActivityAdapter extends BaseAdapter {
		private JSONArray contentList;
		private LayoutInflater mInflator;

		public MessageListActivityAdapter(Context context, JSONArray messageList) {
			contentList = messageList;
			mInflator = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// A null download result is shown as an empty list.
			return (contentList == null) ? 0 : contentList.length();
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			try {
				// On a JSONException the error is printed and null is returned.
				item = contentList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Rows are recycled: a passed-in view is reused, and only a null one causes a fresh
			// inflation.
			if(view == null)
				view = mInflator.inflate(R.layout.messagelist_row, parent, false);

			TextView txtDetail = (TextView)view.findViewById(R.id.messagelist_detail);
			TextView txtDate = (TextView)view.findViewById(R.id.messagelist_date);
			txtDetail.setTextColor(Color.BLACK);
			txtDate.setTextColor(Color.BLACK);
			
			// If the entry is not an object or lacks the "message" or "date" key, the exception is
			// printed and the row keeps whatever text it had, which on a recycled view is an
			// earlier row's.
			try {
				JSONObject msg = contentList.getJSONObject(position);
				txtDetail.setText(msg.getString("message"));
				txtDate.setText(msg.getString("date"));
			} catch(Exception ee) {
				ee.printStackTrace();
			}
			return view;
		}
	}

	private class MessageDownloadTask extends AsyncTask<String, Void, JSONArray> implements DialogInterface.OnDismissListener {
	    ProgressDialog dialog = null;
	    
	    private MessageDownloadTask() {
	    	super();
	      	// The dialog is built on the activity, whose window it shows over.
	      	dialog = new ProgressDialog(MessagesActivity.this);
	    	dialog.setOnDismissListener(this);			
	    	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	dialog.setMessage("Loading...");
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	      	// Any exception from showing the dialog is ignored, and the download goes ahead
	      	// without it.
	      	try {
	      		dialog.show();
			} catch(Exception e) {
			}
	    }

		@Override
		protected JSONArray doInBackground(String... params) {
			// The task's params are unused; the URL comes from FreecomSettings each time.
			String url = FreecomSettings.messageListURL(false);
		    RemoteDataConnector rdc = new RemoteDataConnector();
		    JSONArray result = rdc.getJSONArray(getBaseContext(), url);
			return result;
		}

		@Override
		protected void onPostExecute(JSONArray messageList) {
			// A cancelled task leaves the list as it was; the dialog is hidden, not dismissed,
			// until the list is set up, so onDismiss does not cancel the task first.
			if(!isCancelled()) {
				dialog.hide();
				setupMessageList(messageList);
				dialog.dismiss();
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			cancel(true);
		}
	}
}
