/*
 * Stand-in for the ZBar scanner library's ZBarScannerView, which no registry reached here serves
 * and which needs a camera. There is no camera: whoever plays the camera's part hands a decoded
 * code to decode(), and while the camera is started and a handler is set, a code of one of the
 * set formats reaches the handler.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ZBarScannerView extends FrameLayout {

	public interface ResultHandler {
		void handleResult(Result result);
	}

	/**
	 * Until setFormats is called, this stub takes no code at all, whereas the library then reads
	 * every format.
	 */
	private List<BarcodeFormat> mFormats = new ArrayList<BarcodeFormat>();
	private ResultHandler mResultHandler;
	private boolean mCameraStarted;

	public ZBarScannerView(Context context) {
		super(context);
	}

	public void setFormats(List<BarcodeFormat> formats) {
		mFormats = formats;
	}

	public void setResultHandler(ResultHandler resultHandler) {
		mResultHandler = resultHandler;
	}

	public void startCamera() {
		mCameraStarted = true;
	}

	public void stopCamera() {
		mCameraStarted = false;
	}

	/** The camera's part: a code seen in the given format. Returns whether it was taken. */
	public boolean decode(String contents, BarcodeFormat format) {
		if (!mCameraStarted || mResultHandler == null || !mFormats.contains(format)) {
			return false;
		}
		mResultHandler.handleResult(new Result(contents));
		return true;
	}
}
