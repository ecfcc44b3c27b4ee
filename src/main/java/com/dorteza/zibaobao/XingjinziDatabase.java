/*
 * Supplies a prebuilt SQLite file of xingjinzi entries, copied from the app assets, and looks up
 * the xingjinzi strings stored for a character. The constructor copies the asset when the file is
 * missing or its version file does not hold getDBVersion, then opens the file read-write into
 * database. queryXingjinzi reads through that handle and close releases it. Its version file is
 * xingjinzi.version, in the same directory that WordDatabase uses.
 */
package com.dorteza.zibaobao;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class XingjinziDatabase extends SQLiteOpenHelper {
	
	private Activity activity = null;
	
	private SQLiteDatabase database = null;
	
	/**
	 * An IOException from the copy is logged and skips openDatabase, leaving database null.
	 */
	public XingjinziDatabase(Activity a) {
		super(a, getDBName(), null, getDBVersion());
		activity = a;
		
		try {
			prepareDatabase();
			openDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Do nothing
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// First drop the existing table if exists
		db.execSQL("DROP TABLE IF EXISTS xingjinzi");
		onCreate(db);
	}
	
    /**
     * Sends downgrades through onUpgrade, which drops the xingjinzi table, instead of the helper's
     * default exception.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
	
	private static String getDBName() {
		return "xingjinzi.db";
	}
	
	/**
	 * Version 7 is stored as one character in the version file; any other stored value, or -1 when
	 * the file is missing, causes a fresh copy.
	 */
	private static int getDBVersion() {
		return 7;
	}
	
	/**
	 * Trying a read-only open is the existence test; a SQLiteException leaves checkDB null, which
	 * gives false.
	 */
	private boolean databaseExists() {
    	SQLiteDatabase checkDB = null;
    	
    	try {
    		String path = getPathToDatabase() + XingjinziDatabase.getDBName();
    		checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    	} catch (SQLiteException e) {
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	if (checkDB != null) {
    		checkDB.close();
    	}
    	
    	return (checkDB == null ? false : true);
    }
    
    private void copyFromAssets() throws IOException 
    {
		InputStream in = activity.getAssets().open(getDBName());
		
	 	String fullDBPath = getPathToDatabase() + getDBName();

        // Make directory if not exists
        File dir = new File(getPathToDatabase());
        dir.mkdirs();

		// If file exists, delete it
		File dbFile = new File(fullDBPath);
		if (dbFile.exists()) {
			dbFile.delete();
		}

		// Copy file from assets
		OutputStream out = new FileOutputStream(fullDBPath);
		
	 	// Copies in 1024-byte chunks until read reports the end of the asset.
	 	byte[] buffer = new byte[1024];
	 	int length;
	 	while((length = in.read(buffer)) > 0)
	 	{
	 		out.write(buffer, 0, length);
	 	}
	 	
	 	out.flush();
		out.close();
		in.close();
		
		// Write version file
		try {
			FileWriter writer = new FileWriter(getPathToDatabase() + getDBVersionDescriptor());
			// write(int) writes the single character with code 7, which readVersion's read()
			// returns as 7.
			writer.write(getDBVersion());
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * @return File that stores the current database version
     */
    private static String getDBVersionDescriptor() {
    	return getDBName().replace(".db", ".version");
    }
    
	/**
	 * Check if the database exists
	 * Copy from assets if not exists
	 * Copy from assets if exists but is older version
	 * @throws IOException
	 */
	private void prepareDatabase() throws IOException
	{
		boolean exists = databaseExists();
		int fileVersion = readVersion();

		// If database exists, but is old version, STILL copy from assets
		if (!exists || fileVersion != XingjinziDatabase.getDBVersion()) {
			copyFromAssets();
		}
	}
	
	/**
	 * Returns -1 when the version file is missing or empty, and -1 never equals the current
	 * version.
	 */
	private int readVersion() {
		int version = -1;
		try {
			FileReader fr = new FileReader(getPathToDatabase() + getDBVersionDescriptor());
			version = fr.read();
			fr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	private void openDatabase()  {
		String fullDBPath = getPathToDatabase() + getDBName();
		database = SQLiteDatabase.openDatabase(fullDBPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	private static String getPathToDatabase() {
		return "/data/data/com.dorteza.zibaobao/databases/";
	}
	
	/**
	 * Closes the directly opened handle, which the helper does not track, then closes the helper
	 * itself.
	 */
	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		
		super.close();
	}
	
	/*
	 * SQL Queries
	 * */
	
	public synchronized ArrayList<String> queryXingjinzi(String character) {
		String[] columns = new String[] {"_id", "character", "xingjinzi"};
		String[] args = new String[] {character};
		String selection = "character = ?";
		// Every row for the character is returned in the order SQLite yields it; the list is empty
		// when the character has no entry.
		Cursor cursor = database.query("xingjinzi", columns, selection, args, null, null, null);
		cursor.moveToFirst();
		
		ArrayList<String> results = new ArrayList<String>();
		while (!cursor.isAfterLast()) {
			String xingjinzi = cursor.getString(cursor.getColumnIndexOrThrow("xingjinzi"));
			results.add(xingjinzi);
			
			cursor.moveToNext();
		}
		cursor.close();
		return results;
	}

}
