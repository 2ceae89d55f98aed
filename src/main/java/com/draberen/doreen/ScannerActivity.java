/*
 * Opens a full-screen camera scanner and returns the first decoded code to its caller. The
 * intent's boolean extra picks QR codes only, or a fixed set of linear and retail barcode formats.
 * The camera and result handler are attached in onResume and released in onPause. handleResult
 * sends the decoded text back under "barcode" with RESULT_OK and finishes the activity.
 */
package com.draberen.doreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class ScannerActivity extends Activity implements ZBarScannerView.ResultHandler {
    private final static String ARG_PARAM1 = "qrCode";
    private ZBarScannerView mScannerView;

    private boolean qrCodeMode;

    public static Intent newInstance(Context context, boolean qrCode) {
        Intent intent = new Intent(context, ScannerActivity.class);
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, qrCode);
        intent.putExtras(args);
        return intent;
    }


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The flag defaults to false when the extra is absent, which selects the linear barcode
        // formats.
        qrCodeMode = getIntent().getBooleanExtra(ARG_PARAM1, false);
        mScannerView = new ZBarScannerView(this);

        //Only scan for specific formats
        ArrayList<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if (qrCodeMode) {
            formats.add(BarcodeFormat.QRCODE);
        } else {
            formats.add(BarcodeFormat.CODABAR);
            formats.add(BarcodeFormat.CODE128);
            formats.add(BarcodeFormat.CODE39);
            formats.add(BarcodeFormat.CODE93);
            formats.add(BarcodeFormat.DATABAR);
            formats.add(BarcodeFormat.DATABAR_EXP);
            formats.add(BarcodeFormat.EAN13);
            formats.add(BarcodeFormat.EAN8);
            formats.add(BarcodeFormat.I25); //Interleaved 2 of 5
            formats.add(BarcodeFormat.UPCA);
            formats.add(BarcodeFormat.UPCE);
        }
        // Codes in formats left out of this list are not reported.
        mScannerView.setFormats(formats);

        setContentView(mScannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is attached again on each resume, before the camera starts.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // The decoded text is returned exactly as read, under the "barcode" key that callers read
        // back.
        String codeResult = result.getContents();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("barcode", codeResult);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
