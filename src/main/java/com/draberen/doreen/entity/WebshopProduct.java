/*
 * Builds a product summary from a JSON object's prodID, prodName, imageURL and priceText keys; the
 * price stays preformatted text.
 */
package com.draberen.doreen.entity;

import org.json.JSONObject;

public class WebshopProduct
{
	public int prodID;
	public String prodName;
	public String imageURL;
	public String priceText;
	
	public WebshopProduct()
	{		
	}
	
	public WebshopProduct(JSONObject objProduct)
	{
		// On a missing or mistyped key, the stack trace is printed and the remaining fields stay
		// null or 0.
		try
		{
			prodID = objProduct.getInt("prodID");
			prodName = objProduct.getString("prodName");
			imageURL = objProduct.getString("imageURL");
			priceText = objProduct.getString("priceText");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}

}
