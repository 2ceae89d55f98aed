package com.draberen.doreen.rendering;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 	This is a progress dialog that delays display for the time indicated by the delayMilliSec parameter.
	During this time, if the dialog is cancelled, it will not be displayed.  
	For longer operations the dialog will be displayed. 
*/

public class DelayedProgressDialog extends ProgressDialog {
	/**
	 * A single static Handler, made on first use of the class, so the class must first be loaded
	 * on a thread with a Looper, normally the main thread.
	 */
	private static Handler dialogHandler = new Handler();	
	private Runnable runner;
	
	public DelayedProgressDialog(Context context) {
		super(context);
	}
	
	/** 
	 	Creates the dialog and schedules it to be shown after delayMilliSec.
	*/
	
	public static ProgressDialog show(Context context, CharSequence title, CharSequence message, long delayMilliSec) {
		final DelayedProgressDialog pd = new DelayedProgressDialog(context);
		pd.setTitle(title);
		pd.setMessage(message);
		pd.setCancelable(true);
		
		pd.runner = new Runnable() {
			public void run() {
				try {
					// The context may be gone by the time the delay ends; an error from show is
					// ignored.
					pd.show();
				} catch (Exception e) {
					
				}
			}
		};
		
		dialogHandler.postDelayed(pd.runner, delayMilliSec);
		return pd;
	}
	
	public void cancel() {
		// Cancelling before the delay ends removes the pending show, so the dialog never appears.
		dialogHandler.removeCallbacks(this.runner);
		super.cancel();
	}
}
