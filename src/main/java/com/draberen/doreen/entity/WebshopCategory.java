/*
 * Builds a category from a JSON object's catID, catName and imageURL keys, or an empty one through
 * the no-argument constructor.
 */
package com.draberen.doreen.entity;

import org.json.JSONObject;

public class WebshopCategory
{
	public int catID;
	public String catName;
	public String imageURL;
	
	public WebshopCategory()
	{		
	}
	
	public WebshopCategory(JSONObject objCategory)
	{
		// A missing or mistyped key stops the reads there; earlier fields keep their values and
		// the rest stay at defaults.
		try
		{
			catID = objCategory.getInt("catID");
			catName = objCategory.getString("catName");
			imageURL = objCategory.getString("imageURL");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
