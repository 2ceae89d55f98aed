/*
 * Keeps a webshop basket's ID, verification key and item count in shared preferences and syncs
 * them with a REST server. connect reloads the stored values and looks up the section to find the
 * server host. It then either asks for a new basket or fetches the existing one. The REST callback
 * stores the returned values and tells the listener, while failure paths show a toast and call
 * basketRegistrationFailed. resetBasket clears the stored values, so the next connect registers a
 * fresh basket.
 */
package com.draberen.doreen.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.draberen.doreen.data.DBMainConnector;
import com.draberen.doreen.entity.ItemSection;

import org.json.JSONArray;
import org.json.JSONObject;

public class F4AWebshopBasket implements P9RestClient.P9RestClientListener{

	public F4AWebshopBasketListener getBasketRegistrationListener() {
		return basketRegistrationListener;
	}

	public void setBasketRegistrationListener(
			F4AWebshopBasketListener basketRegistrationListener) {
		this.basketRegistrationListener = basketRegistrationListener;
	}

	/**
	 * Callbacks come from the REST client's completion handler, so they arrive on the main thread
	 * after connect has returned.
	 */
	public interface F4AWebshopBasketListener {
	    void basketRegistrationComplete();
	    void basketRegistrationFailed();
	 }
	
	private P9RestClient restClient;
	private Context mContext;
	/**
	 * Preference file name and keys shared by loadDetailsFromPrefs and storeDetailsToPrefs;
	 * renaming them loses any basket saved under the old names.
	 */
	private static String PREFS_NAME = "WebshopPrefs";
	private static String BASKET_ID = "BasketID";
	private static String VERIFY_ID = "VerifyID";
	private static String BASKET_ITEM_COUNT = "BasketItemCount";
	
	private String basketID;
	private String verifyID;
	private String sectionID;
	private int basketItemCount;

	private F4AWebshopBasketListener basketRegistrationListener;


	public F4AWebshopBasket(Context context, String sectionID)
	{
		this.mContext = context;
		this.sectionID = sectionID;
		this.loadDetailsFromPrefs();
	}

	private void loadDetailsFromPrefs()
	{	
		SharedPreferences sp;
		sp = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// Missing keys fall back to an empty ID and key and a count of 0, which is the state that
		// makes connect register a new basket.
		this.basketID = sp.getString(BASKET_ID, "");
		this.verifyID = sp.getString(VERIFY_ID, "");
		this.basketItemCount = sp.getInt(BASKET_ITEM_COUNT, 0);
	}
	
	private void storeDetailsToPrefs()
	{
		SharedPreferences sp;
		sp = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(BASKET_ID, this.basketID);
		editor.putString(VERIFY_ID, this.verifyID);
		editor.putInt(BASKET_ITEM_COUNT, this.basketItemCount);
		// commit writes synchronously, so the values are stored before the listener is notified.
		editor.commit();
	}
	
	public void connect()
	{
		// Reloads so that a basket saved or reset through another instance is picked up before the
		// endpoint is chosen.
		this.loadDetailsFromPrefs();
		
		// If Basket ID == "" then register for a verification key
		// otherwise just fetch the contents of the basket.		
		DBMainConnector db = DBMainConnector.getManager(mContext);
		ItemSection section = db.getSection(sectionID);

		String baseURL = "https://" + section.getContent() + "/";
		String apiURL;
		
		// With no basket ID the path is "api/basketmobile/new?id2=key"; with ID "B1" and key "V1"
		// it is "api/basketmobile/B1?id2=V1".
		if("".equals(this.basketID))
			apiURL = "api/basketmobile/new?id2=key";
		else
			apiURL = "api/basketmobile/" + this.basketID + "?id2=" + this.verifyID;
		
		// A new client is made per call with this object as listener, so the reply comes back
		// through restComplete or restFailed.
		restClient = new P9RestClient();
		restClient.setBaseURL(baseURL);
		restClient.setRestListener(this);
		restClient.restGet(apiURL);
	}

	public String getBasketID() {
		return basketID;
	}

	public void setBasketID(String basketID) {
		this.basketID = basketID;
	}

	public String getVerifyID() {
		return verifyID;
	}

	public void setVerifyID(String verifyID) {
		this.verifyID = verifyID;
	}

	public String getSectionID() {
		return sectionID;
	}

	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	// Implement P9RestClientListener 	
	@Override
	public void restFailed(P9RestClient client) {
		displayBasketRegistrationError();
	}

	@Override
	public void restComplete(P9RestClient client, JSONArray resultArray, int statusCode) {
		try
		{
			// Only the first object of the reply is read. An empty body arrives as a null array,
			// which throws here and takes the error path, as do missing fields.
			JSONObject result = resultArray.getJSONObject(0);
			this.basketID = result.getString("BasketID");
			this.verifyID = result.getString("BasketVerify");
			this.basketItemCount = result.getInt("BasketItemCount");
			this.storeDetailsToPrefs();

			if(this.basketRegistrationListener != null)
				this.basketRegistrationListener.basketRegistrationComplete();
		}
		catch (Exception e) {
			e.printStackTrace();
			displayBasketRegistrationError();
		}
	}
	
	private void displayBasketRegistrationError()
	{
		Toast.makeText(mContext, "Could not register the basket", Toast.LENGTH_SHORT).show();
		
		try
		{
			// The listener call is wrapped so that an exception thrown inside it is printed rather
			// than passed back into the REST callback.
			if(this.basketRegistrationListener != null)
				this.basketRegistrationListener.basketRegistrationFailed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getBasketItemCount() {
		return basketItemCount;
	}

	public void setBasketItemCount(int basketItemCount) {
		this.basketItemCount = basketItemCount;
	}
	
	public void resetBasket()
	{
		// Clears both memory and preferences, so the next connect requests a new basket.
		this.basketID = "";
		this.verifyID = "";
		this.basketItemCount = 0;
		this.storeDetailsToPrefs();
	}	
}
