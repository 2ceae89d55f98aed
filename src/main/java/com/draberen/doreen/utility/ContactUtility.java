/*
 * Wraps a Context to start phone calls and email composition through Android intents. Each method
 * catches and prints any exception, so a failure never reaches the caller.
 */
package com.draberen.doreen.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ContactUtility {
	
	Context baseContext;
	
	public ContactUtility(Context baseContext)
	{
		this.baseContext = baseContext;
	}
	
	public void callTelephone(String telephoneNumber)
	{
		try
		{
			// Dashes are stripped before the tel: URI is built, so "555-0100" is dialled as
			// "5550100".
			telephoneNumber = telephoneNumber.replace("-", "");
			telephoneNumber = telephoneNumber.replace("-", "");
			
			// ACTION_CALL places the call directly instead of opening the dialer. It needs the
			// CALL_PHONE permission; without it startActivity throws, and the exception is only
			// printed.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + telephoneNumber));
			baseContext.startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void emailMessage(String emailAddress, String emailSubject)
	{
		try
		{
			// EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in one.
			String[] TO = { emailAddress };
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			// The text/plain type lets any app that handles plain-text sends be offered to the
			// user.
			emailIntent.setType("text/plain");
			baseContext.startActivity(emailIntent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
