/*
 * Shows a modal "Loading..." progress dialog with no title.
 */
package com.draberen.doreen.utility;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class WaitingFragment extends DialogFragment {
		
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		ProgressDialog _dialog  = new ProgressDialog(getActivity());
		setStyle(STYLE_NO_TITLE, getTheme());
		_dialog.setMessage("Loading...");
		// Not cancelable, so the back key and outside taps do not close it; whoever shows the
		// fragment must dismiss it.
		_dialog.setCancelable(false);
	

		return _dialog;
	}

}
