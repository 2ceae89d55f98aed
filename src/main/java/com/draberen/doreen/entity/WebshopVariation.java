/*
 * Builds a product variation from a JSON object, mapping its keys to the public fields, or an
 * empty one through the no-argument constructor.
 */
package com.draberen.doreen.entity;

import org.json.JSONObject;

public class WebshopVariation
{
	public int variationID;
	public String variationName;
	public boolean inStock;
	public String priceText;
	public String imageURL;
	
	public WebshopVariation()
	{		
	}
	
	public WebshopVariation(JSONObject jsonVariation)
	{
		try
		{
			// The JSON keys "varID" and "varName" differ from the field names. A failed read
			// leaves that field and every later one at its default, with inStock false.
			variationID = jsonVariation.getInt("varID");
			variationName = jsonVariation.getString("varName");
			inStock = jsonVariation.getBoolean("inStock");
			priceText = jsonVariation.getString("priceText");
			imageURL = jsonVariation.getString("imageURL");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}
}
