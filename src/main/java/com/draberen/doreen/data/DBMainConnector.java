/*
 * Keeps a local SQLite copy of the app's content (sections, content pages and their items, branch
 * folders and details, font styles, settings, adverts and section filters), along with the user's
 * basket, wish list and filter choices, and turns its rows into entity objects. getManager hands
 * out one shared instance. Its constructor opens the database, first copying the bundled asset
 * file into place when there is no file yet or when the installed version code differs from the
 * one saved in shared preferences. Read methods run parameterised queries and build item objects
 * from the first row or from every row. Write methods change basket, wish list, filter choice and
 * branch distance rows directly. processUpdate applies a server JSON pack inside one transaction,
 * then audits image assets and sends a local content-updated broadcast.
 */
package com.draberen.doreen.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.draberen.doreen.entity.ItemAdvertisement;
import com.draberen.doreen.entity.ItemBasketEntry;
import com.draberen.doreen.entity.ItemBranchDetail;
import com.draberen.doreen.entity.ItemBranchFolder;
import com.draberen.doreen.entity.ItemContent;
import com.draberen.doreen.entity.ItemContentItem;
import com.draberen.doreen.entity.ItemFontStyle;
import com.draberen.doreen.entity.ItemProduct;
import com.draberen.doreen.entity.ItemProductVariation;
import com.draberen.doreen.entity.ItemSection;
import com.draberen.doreen.entity.ItemSectionFilter;
import com.draberen.doreen.entity.ItemSectionFilterOption;
import com.draberen.doreen.entity.ItemWishListEntry;
import com.draberen.doreen.utility.ImageManagement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBMainConnector {
	
	/**
	 * Name of the working database file in the app's database directory. The bundled asset is
	 * copied to this name, and every query runs against it.
	 */
	private static final String DATABASE_NAME = "localcontent.sqlite";
	/**
	 * Name of the bundled database inside the app's assets. It is only read, as the source of the
	 * copy in checkDatabaseExists.
	 */
	private static final String DATABASE_NAME_ORIGINAL = "localcontent.db";
	/**
	 * Shared instance that getManager creates on first use. The class lock guards it only while it
	 * is being created.
	 */
	private static DBMainConnector sharedManager;
    /**
     * Shared preferences file and key holding the version code, as text, of the app build whose
     * bundled database was last copied in.
     */
    private static final String SHARED_PREFS_SECTION = "FISLAppVersion";
    private static final String SHARED_PREFS_VALUE = "AppVersion";
	
	/**
	 * Read-write connection that openDatabase opens once. Every query and update in this class
	 * uses it, and nothing here reopens or closes it.
	 */
	private SQLiteDatabase database;
	/**
	 * Stored as the application context, so the long-lived shared instance keeps no reference to a
	 * short-lived context such as the caller's activity.
	 */
	private Context context;
	
	/**
	 * Returns the single instance kept in sharedManager and creates it on the first call. The null
	 * check sits inside the class lock, so two threads calling at the same moment cannot both
	 * construct it and both copy the database. Later calls return the stored instance and ignore
	 * c.
	 */
	public static DBMainConnector getManager(Context c) {
		synchronized (DBMainConnector.class)
		{
			if( sharedManager==null )
			{
				sharedManager = new DBMainConnector(c);
			}
		}
		return(sharedManager);
	}
	
	/**
	 * Opens the database at once, so the version check and file copy in openDatabase run on the
	 * constructing thread. Calling this constructor directly, instead of through getManager, opens
	 * a second connection to the same file.
	 */
	public DBMainConnector(Context c)
	{
		this.context = c.getApplicationContext();
		openDatabase();
	}
	
	private void openDatabase()
	{
        Log.i("F4APlatform","odb called");
        // The version check has to run before the existence check, because its result decides
        // whether an existing file is replaced by the bundled copy.
        boolean updatedVersion = checkUpdatedVersion();
        checkDatabaseExists(updatedVersion);

        String dbPath = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
        // This throws if the copy above failed and no file exists.
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        
        Log.i("F4APlatform","Database is OPEN!!");
	}

    /**
     * Reports whether the bundled database should be copied in again. It compares the installed
     * version code, as text, with the one saved after the last copy. On a first run the saved
     * value defaults to "", so the two differ. If reading the package info or preferences throws,
     * the default of true is kept and the caller overwrites the file. Example: saved "7" and
     * installed 8 compare "8" with "7", giving true.
     */
    private boolean checkUpdatedVersion() {
        boolean rv = true;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String newAppVersion = String.valueOf(pinfo.versionCode);
            SharedPreferences sharedprefs = context.getSharedPreferences(SHARED_PREFS_SECTION, Context.MODE_PRIVATE);
            String lastAppVersion = sharedprefs.getString(SHARED_PREFS_VALUE, "");
            rv =  ( ! newAppVersion.equals(lastAppVersion));
        } catch(Exception ex) {
        }
        return rv;
    }

	/**
	 * Checks to see if the req'd file exists (which it won't the first time)
	 * Then copies the DB over from the assets directory.
	 * @param forceOverwrite replace an existing database file with the bundled one
	 */
	private void checkDatabaseExists(boolean forceOverwrite) {
        Log.i("F4APlatform", "checkdb called");

        // The parent directory is created first because FileOutputStream cannot create missing
        // directories; without it the copy would fail with an IOException.
        File databaseFile = context.getDatabasePath(DATABASE_NAME);
        String path = databaseFile.getParent()+"/";

        Log.i("F4APlatform","DB PATH WAS "+path);

        try {
            File f = new File(path);
            if( !f.exists()) {
                f.mkdir();
            }
        } catch (Exception e){
            Log.e("F4APlatform","Could not create database path");
            e.printStackTrace();
        }

        // If the file exists and the version has not changed, the method stops here and local
        // changes are kept. A changed version deletes the file so the copy below starts from
        // nothing.
        if(databaseFile.exists() ) {
            if(forceOverwrite==false) {
                return; //no changes
            }
            // Deleting the file resets everything in it to the bundled state: the basket, the wish
            // list, saved filter choices and any content that processUpdate had applied.
            databaseFile.delete();
        }

        try {
            // Streams the asset into the target file in 1 KB chunks. read returns -1 at the end of
            // the stream, which ends the loop.
            InputStream is = context.getAssets().open(DATABASE_NAME_ORIGINAL);

            OutputStream fos = new FileOutputStream(databaseFile);

            byte[] buffer =  new byte[1024];
            int length;
            while ( (length=is.read(buffer)) > 0 )
            {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            fos.close();
            is.close();
            Log.i("F4APlatform","DB COPIED!!!");
			
			//Store a tag that tells us which version number this DB came from
            try {
                // The version code is saved only after a copy succeeds, so a copy that throws is
                // retried on the next start. If saving fails it is only logged: the copied file
                // stays, but the next start sees a changed version and copies once more.
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String newAppVersion = String.valueOf(pinfo.versionCode);
                SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_SECTION,Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = sp.edit();
                spe.putString(SHARED_PREFS_VALUE,newAppVersion);
                // commit writes synchronously, so the saved version is on disk before openDatabase
                // opens the file.
                spe.commit();
            } catch(Exception ex) {
                Log.e("F4APlatform","Unable to write version number to package info");
            }

            // Runs only on the copy path, so a start that keeps the existing file deploys no
            // assets.
            ImageManagement imageManagement = new ImageManagement(context);
            imageManagement.initialAssetDeployment();

        }catch (IOException e){
            // Covers an IOException from opening the asset or writing the file. A partly written
            // file is left in place.
            Log.e("F4APlatform","Could not create database path");
            e.printStackTrace();
        }
	}

	/**
	 * Looks up a section by its display sequence. sequence must not be null because toString is
	 * called on it. Returns null when no row matches.
	 */
	public ItemSection getSection(Integer sequence)
	{
		String sql = "SELECT * FROM section WHERE sequence = ?";
		String[] binds = new String[1];
		binds[0] = sequence.toString();
		return(getSection(sql, binds));
	}
	
	/**
	 * Looks up a section by its ID and returns null when the ID is not found.
	 */
	public ItemSection getSection(String sectionID)
	{
		String sql = "SELECT * FROM section WHERE sectionid = ?";
		String[] binds = new String[1];
		binds[0] = sectionID;
		return(getSection(sql, binds));
	}
	
	/**
	 * Row mapper shared by both public lookups. It runs the given query, maps only the first row
	 * and closes the cursor on either path. Integer flag columns become booleans through a > 0
	 * test, so 1 or any other positive value reads as true.
	 */
	private ItemSection getSection(String sql, String[] binds)
	{
		Cursor cursor;
		ItemSection item = null;
		
		cursor = database.rawQuery(sql,binds);
		// On an empty result, moveToFirst leaves the cursor after the last row, and the
		// isAfterLast test below detects that.
		cursor.moveToFirst();
		
		if(cursor.isAfterLast()==true)
		{
			cursor.close();
		}
		else
		{
			item = new ItemSection();
			item.setSectionID(cursor.getString(cursor.getColumnIndex("sectionid")));
			item.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
			item.setSectionName(cursor.getString(cursor.getColumnIndex("sectionname")));
			item.setSectionTypeID(cursor.getInt(cursor.getColumnIndex("sectiontypeid")));
			item.setContent(cursor.getString(cursor.getColumnIndex("content")));
			
			item.setCustomIcon((cursor.getInt(cursor.getColumnIndex("customicon")) > 0));
			item.setBgImageEnabled((cursor.getInt(cursor.getColumnIndex("bgimageenabled")) > 0));
			
			item.setBgImageAssetID(cursor.getString(cursor.getColumnIndex("bgimageassetid")));
			
			item.setBgRed(cursor.getInt(cursor.getColumnIndex("bgred")));
			item.setBgGreen(cursor.getInt(cursor.getColumnIndex("bggreen")));
			item.setBgBlue(cursor.getInt(cursor.getColumnIndex("bgblue")));
			item.setCellAssetID(cursor.getString(cursor.getColumnIndex("cellassetid")));
			
			item.setFontStyleID1(cursor.getString(cursor.getColumnIndex("fontstyleid1")));
			item.setFontStyleID2(cursor.getString(cursor.getColumnIndex("fontstyleid2")));
			item.setFontStyleID3(cursor.getString(cursor.getColumnIndex("fontstyleid3")));
			item.setMenuEnabled((cursor.getInt(cursor.getColumnIndex("menuenabled")) > 0));
			
			cursor.close();
		}
		
		return(item);
	}
	
	/**
	 * Returns every section in sequence order, or only rows with menuenabled = 1 when
	 * isMenuEnabled is true. The list is empty, never null, when nothing matches. The SQL is built
	 * only from fixed text, so it needs no bind values.
	 */
	public ArrayList<ItemSection> getSectionList(boolean isMenuEnabled)
	{
		String sql = "SELECT * FROM section ";
		if( isMenuEnabled==true )
		{
			sql += "WHERE menuenabled = 1 ";
		}
		sql += "ORDER BY sequence";
		Cursor cursor = database.rawQuery(sql,null);
		cursor.moveToFirst();
		ArrayList<ItemSection> list = new ArrayList<ItemSection>();
		if(cursor.isAfterLast()==true)
		{
			cursor.close();
		}
		else
		{
			while(cursor.isAfterLast()==false)
			{
				ItemSection item = new ItemSection();
				item.setSectionID(cursor.getString(cursor.getColumnIndex("sectionid")));
				item.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
				item.setSectionName(cursor.getString(cursor.getColumnIndex("sectionname")));
				item.setSectionTypeID(cursor.getInt(cursor.getColumnIndex("sectiontypeid")));
				item.setContent(cursor.getString(cursor.getColumnIndex("content")));
				
				item.setCustomIcon((cursor.getInt(cursor.getColumnIndex("customicon")) > 0));
				item.setBgImageEnabled((cursor.getInt(cursor.getColumnIndex("bgimageenabled")) > 0));
				
				item.setBgImageAssetID(cursor.getString(cursor.getColumnIndex("bgimageassetid")));
				
				item.setBgRed(cursor.getInt(cursor.getColumnIndex("bgred")));
				item.setBgGreen(cursor.getInt(cursor.getColumnIndex("bggreen")));
				item.setBgBlue(cursor.getInt(cursor.getColumnIndex("bgblue")));
				item.setCellAssetID(cursor.getString(cursor.getColumnIndex("cellassetid")));
				
				item.setFontStyleID1(cursor.getString(cursor.getColumnIndex("fontstyleid1")));
				item.setFontStyleID2(cursor.getString(cursor.getColumnIndex("fontstyleid2")));
				item.setFontStyleID3(cursor.getString(cursor.getColumnIndex("fontstyleid3")));


				list.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return(list);
	}
	
	/**
	 * Returns one section's content rows in sequence order. Unlike most list methods here, it
	 * returns null rather than an empty list when the section has no content, so callers must
	 * check for null.
	 */
	public ArrayList<ItemContent> getContentList(String sectionID)
	{
		String sql = "SELECT * FROM content WHERE sectionid = ? ORDER BY sequence";
		String[] binds = new String[1];
		binds[0] = sectionID;
		Cursor cursor = database.rawQuery(sql,binds);
		cursor.moveToFirst();
		ArrayList<ItemContent> list = null;
		if(cursor.isAfterLast()==true)
		{
			cursor.close();
		}
		else
		{
			list = new ArrayList<ItemContent>();
			while(cursor.isAfterLast()==false)
			{
				ItemContent item = new ItemContent();
				item.setContentID(cursor.getString(cursor.getColumnIndex("contentid")));
				item.setSectionID(cursor.getString(cursor.getColumnIndex("sectionid")));
				item.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				item.setCustomIcon((cursor.getInt(cursor.getColumnIndex("customicon")) > 0));
				item.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
				item.setContentMeta(cursor.getString(cursor.getColumnIndex("contentmeta")));
				item.setContentTypeID(cursor.getInt(cursor.getColumnIndex("contenttypeid")));
				
				item.setBGImageEnabled((cursor.getInt(cursor.getColumnIndex("bgimageenabled")) > 0));
				item.setBGImageAssetID(cursor.getString(cursor.getColumnIndex("bgimageassetid")));
				
				item.setBGRed(cursor.getInt(cursor.getColumnIndex("bgred")));
				item.setBGGreen(cursor.getInt(cursor.getColumnIndex("bggreen")));
				item.setBGBlue(cursor.getInt(cursor.getColumnIndex("bgblue")));
				
				list.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return(list);
	}
	
	/**
	 * Maps the single content row with this ID, or returns null when there is none.
	 */
	public ItemContent getContent(String contentID )
	{
		boolean isBGEnabled;
		String sql = "SELECT * FROM content WHERE contentid = ?";
		String[] binds = new String[1];
		binds[0] = contentID;
		Cursor cursor = database.rawQuery(sql,binds);
		cursor.moveToFirst();
		ItemContent item = null;
		if(cursor.isAfterLast()==true)
		{
			cursor.close();
		}
		else
		{
			item = new ItemContent();
			item.setContentID(cursor.getString(cursor.getColumnIndex("contentid")));
			item.setSectionID(cursor.getString(cursor.getColumnIndex("sectionid")));
			item.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
			item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			item.setCustomIcon((cursor.getInt(cursor.getColumnIndex("customicon")) > 0));
			item.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
			item.setContentMeta(cursor.getString(cursor.getColumnIndex("contentmeta")));
			item.setContentTypeID(cursor.getInt(cursor.getColumnIndex("contenttypeid")));
			isBGEnabled = (cursor.getInt(cursor.getColumnIndex("bgimageenabled")) > 0);
			item.setBGImageEnabled(isBGEnabled);
			item.setBGImageAssetID(cursor.getString(cursor.getColumnIndex("bgimageassetid")));
			item.setBGRed(cursor.getInt(cursor.getColumnIndex("bgred")));
			item.setBGGreen(cursor.getInt(cursor.getColumnIndex("bggreen")));
			item.setBGBlue(cursor.getInt(cursor.getColumnIndex("bgblue")));
			cursor.close();
		}
		return(item);
	}
	
	/**
	 * Returns a content page's items in sequence order, or an empty list when there are none.
	 * processUpdate deletes and re-inserts these rows for each content ID it updates.
	 */
	public ArrayList<ItemContentItem> getContentItemList(String contentID)
	{
		String sql = "SELECT * FROM contentitem WHERE contentid = ? ORDER BY sequence";
		String[] binds = new String[1];
		binds[0] = contentID;
		Cursor cursor = database.rawQuery(sql,binds);
		cursor.moveToFirst();
		ArrayList<ItemContentItem> list = new ArrayList<ItemContentItem>();
		while(cursor.isAfterLast()==false)
		{
			ItemContentItem ici = new ItemContentItem();
			ici.setContentData(cursor.getString(cursor.getColumnIndex("contentdata")));
			ici.setContentMeta(cursor.getString(cursor.getColumnIndex("contentmeta")));
			ici.setContentID(cursor.getString(cursor.getColumnIndex("contentid")));
			ici.setContentTypeID(cursor.getInt(cursor.getColumnIndex("contenttypeid")));
			ici.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
			ici.setFontStyleID(cursor.getString(cursor.getColumnIndex("fontstyleid")));
			list.add(ici);
			cursor.moveToNext();
		}
		cursor.close();
		return(list);
	}
	
	/**
	 * Fetches one item by content ID and position. sequence is bound as text, so it must not be
	 * null. Returns null when no item sits at that position.
	 */
	public ItemContentItem getContentItem(String contentID, Integer sequence)
	{
		String sql = "SELECT * FROM contentitem WHERE contentid = ? AND sequence = ?";
		String[] binds = new String[2];
		binds[0] = contentID;
		binds[1] = sequence.toString();
		
		Cursor cursor = database.rawQuery(sql,binds);
		cursor.moveToFirst();
		ItemContentItem ici;
		
		if(cursor.isAfterLast()==true)
		{
			cursor.close();
			ici = null;
		}
		else
		{
			ici = new ItemContentItem();
			ici.setContentData(cursor.getString(cursor.getColumnIndex("contentdata")));
			ici.setContentMeta(cursor.getString(cursor.getColumnIndex("contentmeta")));
			ici.setContentID(cursor.getString(cursor.getColumnIndex("contentid")));
			ici.setContentTypeID(cursor.getInt(cursor.getColumnIndex("contenttypeid")));
			ici.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
			ici.setFontStyleID(cursor.getString(cursor.getColumnIndex("fontstyleid")));
			cursor.close();
		}
		return(ici);
	}
	
	/**
	 * Recomputes the straight-line distance from currentLocation to each branch directly inside
	 * the given folder of the section and stores it, so a later getBranchList call with
	 * selectByDistance true can sort by it. Folder entries in the mixed list are skipped, and
	 * subfolders are not visited. Each UPDATE runs on its own, outside any transaction.
	 */
	public void updateBranchListDistance( String sectionID, Location currentLocation, String branchFolderID )
	{
		// Fetched in name order only, since the stored distances are about to be replaced.
		ArrayList<Object> branchList = getBranchList(sectionID,false,branchFolderID);
		for(int index=0; index<branchList.size(); index++)
		{
			Object dataObject = branchList.get(index);
			if( dataObject instanceof ItemBranchDetail )
			{
				ItemBranchDetail bd = (ItemBranchDetail )branchList.get(index);
				// Latitude and longitude are stored as text. Double.valueOf throws on text that is
				// not a number, and that exception ends the loop.
				double lat2 = Double.valueOf(bd.getLatitude());
				double lng2 = Double.valueOf(bd.getLongitude());
				Location branchLocation = new Location("branchlocation");
				branchLocation.setLatitude(lat2);
				branchLocation.setLongitude(lng2);
				// distanceTo returns metres, and multiplying by 0.00062137 converts them to miles.
				// Example: 5000 m gives 5000 × 0.00062137 = 3.10685 miles, which is stored for
				// this branchid.
				float distanceInMetres = currentLocation.distanceTo(branchLocation);
				double distanceInMiles = ( distanceInMetres * 0.00062137 );
				String sql = "UPDATE branchdetail SET distance = ? WHERE branchid = ?";
				Object[] binds = new Object[2];
				binds[0] = distanceInMiles;
				binds[1] = bd.getBranchID();
				database.execSQL(sql, binds);
			}
		}
	}
	
	/**
	 * Lists the subfolders of parentFolderID within one section, sorted by folder name. Returns an
	 * empty list when there are none.
	 */
	public ArrayList<ItemBranchFolder> getBranchFolderList( String sectionID, String parentFolderID )
	{
		String sql = "SELECT * FROM branchfolder WHERE sectionid = ? AND parentfolderid = ? ORDER BY foldername";
		String[] binds = new String[2];
		binds[0] = sectionID;
		binds[1] = parentFolderID;
		ArrayList<ItemBranchFolder> list = new ArrayList<ItemBranchFolder>();
		
		Cursor cursor = database.rawQuery(sql, binds);
		cursor.moveToFirst();
		
		if(cursor.isAfterLast()==true)
		{
			cursor.close();
		}
		else
		{
			while(cursor.isAfterLast()==false)
			{
				ItemBranchFolder ibf = new ItemBranchFolder();
				ibf.setBranchFolderID(cursor.getString(cursor.getColumnIndex("branchfolderid")));
				ibf.setSectionID(cursor.getString(cursor.getColumnIndex("sectionid")));
				ibf.setFolderName(cursor.getString(cursor.getColumnIndex("foldername")));
				ibf.setParentFolderID(cursor.getString(cursor.getColumnIndex("parentfolderid")));

				list.add(ibf);
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		return(list);
	}
	
	/**
	 * Builds one mixed list for a folder view: the folder's subfolders first, sorted by name, then
	 * its branches. Callers tell the entries apart with instanceof, as updateBranchListDistance
	 * does. With selectByDistance true, branches are ordered by the stored distance column with
	 * ties broken by name. Those distances are whatever updateBranchListDistance last wrote, or 0
	 * for rows that processUpdate has inserted since.
	 */
	public ArrayList<Object> getBranchList( String sectionID, boolean selectByDistance, String branchFolderID )
	{
		String sql;
		ArrayList<Object> fullList = new ArrayList<Object>();
		
		ArrayList<ItemBranchFolder> folderList = getBranchFolderList(sectionID, branchFolderID);
		if( folderList.size() > 0 )
		{
			fullList.addAll(folderList);
		}
		
		if( selectByDistance == true )
		{
			sql = "SELECT * FROM branchdetail WHERE sectionid = ? AND branchfolderid = ? ORDER BY distance, branchname";
		}
		else
		{
			sql = "SELECT * FROM branchdetail WHERE sectionid = ? AND branchfolderid = ? ORDER BY branchname";
		}
		
		String[] binds = new String[2];
		binds[0] = sectionID;
		binds[1] = branchFolderID;
		Cursor cursor = database.rawQuery(sql, binds);
		cursor.moveToFirst();
		
		if(cursor.isAfterLast()==true)
		{
			cursor.close();
		}
		else
		{
			ArrayList<ItemBranchDetail> list = new ArrayList<ItemBranchDetail>();
			while(cursor.isAfterLast()==false)
			{
				ItemBranchDetail ibd = new ItemBranchDetail();
				ibd.setBranchID(cursor.getString(cursor.getColumnIndex("branchid")));
				ibd.setSectionID(cursor.getString(cursor.getColumnIndex("sectionid")));
				ibd.setBranchName(cursor.getString(cursor.getColumnIndex("branchname")));
				ibd.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
				ibd.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
				ibd.setAddress3(cursor.getString(cursor.getColumnIndex("address3")));
				ibd.setTown(cursor.getString(cursor.getColumnIndex("town")));
				ibd.setCounty(cursor.getString(cursor.getColumnIndex("county")));
				ibd.setPostCode(cursor.getString(cursor.getColumnIndex("postcode")));
				ibd.setDetails(cursor.getString(cursor.getColumnIndex("details")));
				ibd.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
				ibd.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
				ibd.setCustomImage((cursor.getInt(cursor.getColumnIndex("customimage")) > 0));
				ibd.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
				ibd.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				ibd.setFax(cursor.getString(cursor.getColumnIndex("fax")));
				ibd.setWebsiteURL(cursor.getString(cursor.getColumnIndex("websiteurl")));
				ibd.setEmailAddress(cursor.getString(cursor.getColumnIndex("emailaddress")));

				list.add(ibd);
				cursor.moveToNext();
			}
			cursor.close();
			if( list.size() > 0 )
			{
				fullList.addAll(list);
			}
		}
		
		return(fullList);
	}
	
	/**
	 * Maps the single branch with this ID, including its stored distance, or returns null when
	 * there is none.
	 */
	public ItemBranchDetail getBranchDetail(String branchID)
	{
		String sql = "SELECT * FROM branchdetail WHERE branchid = ?";
		String[] binds = new String[1];
		binds[0] = branchID;
		
		Cursor cursor = database.rawQuery(sql, binds);
		cursor.moveToFirst();
		ItemBranchDetail ibd;
		
		if(cursor.isAfterLast()==true)
		{
			cursor.close();
			ibd = null;
		}
		else
		{
			ibd = new ItemBranchDetail();
			ibd.setBranchID(cursor.getString(cursor.getColumnIndex("branchid")));
			ibd.setSectionID(cursor.getString(cursor.getColumnIndex("sectionid")));
			ibd.setBranchName(cursor.getString(cursor.getColumnIndex("branchname")));
			ibd.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
			ibd.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
			ibd.setAddress3(cursor.getString(cursor.getColumnIndex("address3")));
			ibd.setTown(cursor.getString(cursor.getColumnIndex("town")));
			ibd.setCounty(cursor.getString(cursor.getColumnIndex("county")));
			ibd.setPostCode(cursor.getString(cursor.getColumnIndex("postcode")));
			ibd.setDetails(cursor.getString(cursor.getColumnIndex("details")));
			ibd.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
			ibd.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
			ibd.setCustomImage((cursor.getInt(cursor.getColumnIndex("customimage")) > 0));
			ibd.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
			ibd.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			ibd.setFax(cursor.getString(cursor.getColumnIndex("fax")));
			ibd.setWebsiteURL(cursor.getString(cursor.getColumnIndex("websiteurl")));
			ibd.setEmailAddress(cursor.getString(cursor.getColumnIndex("emailaddress")));

			cursor.close();
		}
		
		return(ibd);
	}
	
	/**
	 * Returns every font style. With no ORDER BY, the order is whatever SQLite yields. Returns an
	 * empty list when the table is empty.
	 */
	public ArrayList<ItemFontStyle> getFontList()
	{
		String sql = "SELECT * FROM fontstyle";
		Cursor cursor = database.rawQuery(sql,null);
		cursor.moveToFirst();
		ArrayList<ItemFontStyle> list = new ArrayList<ItemFontStyle>();
		if(cursor.isAfterLast()==true)
		{
			cursor.close();
		}
		else
		{
			while(cursor.isAfterLast()==false)
			{
				ItemFontStyle f = new ItemFontStyle();
                f.setFontStyleID(cursor.getString(cursor.getColumnIndex("fontstyleid")));
				f.setFontID(cursor.getInt(cursor.getColumnIndex("fontid")));
				f.setSizeID(cursor.getInt(cursor.getColumnIndex("fontsizeid")));
				f.setRed(cursor.getInt(cursor.getColumnIndex("fontred")));
				f.setGreen(cursor.getInt(cursor.getColumnIndex("fontgreen")));
				f.setBlue(cursor.getInt(cursor.getColumnIndex("fontblue")));
				f.setBold((cursor.getInt(cursor.getColumnIndex("fontbold")) > 0));
				list.add(f);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return(list);
	}
	
	/**
	 * Loads only the ID and target URL of each advert. The viewcount column, which processUpdate
	 * sets to 0, is not read.
	 */
	public ArrayList<ItemAdvertisement> getAdvertisementList()
	{
		String sql = "SELECT advertisementid, targeturl FROM advertisement";
		ArrayList<ItemAdvertisement> result = new ArrayList<ItemAdvertisement>();
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		while( cursor.isAfterLast()==false )
		{
			ItemAdvertisement ad = new ItemAdvertisement();
			ad.setAdvertisementID(cursor.getString(cursor.getColumnIndex("advertisementid")));
			ad.setTargetURL(cursor.getString(cursor.getColumnIndex("targeturl")));
			result.add(ad);
			cursor.moveToNext();
		}
		cursor.close();
		return(result);
	}
	
	/**
	 * Returns the setting's value as an int, or 0 when no row exists. Callers therefore cannot
	 * tell a missing setting from a stored 0.
	 */
	public int getSettingInt(String field)
	{
		int result;
		String sql = "SELECT settingvalue FROM setting WHERE settingname = ?";
		String[] binds = new String[1];
		binds[0] = field;
		Cursor cursor = database.rawQuery(sql,binds);
		cursor.moveToFirst();
		result = 0;
		if( cursor.isAfterLast()==false)
		{
			result = cursor.getInt(cursor.getColumnIndex("settingvalue"));
		}
		cursor.close();
		return(result);
	}
	
	/**
	 * Returns the setting as text, or "" when no row exists. A row whose value is SQL NULL gives
	 * null, because Cursor.getString returns null for NULL columns.
	 */
	public String getSettingString(String field)
	{
		String result;
		String sql = "SELECT settingvalue FROM setting WHERE settingname = ?";
		String[] binds = new String[1];
		binds[0] = field;
		Cursor cursor = database.rawQuery(sql,binds);
		cursor.moveToFirst();
		result = "";
		if( cursor.isAfterLast()==false)
		{
			result = cursor.getString(cursor.getColumnIndex("settingvalue"));
		}
		cursor.close();
		return(result);
	}
	
	/**
	 * App-wide settings are stored in the sectionsetting table under the section ID "APP", so they
	 * share storage and lookup with per-section settings.
	 */
	public String getAppSetting(String settingName)
	{
		return(getSectionSetting("APP",settingName));
	}
	
	/**
	 * Returns "" when the section or setting name is missing. As with getSettingString, a stored
	 * NULL comes back as null.
	 */
	public String getSectionSetting(String sectionID, String settingName)
	{
		String result;
		String sql = "SELECT settingvalue FROM sectionsetting WHERE sectionid = ? AND settingname = ?";
		String[] binds = new String[2];
		binds[0] = sectionID;
		binds[1] = settingName;
		Cursor cursor = database.rawQuery(sql,binds);
		cursor.moveToFirst();
		result = "";
		if( cursor.isAfterLast()==false)
		{
			result = cursor.getString(cursor.getColumnIndex("settingvalue"));
		}
		cursor.close();
		return(result);
	}
	
	/**
	 * Reads the modification stamp that processUpdate writes to the updatecheck row with id 1.
	 * Returns "" if that row is absent; otherwise the value is exactly what the server sent.
	 */
	public String getModificationDate() {
		String result;
		String sql = "SELECT modificationdate FROM updatecheck WHERE id = 1";
		Cursor cursor = database.rawQuery(sql,null);
		cursor.moveToFirst();
		result = "";
		if( cursor.isAfterLast()==false)
		{
			result = cursor.getString(cursor.getColumnIndex("modificationdate"));
		}
		cursor.close();
		return(result);
	}
	
	/**
	 * Sets a basket line's quantity to an absolute value rather than adding to it. A quantity of 0
	 * is stored as is, and the line stays until basketRemoveItem deletes it. Exceptions from
	 * execSQL are not caught here.
	 */
	public void basketUpdateLine( ItemBasketEntry basketItem )
	{
		String sql = "UPDATE basket SET quantity = ? WHERE sectionid = ? AND productid = ?";
		ArrayList<Object> bindList = new ArrayList<Object>();
		bindList.add(basketItem.getQuantity());
		bindList.add(basketItem.getSectionID());
		bindList.add(basketItem.getProductID());
		// The variation ID is always matched; a base line holds an empty one. A null one updates
		// every row for the product.
		if( basketItem.getVariationID() != null )
		{
			sql += " AND variationid = ?";
			bindList.add(basketItem.getVariationID());
		}
		database.execSQL(sql,bindList.toArray());
	}
	
	/**
	 * Adds one unit of a product, or of one of its variations, to the section's basket. A matching
	 * line has its quantity raised by 1; otherwise a new line starts at quantity 1. Example:
	 * adding the same variation three times gives one line with quantity 3. Returns false if any
	 * statement throws, true otherwise.
	 */
	public boolean basketAddProduct( ItemProduct product, ItemProductVariation productVariation )
	{
		boolean result = true;
		int productCount;
		String sql;
		String[] selectArgs;
		Object[] bindVals;
			
		try
		{
			// Base products are stored with variationid "", which the count and update queries
			// match, so a base line is kept apart from its product's variations.
			if( productVariation == null )
			{
				//No variation so this is a base item
				sql = "SELECT COUNT(*) FROM basket WHERE sectionid = ? AND productid = ? AND variationid = ?";
				selectArgs = new String[3];
				selectArgs[0] = product.getSectionID();
				selectArgs[1] = product.getProductID();
				selectArgs[2] = "";

				Cursor cursor = database.rawQuery(sql,selectArgs);
				cursor.moveToFirst();
				// COUNT(*) always returns exactly one row, so reading column 0 after moveToFirst
				// is always valid.
				productCount = cursor.getInt(0);
				cursor.close();
				
				if( productCount == 0 )
				{
					sql = "INSERT INTO basket (sectionid, productid, variationid, productname, variationname, quantity, categoryid, itemprice) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
					bindVals = new Object[8];
					bindVals[0] = product.getSectionID();
					bindVals[1] = product.getProductID();
					bindVals[2] = "";
					bindVals[3] = product.getProductName();
					bindVals[4] = "";
					bindVals[5] = 1;
					bindVals[6] = product.getCategoryID();
					// The line stores the product's inclusive price at the moment it is added.
					// Later price changes do not alter existing lines.
					bindVals[7] = product.getInclusivePrice();
					database.execSQL(sql,bindVals);
				}
				else
				{
					// quantity + 1 is computed inside SQLite, so the increment does not depend on
					// a quantity read earlier.
					sql = "UPDATE basket SET quantity = quantity + 1 WHERE sectionid = ? AND productid = ? AND variationid = ?";
					bindVals = new Object[3];
					bindVals[0] = product.getSectionID();
					bindVals[1] = product.getProductID();
					bindVals[2] = "";
					database.execSQL(sql,bindVals);
				}
			}
			else
			{
				//There is a variation on this one
				sql = "SELECT COUNT(*) FROM basket WHERE sectionid = ? AND productid = ? AND variationid = ?";
				selectArgs = new String[3];
				selectArgs[0] = product.getSectionID();
				selectArgs[1] = product.getProductID();
				// A variation line is keyed by the variation's customer product ID, which the
				// insert below also writes into the variationid column.
				selectArgs[2] = productVariation.getCustomerProductID();
				
				Cursor cursor = database.rawQuery(sql,selectArgs);
				cursor.moveToFirst();
				productCount = cursor.getInt(0);
				cursor.close();
				
				if( productCount == 0 )
				{
					sql = "INSERT INTO basket (sectionid, productid, variationid, productname, variationname, quantity, categoryid, itemprice) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
					bindVals = new Object[8];
					bindVals[0] = product.getSectionID();
					bindVals[1] = product.getProductID();
					bindVals[2] = productVariation.getCustomerProductID();
					bindVals[3] = product.getProductName();
					// The variation title is stored for display, but the unit price below still
					// comes from the product, not from the variation.
					bindVals[4] = productVariation.getVariationTitle();
					bindVals[5] = 1;
					bindVals[6] = product.getCategoryID();
					bindVals[7] = product.getInclusivePrice();
					database.execSQL(sql,bindVals);
				}
				else
				{
					sql = "UPDATE basket SET quantity = quantity + 1 WHERE sectionid = ? AND productid = ? AND variationid = ?";
					bindVals = new Object[3];
					bindVals[0] = product.getSectionID();
					bindVals[1] = product.getProductID();
					bindVals[2] = productVariation.getCustomerProductID();
					database.execSQL(sql,bindVals);
				}
			}
		}
		catch(Exception ex)
		{
			result = false;
		}
		return(result);
	}
	
	/**
	 * Deletes the one line whose section, product and variation ID all match. A base line
	 * therefore needs variationID "", the value basketAddProduct stores. Deleting a line that does
	 * not exist still returns true; false means the statement threw.
	 */
	public boolean basketRemoveItem( ItemBasketEntry basketItem )
	{
		boolean result = true;
		try
		{
			String sql = "DELETE FROM basket WHERE sectionid = ? AND productid = ? AND variationid = ?";
			Object[] bindArgs = new Object[3];
			bindArgs[0] = basketItem.getSectionID();
			bindArgs[1] = basketItem.getProductID();
			bindArgs[2] = basketItem.getVariationID();
			database.execSQL(sql, bindArgs);
		}
		catch(Exception ex)
		{
			result = false;
		}
		return(result);
	}
	
	/**
	 * Empties the basket of this section only; baskets of other sections are untouched.
	 */
	public boolean basketClearAllItems( String sectionID )
	{
		boolean result = true;
		try
		{
			String sql = "DELETE FROM basket WHERE sectionid = ?";
			Object[] bindArgs = new Object[1];
			bindArgs[0] = sectionID;
			database.execSQL(sql, bindArgs);
		}
		catch(Exception ex)
		{
			result = false;
		}
		return(result);
	}
	
	/**
	 * Returns every line in a section's basket, in no defined order. Any exception is swallowed
	 * and the lines read so far are returned, so an empty result can mean an empty basket or a
	 * failed read.
	 */
	public ArrayList<ItemBasketEntry> basketGetList( String sectionID )
	{
		Cursor cursor;
		ItemBasketEntry basketEntry;
		
		ArrayList<ItemBasketEntry> basketList = new ArrayList<ItemBasketEntry>();
		
		try
		{
			String sql = "SELECT * FROM basket WHERE sectionid = ?";
			String[] selectArgs = new String[1];
			selectArgs[0] = sectionID;
			cursor = database.rawQuery(sql,selectArgs);
			cursor.moveToFirst();
			while(cursor.isAfterLast()==false)
			{
				basketEntry = new ItemBasketEntry();
				basketEntry.setSectionID(cursor.getString(cursor.getColumnIndex("sectionid")));
				basketEntry.setProductID(cursor.getString(cursor.getColumnIndex("productid")));
				basketEntry.setProductName(cursor.getString(cursor.getColumnIndex("productname")));
				basketEntry.setCategoryID(cursor.getString(cursor.getColumnIndex("categoryid")));
				basketEntry.setVariationID(cursor.getString(cursor.getColumnIndex("variationid")));
				basketEntry.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
				basketEntry.setVariationName(cursor.getString(cursor.getColumnIndex("variationname")));
				// itemprice is read as a double; it is the value basketAddProduct took from the
				// product's inclusive price.
				basketEntry.setItemPrice(cursor.getDouble(cursor.getColumnIndex("itemprice")));
				basketList.add(basketEntry);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception ex)
		{
		}
		
		return(basketList);
	}
	
	/**
	 * Adds a product to the section's wish list unless it is already there. Entries are unique per
	 * section and product ID and carry no variation. A duplicate add does nothing and still
	 * returns true.
	 */
	public boolean wishListAddItem( ItemProduct item )
	{
		boolean result = true;
		try
		{
			String sql = "SELECT COUNT(*) FROM wishlist WHERE sectionid = ? AND productid = ?";
			String[] selectArgs = new String[2];
			selectArgs[0] = item.getSectionID();
			selectArgs[1] = item.getProductID();
			
			Cursor cursor = database.rawQuery(sql,selectArgs);
			cursor.moveToFirst();
			int productCount = cursor.getInt(0);
			cursor.close();
			if( productCount <= 0 )
			{
				String sql1 = "INSERT INTO wishlist (sectionid, categoryid, productid, productname) VALUES (?, ?, ?, ?)";
				Object[] bindValues = new Object[4];
				bindValues[0] = item.getSectionID();
				bindValues[1] = item.getCategoryID();
				bindValues[2] = item.getProductID();
				bindValues[3] = item.getProductName();
				database.execSQL(sql1,bindValues);
			}
		}
		catch(Exception ex)
		{
			result = false;
		}
		return(result);
	}
	
	/**
	 * Removes the entry matching the section and product ID. Failures are ignored, so the caller
	 * gets no signal.
	 */
	public void wishListRemoveItem( ItemWishListEntry wishListEntry )
	{
		try
		{
			String sql = "DELETE FROM wishlist WHERE sectionid = ? AND productid = ?";
			Object[] bindValues = new Object[2];
			bindValues[0] = wishListEntry.getSectionID();
			bindValues[1] = wishListEntry.getProductID();
			database.execSQL(sql,bindValues);
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Returns the section's wish list in no defined order. As in basketGetList, an error returns
	 * whatever was read before it.
	 */
	public ArrayList<ItemWishListEntry> wishListList( String sectionID )
	{
		ArrayList<ItemWishListEntry> wishList = new ArrayList<ItemWishListEntry>();
		try
		{
			String sql = "SELECT * FROM wishlist WHERE sectionid = ?";
			String[] selectArgs = new String[1];
			selectArgs[0] = sectionID;
			Cursor cursor = database.rawQuery(sql,selectArgs);
			cursor.moveToFirst();
			ItemWishListEntry wishListItem;
			while( cursor.isAfterLast()==false )
			{
				wishListItem = new ItemWishListEntry();
				wishListItem.setSectionID(cursor.getString(cursor.getColumnIndex("sectionid")));
				wishListItem.setCategoryID(cursor.getString(cursor.getColumnIndex("categoryid")));
				wishListItem.setProductID(cursor.getString(cursor.getColumnIndex("productid")));
				wishListItem.setProductName(cursor.getString(cursor.getColumnIndex("productname")));
				wishList.add(wishListItem);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception ex)
		{
		}
		return(wishList);
	}
	
	/**
	 * Returns each filter of a section together with the user's current choice. The LEFT JOIN
	 * keeps filters that have no saved choice; their selectedvalue is NULL and is turned into ""
	 * below. Choices are matched by filter name, not filter ID, so a filter whose name changes no
	 * longer finds its saved choice.
	 */
	public ArrayList<ItemSectionFilter> sectionFilterList( String sectionID )
	{
		ArrayList<ItemSectionFilter> filterList = new ArrayList<ItemSectionFilter>();
		try
		{
			String sql = "SELECT sf.sectionid, sf.filterid, sf.filtername, sfs.selectedvalue FROM sectionfilter sf LEFT JOIN sectionfilterselected sfs ON sf.sectionid = sfs.sectionid AND sf.filtername = sfs.filtername WHERE sf.sectionid = ?";
			String[] selectArgs = new String[1];
			selectArgs[0] = sectionID;
			Cursor cursor = database.rawQuery(sql,selectArgs);
			cursor.moveToFirst();
			ItemSectionFilter itemFilter;
			while( cursor.isAfterLast()==false )
			{
				itemFilter = new ItemSectionFilter();
				itemFilter.setFilterID(cursor.getInt(cursor.getColumnIndex("filterid")));
				itemFilter.setFilterName(cursor.getString(cursor.getColumnIndex("filtername")));
				itemFilter.setSectionID(cursor.getString(cursor.getColumnIndex("sectionid")));
				itemFilter.setSelectedValue(cursor.getString(cursor.getColumnIndex("selectedvalue")));
				if( itemFilter.getSelectedValue()==null )
				{
					itemFilter.setSelectedValue("");
				}
				filterList.add(itemFilter);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception ex)
		{
		}
		return(filterList);
	}
	
	/**
	 * Returns one filter's options, headed by a synthetic "(any)" option with sequence 0 that is
	 * not stored in the table, then the stored options in sequence order. The "(any)" entry is
	 * added before the query, so it is returned even if the query fails.
	 */
	public ArrayList<ItemSectionFilterOption> sectionFilterOptionList( String sectionID, Integer filterID )
	{
		ArrayList<ItemSectionFilterOption> optionList = new ArrayList<ItemSectionFilterOption>();
		try
		{
			//Add the "ANY" entry
			ItemSectionFilterOption filterOptionZero = new ItemSectionFilterOption();
			filterOptionZero.setSectionID(sectionID);
			filterOptionZero.setFilterID(filterID);
			filterOptionZero.setFilterValue("(any)");
			filterOptionZero.setSequence(0);
			optionList.add(filterOptionZero);
			
			// filterID is bound as text through toString, so it must not be null. A stored option
			// with sequence 0 would be treated as the "(any)" choice by
			// sectionFilterUpdateSelected.
			String sql = "SELECT sequence, filtervalue FROM sectionfilteroption WHERE sectionid = ? AND filterid = ? ORDER BY sequence";
			String[] bindValues = new String[2];
			bindValues[0] = sectionID;
			bindValues[1] = filterID.toString();
			Cursor cursor = database.rawQuery(sql,bindValues);
			cursor.moveToFirst();
			ItemSectionFilterOption filterOption;
			while( cursor.isAfterLast()==false )
			{
				filterOption = new ItemSectionFilterOption();
				filterOption.setSectionID(sectionID);
				filterOption.setFilterID(filterID);
				filterOption.setFilterValue(cursor.getString(cursor.getColumnIndex("filtervalue")));
				filterOption.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
				optionList.add(filterOption);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception ex)
		{
		}
		return(optionList);
	}
	
	/**
	 * Saves the user's choice for one filter in sectionfilterselected, keyed by section and filter
	 * name. The name is first looked up from the filter ID, and nothing is written if the filter
	 * does not exist. Sequence 0, the "(any)" entry, removes the saved choice. Any other option
	 * inserts a row when none exists or updates the existing one. All errors are swallowed.
	 */
	public void sectionFilterUpdateSelected( ItemSectionFilterOption filterOption )
	{
		try
		{
			String sql = "SELECT filtername FROM sectionfilter WHERE sectionid = ? AND filterid = ?";
			String[] bindValues = new String[2];
			bindValues[0] = filterOption.getSectionID();
			bindValues[1] = filterOption.getFilterID().toString();
			
			Cursor cursor = database.rawQuery(sql,bindValues);
			cursor.moveToFirst();
			if( cursor.isAfterLast() == true )
			{
				cursor.close();
			}
			else
			{
				String filterName = cursor.getString(cursor.getColumnIndex("filtername"));
				cursor.close();
				
				sql = "SELECT COUNT(*) FROM sectionfilterselected WHERE sectionid = ? AND filtername = ?";
				String[] bindValues2 = new String[2];
				bindValues2[0] = filterOption.getSectionID();
				bindValues2[1] = filterName;

				cursor = database.rawQuery(sql,bindValues2);
				cursor.moveToFirst();
				int optionCount = cursor.getInt(0);
				cursor.close();
				
				if( filterOption.getSequence() == 0 )
				{
					//Then the user has selected "ANY" 
					sql = "DELETE FROM sectionfilterselected WHERE sectionid = ? AND filtername = ?";
					Object[] bindValues3 = new Object[2];
					bindValues3[0] = filterOption.getSectionID();
					bindValues3[1] = filterName;
					database.execSQL(sql, bindValues3);
				}
				else if( optionCount==0 )
				{
					sql = "INSERT INTO sectionfilterselected (sectionid, filtername, selectedvalue) VALUES (?, ?, ?)";
					Object[] bindValues3 = new Object[3];
					bindValues3[0] = filterOption.getSectionID();
					bindValues3[1] = filterName;
					bindValues3[2] = filterOption.getFilterValue();
					database.execSQL(sql, bindValues3);
				}
				else
				{
					sql = "UPDATE sectionfilterselected SET selectedvalue = ? WHERE sectionid = ? AND filtername = ?";
					Object[] bindValues3 = new Object[3];
					bindValues3[0] = filterOption.getFilterValue();
					bindValues3[1] = filterOption.getSectionID();
					bindValues3[2] = filterName;
					database.execSQL(sql, bindValues3);
				}
			}
		}
		catch(Exception ex)
		{
		}
		
	}
	
	/**
	 * Applies a server update pack in one transaction. Each recognised array replaces or amends
	 * its table, the modification stamp is written, and only then is the transaction marked
	 * successful. An exception before that point, such as a missing key inside an array entry or a
	 * missing modificationdate, rolls back every change. Missing top-level arrays are allowed and
	 * their tables are kept, except adverts and section filters, which are cleared regardless.
	 */
	public void processUpdate( JSONObject jsonPack )
	{
		JSONObject jsnObj;
		// Holds the text of the last statement prepared, so the failure log shows roughly where
		// the update stopped.
		String sql = "";
		String modificationDate;
		
		// Everything up to setTransactionSuccessful forms one unit, and endTransaction in the
		// finally block commits it or rolls it back.
		database.beginTransaction();
		try
		{
			ArrayList<ItemSection> sectionArray;

            ArrayList<ItemSection> newSectionList;

            sectionArray = getSectionList(false);
			getAdvertisementList();

			JSONArray jsnArr = null;
       		try
       		{
       			// getJSONArray throws when the key is missing or not an array. The empty catch
       			// turns that into a null array, which leaves the section table untouched.
       			jsnArr = jsonPack.getJSONArray("section");
       		}
       		catch(JSONException jsnEx){}
      		if( jsnArr != null )
       		{
       			Log.d("F4APlatform","Starting Section list update");

                // Sections are replaced in full: all rows are deleted before the pack's rows are
                // inserted, so a section left out of the pack disappears.
                database.execSQL("DELETE FROM section");
       			
       			sql = "INSERT INTO section (sectionid, sequence, sectiontypeid, sectionname, content, customicon, bgimageenabled, bgimageassetid, bgred, bggreen, bgblue, cellassetid, fontstyleid1, fontstyleid2, fontstyleid3, menuenabled) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
       			for(int sectionIncrement=0; sectionIncrement<jsnArr.length(); sectionIncrement++)
       			{
       				jsnObj = jsnArr.getJSONObject(sectionIncrement);
       				Object[] binds = new Object[16];
					binds[0] = jsnObj.getString("sectionid");
					binds[1] = jsnObj.getString("sequence");
					binds[2] = jsnObj.getString("sectiontypeid");
					binds[3] = jsnObj.getString("sectionname");
					binds[4] = jsnObj.getString("content");
					// getString also turns numbers into text. getBoolean throws unless the value
					// is a boolean or the text "true" or "false". Booleans are bound as 1 or 0,
					// which matches the > 0 tests in the read methods.
					binds[5] = jsnObj.getBoolean("customicon");
					binds[6] = jsnObj.getBoolean("bgimageenabled");
					binds[7] = jsnObj.getString("bgimageassetid");
					binds[8] = jsnObj.getString("bgred");
					binds[9] = jsnObj.getString("bggreen");
					binds[10] = jsnObj.getString("bgblue");
					binds[11] = jsnObj.getString("cellassetid");
					binds[12] = jsnObj.getString("fontstyleid1");
					binds[13] = jsnObj.getString("fontstyleid2");
					binds[14] = jsnObj.getString("fontstyleid3");
					binds[15] = jsnObj.getBoolean("menuenabled");
					database.execSQL(sql, binds);
					
				}
				Log.d("F4APlatform","Section list update complete");
			}
			
			Log.d("F4APlatform","Section difference check start");
			newSectionList = getSectionList(false);
			if( sectionArray != null )
			{
				for(int checkIncrement=0; checkIncrement<newSectionList.size(); checkIncrement++)
				{
					if( checkIncrement >= sectionArray.size() )
					{
						//We have a whole extra section (end of list)
					}
					else
					{
						if( sectionArray.get(checkIncrement).getSectionID().equals( newSectionList.get(checkIncrement).getSectionID() ) == false )
						{
							//We have the same number of sections but with different ID's
                        }
					}
				}
			}
			
			Log.d("F4APlatform","Section difference check end");
			
			// jsnArr is reset before each lookup, so a missing key leaves null rather than the
			// previous section's array.
			jsnArr = null;
       		try
       		{
       			jsnArr = jsonPack.getJSONArray("content");
       		}
       		catch(JSONException jsnEx){}
       		sql = "";
       		if( jsnArr != null )
       		{
       			Log.d("F4APlatform","Content update started");
       			// Each content entry replaces its page in four steps: delete the page's items,
       			// delete any row occupying the same section and sequence slot, delete any row
       			// already using the same content ID, then insert the new row. Content not named in
       			// the pack is left in place.
       			for(int contentIncrement=0; contentIncrement<jsnArr.length(); contentIncrement++)
       			{
       				jsnObj = jsnArr.getJSONObject(contentIncrement);
       				
       				// Items are cleared here so the contentitem array below can re-insert them.
       				// Items of a content ID absent from this array are not cleared, so contentitem
       				// entries for that ID are added alongside the existing ones.
       				sql = "DELETE FROM contentitem WHERE contentid = ?";
       				Object[] binds = new Object[1];
					binds[0] = jsnObj.getString("contentid");
					database.execSQL(sql, binds);
       			
       				// Clearing the slot keeps one page per section and sequence even when the
       				// server moves a different content ID into it. Example: if page X sat at
       				// section S, sequence 2, and the pack sends page Y for that slot, X's row is
       				// removed, but X's items remain unless X also appears in the pack.
       				sql = "DELETE FROM content WHERE sectionid = ? AND sequence = ?";
       				binds = new Object[2];
					binds[0] = jsnObj.getString("sectionid");
					binds[1] = jsnObj.getString("sequence");
					database.execSQL(sql, binds);
					
					//Double check contentID uniqueness!
					sql = "DELETE FROM content WHERE contentid = ?";
       				binds = new Object[1];
					binds[0] = jsnObj.getString("contentid");
					database.execSQL(sql, binds);
       			
       				sql = "INSERT INTO content (contentid, title, sequence, sectionid, customicon, summary, contentmeta, contenttypeid, bgimageenabled, bgimageassetid, bgred, bggreen, bgblue) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
       				binds = new Object[13];
					binds[0] = jsnObj.getString("contentid");
					binds[1] = jsnObj.getString("title");
					binds[2] = jsnObj.getString("sequence");
					binds[3] = jsnObj.getString("sectionid");
					binds[4] = jsnObj.getBoolean("customicon");
					binds[5] = jsnObj.getString("summary");
					binds[6] = jsnObj.getString("contentmeta");
					binds[7] = jsnObj.getString("contenttypeid");
					binds[8] = jsnObj.getBoolean("bgimageenabled");
					binds[9] = jsnObj.getString("bgimageassetid");
					binds[10] = jsnObj.getString("bgred");
					binds[11] = jsnObj.getString("bggreen");
					binds[12] = jsnObj.getString("bgblue");
					database.execSQL(sql, binds);
				}
				Log.d("F4APlatform","Content update completed");
			}

            jsnArr = null;
            try
            {
                jsnArr = jsonPack.getJSONArray("contentitem");
            }
            catch(JSONException jsnEx){}
            sql = "";
            if( jsnArr != null )
            {
                Log.d("F4APlatform","Content Item update started");
                for(int contentIncrement=0; contentIncrement<jsnArr.length(); contentIncrement++)
                {
                    jsnObj = jsnArr.getJSONObject(contentIncrement);
                    // Items are only inserted here, never deleted; stale rows were removed by the
                    // content loop above.
                    sql = "INSERT INTO contentitem (contentid, sequence, contentdata, contentmeta, contenttypeid, fontstyleid) VALUES (?, ?, ?, ?, ?, ?)";
                    Object[] binds = new Object[6];
                    binds[0] = jsnObj.getString("contentid");
                    binds[1] = jsnObj.getString("sequence");
                    binds[2] = jsnObj.getString("contentdata");
                    binds[3] = jsnObj.getString("contentmeta");
                    binds[4] = jsnObj.getString("contenttypeid");
                    binds[5] = jsnObj.getString("fontstyleid");
                    database.execSQL(sql, binds);
                }
                Log.d("F4APlatform","Content Item update completed");
            }
			
			jsnArr = null;
       		try
       		{
       			jsnArr = jsonPack.getJSONArray("branchfolder");
       		}
       		catch(JSONException jsnEx)
       		{
       			jsnEx.printStackTrace();
       		}
       		sql = "";
       		if( jsnArr != null )
       		{
       			Log.d("F4APlatform","Branch folders update started");
				// Starting from "" makes the first entry's section differ and trigger its delete,
				// unless that section ID is itself "".
				String branchSectionID = "";
       			// Folders are replaced per section: a section's folders are deleted when its ID
       			// differs from the previous entry's, so entries need to be grouped by section.
       			// With sections A, A, B, A, the fourth entry deletes A again, leaving only that
       			// last A folder. Sections absent from the array keep their folders.
       			for(int branchFolderIncrement=0; branchFolderIncrement<jsnArr.length(); branchFolderIncrement++)
       			{
       				jsnObj = jsnArr.getJSONObject(branchFolderIncrement);
       				if( jsnObj.getString("sectionid").equals(branchSectionID) == false )
       				{
						branchSectionID = jsnObj.getString("sectionid");
       					sql = "DELETE FROM branchfolder WHERE sectionid = ?";
						Object[] binds = new Object[1];
						binds[0] = branchSectionID;
						database.execSQL(sql, binds);
       				}
       				sql = "INSERT INTO branchfolder (branchfolderid, sectionid, foldername, parentfolderid) VALUES (?, ?, ?, ?)";
       				Object[] binds = new Object[4];
					binds[0] = jsnObj.getString("branchfolderid");
					binds[1] = jsnObj.getString("sectionid");
					binds[2] = jsnObj.getString("foldername");
					binds[3] = jsnObj.getString("parentfolderid");
					database.execSQL(sql, binds);
				}
				Log.d("F4APlatform","Branch Details update completed");
			}
			
			jsnArr = null;
       		try
       		{
       			jsnArr = jsonPack.getJSONArray("branchdetails");
       		}
       		catch(JSONException jsnEx){}
       		sql = "";
       		if( jsnArr != null )
       		{
       			Log.d("F4APlatform","Branch Details update started");
				String branchSectionID = "";
       			// Branches are replaced per section using the same grouping rule as the folders
       			// above.
       			for(int branchIncrement=0; branchIncrement<jsnArr.length(); branchIncrement++)
       			{
       				jsnObj = jsnArr.getJSONObject(branchIncrement);
					if( jsnObj.getString("sectionid").equals(branchSectionID) == false )
       				{
						branchSectionID = jsnObj.getString("sectionid");
       					sql = "DELETE FROM branchdetail WHERE sectionid = ?";
						Object[] binds = new Object[1];
						binds[0] = branchSectionID;
						database.execSQL(sql, binds);
       				}
       				// distance is inserted as the literal 0 and only changes when
       				// updateBranchListDistance runs. The 18 bind values fill the other 18
       				// placeholders, so their order must follow the column list with distance
       				// skipped.
       				sql = "INSERT INTO branchdetail (branchid, sectionid, branchname, address1, address2, address3, town, county, postcode, details, latitude, longitude, phone, fax, customimage, distance, websiteurl, emailaddress, branchfolderid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?, ?)";
       				Object[] binds = new Object[18];
					binds[0] = jsnObj.getString("branchid");
					binds[1] = jsnObj.getString("sectionid");
					binds[2] = jsnObj.getString("branchname");
					binds[3] = jsnObj.getString("address1");
					binds[4] = jsnObj.getString("address2");
					binds[5] = jsnObj.getString("address3");
					binds[6] = jsnObj.getString("town");
					binds[7] = jsnObj.getString("county");
					binds[8] = jsnObj.getString("postcode");
					binds[9] = jsnObj.getString("details");
					binds[10] = jsnObj.getString("latitude");
					binds[11] = jsnObj.getString("longitude");
					binds[12] = jsnObj.getString("phone");
					binds[13] = jsnObj.getString("fax");
					binds[14] = jsnObj.getBoolean("customimage");
					
					binds[15] = jsnObj.getString("websiteurl");
					binds[16] = jsnObj.getString("emailaddress");
					binds[17] = jsnObj.getString("branchfolderid");
					
					database.execSQL(sql, binds);
				}
				Log.d("F4APlatform","Branch Details update completed");
			}
			
			jsnArr = null;
       		try
       		{
       			jsnArr = jsonPack.getJSONArray("fontstyle");
       		}
       		catch(JSONException jsnEx){}
       		sql = "";
       		if( jsnArr != null )
       		{
       			Log.d("F4APlatform","Fonts update started");
       			// Font styles, settings and section settings are each replaced in full whenever
       			// their array is present.
       			sql = "DELETE FROM fontstyle";
       			database.execSQL(sql);
       			for(int fontIncrement=0; fontIncrement<jsnArr.length(); fontIncrement++)
       			{
       				jsnObj = jsnArr.getJSONObject(fontIncrement);
       				sql = "INSERT INTO fontstyle (fontstyleid, fontid, fontsizeid, fontred, fontgreen, fontblue, fontbold) VALUES (?, ?, ?, ?, ?, ?, ?)";
       				Object[] binds = new Object[7];
					binds[0] = jsnObj.getString("fontstyleid");
					binds[1] = jsnObj.getString("fontid");
					binds[2] = jsnObj.getString("fontsizeid");
					binds[3] = jsnObj.getString("fontred");
					binds[4] = jsnObj.getString("fontgreen");
					binds[5] = jsnObj.getString("fontblue");
					binds[6] = jsnObj.getBoolean("fontbold");
					database.execSQL(sql, binds);
				}
				Log.d("F4APlatform","Fonts update completed");
			}
			
			jsnArr = null;
       		try
       		{
       			jsnArr = jsonPack.getJSONArray("setting");
       		}
       		catch(JSONException jsnEx){}
       		sql = "";
       		if( jsnArr != null )
       		{
       			Log.d("F4APlatform","Settings update started");
       			sql = "DELETE FROM setting";
       			database.execSQL(sql);
       			for(int settingIncrement=0; settingIncrement<jsnArr.length(); settingIncrement++)
       			{
       				jsnObj = jsnArr.getJSONObject(settingIncrement);
       				sql = "INSERT INTO setting (settingname, settingvalue) VALUES (?, ?)";
       				Object[] binds = new Object[2];
					// The pack uses the keys "name" and "value" for the settingname and
					// settingvalue columns.
					binds[0] = jsnObj.getString("name");
					binds[1] = jsnObj.getString("value");
					database.execSQL(sql, binds);
       			}
       			Log.d("F4APlatform","Settings update completed");
       		}
			
       		jsnArr = null;
       		try
       		{
       			jsnArr = jsonPack.getJSONArray("sectionsetting");
       		}
       		catch(JSONException jsnEx){}
       		sql = "";
       		if( jsnArr != null )
       		{
       			Log.d("F4APlatform","Section Settings update started");
       			sql = "DELETE FROM sectionsetting";
       			database.execSQL(sql);
       			for(int sectionSettingIncrement=0; sectionSettingIncrement<jsnArr.length(); sectionSettingIncrement++)
       			{
       				jsnObj = jsnArr.getJSONObject(sectionSettingIncrement);
       				sql = "INSERT INTO sectionsetting (sectionid, settingname, settingvalue) VALUES (?, ?, ?)";
       				Object[] binds = new Object[3];
       				binds[0] = jsnObj.getString("sectionid");
					binds[1] = jsnObj.getString("settingname");
					binds[2] = jsnObj.getString("settingvalue");
					database.execSQL(sql, binds);
       			}
       			Log.d("F4APlatform","Section Settings update completed");
       		}
       		
       		JSONArray jsnAdArr = null;
       		ArrayList<ItemAdvertisement> advertList = new ArrayList<ItemAdvertisement>();
       		try
       		{
       			jsnAdArr = jsonPack.getJSONArray("advert");
       		}
       		catch(JSONException jsnEx){}
			// Adverts are cleared even when the pack has no advert array, so such a pack leaves
			// the table empty. viewcount starts at 0 for every advert inserted.
			sql = "DELETE FROM advertisement";
			database.execSQL(sql);
       		if( jsnAdArr != null )
       		{
       			for(int advertIncrement=0; advertIncrement<jsnAdArr.length(); advertIncrement++)
       			{
       				jsnObj = jsnAdArr.getJSONObject(advertIncrement);
       				String advertisementID = jsnObj.getString("advertisementid");
       				String targetURL = jsnObj.getString("targeturl");
       				sql = "INSERT INTO advertisement (advertisementid, viewcount, targeturl) VALUES (?, 0, ?)";
       				Object[] binds = new Object[2];
					binds[0] = advertisementID;
					binds[1] = targetURL;
					database.execSQL(sql, binds);
       			}
       		}
			
			// Options are deleted before their filters, and both tables are cleared regardless, so
			// a pack without these arrays removes all filters. Saved choices in
			// sectionfilterselected are kept and apply again to any filter re-sent under the same
			// name in the same section.
			sql = "DELETE FROM sectionfilteroption";
			database.execSQL(sql);
			sql = "DELETE FROM sectionfilter";
			database.execSQL(sql);
			
       		jsnArr = null;
       		try
       		{
       			jsnArr = jsonPack.getJSONArray("sectionfilter");
       		}
       		catch(JSONException jsnEx){}
			if( jsnArr != null )
       		{
       			for(int sectionFilterIncrement=0; sectionFilterIncrement<jsnArr.length(); sectionFilterIncrement++)
       			{
					jsnObj = jsnArr.getJSONObject(sectionFilterIncrement);
					sql = "INSERT INTO sectionfilter (sectionid, filterid, filtername) VALUES (?, ?, ?)";
					Object[] binds = new Object[3];
					binds[0] = jsnObj.getString("sectionid");
					// filterid and sequence are read with getInt, so they must be numbers or
					// numeric text.
					binds[1] = jsnObj.getInt("filterid");
					binds[2] = jsnObj.getString("filtername");
					database.execSQL(sql, binds);
				}
			}
			
       		jsnArr = null;
       		try
       		{
       			jsnArr = jsonPack.getJSONArray("sectionfilteroption");
       		}
       		catch(JSONException jsnEx){}
			if( jsnArr != null )
       		{
       			for(int sectionFilterOptionIncrement=0; sectionFilterOptionIncrement<jsnArr.length(); sectionFilterOptionIncrement++)
       			{
					jsnObj = jsnArr.getJSONObject(sectionFilterOptionIncrement);
					sql = "INSERT INTO sectionfilteroption (sectionid, filterid, sequence, filtervalue) VALUES (?, ?, ?, ?)";
					Object[] binds = new Object[4];
					binds[0] = jsnObj.getString("sectionid");
					binds[1] = jsnObj.getInt("filterid");
					binds[2] = jsnObj.getInt("sequence");
					binds[3] = jsnObj.getString("filtervalue");
					database.execSQL(sql, binds);
				}
			}
			
			// modificationdate is required: getString throws when it is missing, and that rolls
			// back the whole update. getModificationDate later returns this value.
			modificationDate = jsonPack.getString("modificationdate");
			sql = "UPDATE updatecheck SET modificationdate = ? WHERE id = 1";
			Object[] binds = new Object[1];
			binds[0] = modificationDate;
			database.execSQL(sql, binds);
			
       		jsnArr = null;
       		try
       		{
       			jsnArr = jsonPack.getJSONArray("assets");
       		}
       		catch(JSONException jsnEx){}
       		String assetID;
       		int assetTypeID;
       		String fileName;
       		ArrayList<String> assetArray = new ArrayList<String>();
       		if( jsnArr != null )
       		{
       			for(int assetIncrement=0; assetIncrement<jsnArr.length(); assetIncrement++)
       			{
       				jsnObj = jsnArr.getJSONObject(assetIncrement);
       				assetID = jsnObj.getString("assetid");
					assetTypeID = jsnObj.getInt("assettypeid");
					fileName = null;
					if( assetTypeID == 1 )
					{
						fileName = assetID + "@2x.jpg";
					}
					else
					{
						fileName = assetID + "@2x.png";
					}
					assetArray.add(fileName);
       			}
       		}

       		// Marked successful only after every table write, so the commit happens in
       		// endTransaction. The asset audit and broadcast below run after this mark, so if
       		// either throws, the catch logs a failure but the data is still committed.
       		database.setTransactionSuccessful();
			
			// auditAssets receives the full list of asset file names, and only when the pack lists
			// at least one asset.
			if( assetArray.size() > 0 )
			{
				ImageManagement imageManagement = new ImageManagement(context);
				imageManagement.auditAssets( assetArray );
			}

			// Sent before endTransaction runs in the finally block. LocalBroadcastManager delivers
			// it only to receivers registered in this process for the "message-content-updated"
			// action.
			Intent intent = new Intent("message-content-updated");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		catch (Exception e)
		{
			// Failures are only logged. The caller gets no return value to tell a committed update
			// from a rolled-back one.
			Log.d("F4APlatform","Update failed...");
			Log.d("F4APlatform","SQL was " + sql);
			Log.d("F4APlatform",String.valueOf(e.getMessage()));
		}
		finally
		{
			// Commits if setTransactionSuccessful was reached; otherwise rolls back every
			// statement since beginTransaction.
			database.endTransaction();
		}
	}


	
}
