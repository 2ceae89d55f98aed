/* Stand-in for the ZBar scanner library's Result: a decoded code. */
package me.dm7.barcodescanner.zbar;

/**
 * Unlike the library's Result, this holds no barcode format.
 */
public class Result {

	private final String mContents;

	public Result(String contents) {
		mContents = contents;
	}

	public String getContents() {
		return mContents;
	}
}
