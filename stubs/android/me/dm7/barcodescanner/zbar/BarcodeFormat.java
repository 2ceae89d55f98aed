/* Stand-in for the ZBar scanner library's BarcodeFormat: the formats ScannerActivity names. */
package me.dm7.barcodescanner.zbar;

public final class BarcodeFormat {

	/**
	 * Constants here hold no ZBar symbol ID or name, unlike the library's.
	 */
	public static final BarcodeFormat CODABAR = new BarcodeFormat();
	public static final BarcodeFormat CODE128 = new BarcodeFormat();
	public static final BarcodeFormat CODE39 = new BarcodeFormat();
	public static final BarcodeFormat CODE93 = new BarcodeFormat();
	public static final BarcodeFormat DATABAR = new BarcodeFormat();
	public static final BarcodeFormat DATABAR_EXP = new BarcodeFormat();
	public static final BarcodeFormat EAN13 = new BarcodeFormat();
	public static final BarcodeFormat EAN8 = new BarcodeFormat();
	public static final BarcodeFormat I25 = new BarcodeFormat();
	public static final BarcodeFormat QRCODE = new BarcodeFormat();
	public static final BarcodeFormat UPCA = new BarcodeFormat();
	public static final BarcodeFormat UPCE = new BarcodeFormat();

	private BarcodeFormat() {
	}
}
