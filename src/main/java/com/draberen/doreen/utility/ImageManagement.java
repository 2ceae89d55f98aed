/*
 * Keeps image files in the app cache directory and turns them into bitmaps or drawables. Remote
 * images are downloaded on a background thread, but only when no cache file of that name exists.
 * Bundled assets whose names start with "asset-" can be copied into the cache up front. imageAsset
 * reads the cache first and falls back to the bundled assets. File names are checked to resolve
 * inside the cache directory before they are used.
 */
package com.draberen.doreen.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManagement {
	
	private ExecutorService threadPool;
	private static int MAX_THREADS = 1;
	private File cachePath;
	private final Map<String, Bitmap> bitmapMap;
	private AssetManager assetManager;
	
	public interface BitmapFetchThreadListener{
		void imageLoaded();
	}

	public ImageManagement(Context context){
		cachePath = context.getCacheDir();
		threadPool = Executors.newFixedThreadPool(MAX_THREADS);
		bitmapMap = new HashMap<String, Bitmap>();
		
		assetManager = context.getAssets();
	}

	public void fetchBitmapOnThread(String imgURL, String filename) {
		// Images are cached to a file in the cache directory; skip the download if present.
		String cacheDir = cachePath.getAbsolutePath();
		// The filename is relative to the cache directory; a name such as "../x" resolves outside
		// it and is refused by the next check.
		final File downloadFile = new File(cacheDir, filename);

		if (!isInsideDirectory(cachePath, downloadFile)) {
			return;
		}

		// An existing file counts as cached and is never refreshed here, so a changed image is
		// fetched again only after its cache file is removed.
		if (downloadFile.exists()) {
			return;
		}
		
		final String fnImgURL = imgURL;
		// Each call starts its own thread and returns at once; the caller gets no notice when the
		// file has been written.
		Thread t = new Thread() {
			@Override
			public void run() {
				InputStream input = null;
				FileOutputStream out = null;
				try {
					URL url = new URL(fnImgURL);
					URLConnection connection = url.openConnection();
					connection.connect();
					// Stream contents to local file.
					input = connection.getInputStream();
					out = new FileOutputStream(downloadFile);
					byte data[] = new byte[16384];
					int numread=0;
					// The loop ends when read returns -1 at the end of the stream, or 0.
					while ((numread = input.read(data)) > 0) {
						out.write(data,0,numread);
					}
					out.close();
					input.close();
					Log.i(FreecomSettings.ApplicationTag, fnImgURL + " written to " + filename);
					
				} catch (Exception e) {
					e.printStackTrace();
					closeQuietly(input);
					closeQuietly(out);
					// A partial file would pass the exists check above for good, so it is removed.
					downloadFile.delete();
				}

			}
		};
		t.start();
	}

	/**
	 * Returns null when the file is missing or its contents cannot be decoded.
	 */
	public Bitmap decodeFile( File f){
	    Bitmap b = null;	    
	    FileInputStream in = null;
	    try {
	        in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, null);
	    } catch (FileNotFoundException e) {
	    } finally {
	        closeQuietly(in);
	    }
	    return b;
	}

	public void auditAssets(ArrayList<String> assets)
	{
		for(String assetName:assets) {
			String outputName = assetName.replace("@2x", "");
			String assetURL = FreecomSettings.assetURL(assetName);
			fetchBitmapOnThread(assetURL,outputName);
		}
	}

	public void initialAssetDeployment() {
		try {			
			
			// Lists the root of the bundled assets. Only names starting with "asset-" are copied,
			// and the prefix is dropped, so "asset-logo.png" becomes cache file "logo.png".
			String [] list = assetManager.list("");
			String strPath = cachePath.getAbsolutePath() + '/';
			
			for(String filename:list) {
				InputStream in = null;
				OutputStream out = null;
				if (filename.startsWith("asset-")) {
					String strNewPath = strPath + filename.replaceAll("asset-", "");
					try {
						in = assetManager.open(filename);
						// An existing cache file of the same name is overwritten, including one
						// that was downloaded earlier.
						out = new FileOutputStream(strNewPath);
						F4AUtility.CopyStream(in, out);
						in.close();
						in = null;
						out.close();
						out = null;
						Log.d(FreecomSettings.ApplicationTag, "Asset copied " + filename);
					} catch (Exception e) {
						e.printStackTrace();
						closeQuietly(in);
						closeQuietly(out);
						Log.d(FreecomSettings.ApplicationTag, "Could not copy file " + filename);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * Fetches on the calling thread and returns null on any failure, including a bad URL or an
	 * undecodable stream.
	 */
	public static Drawable drawable_from_url(String url, String src_name) {
		Drawable x = null;
		try {
			x = Drawable.createFromStream((InputStream) new URL(url).getContent(), src_name);
		}
		catch (Exception e) {
			
		}
		return x;
	} 

	public static Drawable imageAsset(Context c, String assetName) {
		
		// Accepts names with or without the "asset-" prefix, matching the names under which
		// initialAssetDeployment stores files.
		if (assetName.startsWith("asset-")) {
			assetName = assetName.replace("asset-", "");
		}
		// Check the directory first
		
		String cacheDir = c.getCacheDir().getAbsolutePath();
		final File downloadFile = new File(cacheDir, assetName);
		if (isInsideDirectory(new File(cacheDir), downloadFile) && downloadFile.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(downloadFile);
				return Drawable.createFromStream(in, null);
			}
			catch (Exception e) {}
			finally {
				closeQuietly(in);
			}
		}
		
		// last resort
		Drawable ret = null;
		try {
			// Falls back to the bundled asset opened by the prefix-free name; null is returned if
			// neither source decodes.
			ret = Drawable.createFromStream(c.getAssets().open(assetName), null);
			return ret;
		}
		catch (Exception e) {}
		
		return ret;
	}

	private static void closeQuietly(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) { }
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. The added
	 * separator stops a sibling such as "cache2" from matching "cache". Any IOException counts as
	 * outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
