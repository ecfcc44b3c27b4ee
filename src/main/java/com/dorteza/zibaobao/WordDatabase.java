/*
 * Supplies the app's word database as a prebuilt SQLite file copied from the app assets, and
 * answers word lookups from it. The constructor calls prepareDatabase, which copies the asset when
 * the file is missing or the stored version differs from getDBVersion. openDatabase then opens the
 * file read-write into the database field, and close releases that handle. Each query builds
 * CharacterPinyin objects from the word, word_pinyin and word_pinyin_number columns. The queries
 * and close are synchronized on the instance.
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

public class WordDatabase extends SQLiteOpenHelper {
	
	/**
	 * Used only for its assets, from which the database file is copied.
	 */
	private Activity activity = null;
	
	/**
	 * Opened directly from the file path in openDatabase, not through the helper's
	 * getWritableDatabase.
	 */
	private SQLiteDatabase database = null;
	
	public WordDatabase(Activity a) {
		super(a, getDBName(), null, getDBVersion());
		activity = a;
		
		// If the copy throws IOException, the trace is logged and openDatabase is skipped, so
		// database stays null.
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

	/**
	 * SQLiteOpenHelper calls this when a database it opens has a different stored version; the
	 * word table is dropped and onCreate adds nothing back.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// First drop the existing table if exists
		db.execSQL("DROP TABLE IF EXISTS word");
		onCreate(db);
	}
	
    /**
     * Routing downgrades to onUpgrade replaces SQLiteOpenHelper's default behaviour, which throws
     * on a downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
	
	private static String getDBName() {
		return "word.db";
	}
	
	/**
	 * Compared with the value in the version file; changing it forces a fresh copy from assets on
	 * the next construction.
	 */
	private static int getDBVersion() {
		return 8;
	}
	
	/**
	 * Existence is tested by trying to open the file read-only. A SQLiteException, raised for a
	 * missing or unreadable file, leaves checkDB null and gives false.
	 */
	private boolean databaseExists() {
    	SQLiteDatabase checkDB = null;
    	
    	try {
    		String path = getPathToDatabase() + WordDatabase.getDBName();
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
			// write(int) stores a single character whose code is the version number, here 8, and
			// readVersion gets the same 8 back from one read().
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
    	// Turns "word.db" into "word.version", the name of the file kept next to the database.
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
		if (!exists || fileVersion != WordDatabase.getDBVersion()) {
			// Example: a stored version of 7 against the current 8, or a missing version file read
			// as -1, triggers a copy that replaces the existing file.
			copyFromAssets();
		}
	}
	
	/**
	 * Returns the first character of the version file as an int, or -1 when the file is missing,
	 * unreadable or empty.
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
	 * Closes the handle opened by openDatabase, which the helper does not manage, before the
	 * helper's own close.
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
	
	public synchronized ArrayList<CharacterPinyin> queryWordsByCharacter(String character, String pinyin, int limit) {
		// A null pinyin becomes the empty string because Android rejects null selection arguments
		// when binding them.
		if (pinyin == null) {
			pinyin = "";
		}
		
		String[] columns = new String[] {"_id", "character", "pinyin_number", "selected", 
				"word", "word_pinyin", "word_pinyin_number"};
		String[] args = new String[] {character, pinyin};
		String selection = "character = ? AND pinyin_number = ?";
		Cursor cursor = database.query("word", columns, selection, args, null, null, 
				"selected DESC");
		cursor.moveToFirst();
		ArrayList<CharacterPinyin> results = new ArrayList<CharacterPinyin>();
		int count = 0;
		while (!cursor.isAfterLast()) {
			CharacterPinyin cp = new CharacterPinyin(
					cursor.getString(cursor.getColumnIndexOrThrow("word")),
					cursor.getString(cursor.getColumnIndexOrThrow("word_pinyin")),
					cursor.getString(cursor.getColumnIndexOrThrow("word_pinyin_number")));
			results.add(cp);
			
			cursor.moveToNext();
			count += 1;
			
			// A limit of 0 or less means no limit; with a limit of 3 the loop stops after the
			// third row, with rows flagged selected coming first.
			if (limit > 0 && count >= limit) {
				break;
			}
		}
		cursor.close();
		return results;
	}
	
	public synchronized ArrayList<CharacterPinyin> queryWordsByCharacterAndPinyin(String character, String pinyin, int limit) {
		String[] columns = new String[] {"_id", "character", "pinyin_number", "selected", 
				"word", "word_pinyin", "word_pinyin_number"};
		if (pinyin == null) {
			pinyin = "";
		}
		String[] args = new String[] {character, pinyin};
		// Matches the same way as queryWordsByCharacter, but only rows with selected = 1 are
		// returned.
		String selection = "character = ? AND selected = 1 AND pinyin_number = ?";
		Cursor cursor = database.query("word", columns, selection, args, null, null, 
				"selected DESC");
		cursor.moveToFirst();
		ArrayList<CharacterPinyin> results = new ArrayList<CharacterPinyin>();
		int count = 0;
		while (!cursor.isAfterLast()) {
			CharacterPinyin cp = new CharacterPinyin(
					cursor.getString(cursor.getColumnIndexOrThrow("word")),
					cursor.getString(cursor.getColumnIndexOrThrow("word_pinyin")),
					cursor.getString(cursor.getColumnIndexOrThrow("word_pinyin_number")));
			results.add(cp);
			
			cursor.moveToNext();
			count += 1;
			
			if (limit > 0 && count >= limit) {
				break;
			}
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Returns the first row whose word matches, or null when there is none. No order is given, so
	 * with duplicate rows the one returned is whichever SQLite yields first.
	 */
	public synchronized CharacterPinyin findWord(String word) {
		String[] columns = new String[] {"_id", "character", "pinyin_number", "selected", 
				"word", "word_pinyin", "word_pinyin_number"};
		String[] args = new String[] {word};
		String selection = "word = ?";
		Cursor cursor = database.query("word", columns, selection, args, null, null, null);
		cursor.moveToFirst();
		CharacterPinyin result = null;
		if (!cursor.isAfterLast()) {
			result = new CharacterPinyin(
					cursor.getString(cursor.getColumnIndexOrThrow("word")),
					cursor.getString(cursor.getColumnIndexOrThrow("word_pinyin")),
					cursor.getString(cursor.getColumnIndexOrThrow("word_pinyin_number")));
		}
		cursor.close();
		return result;
	}
	
	public synchronized ArrayList<CharacterPinyin> queryWordsByPinyin(String pinyin) {
		String[] columns = new String[] {"word", "word_pinyin", "word_pinyin_number", "selected"};
		String[] args = new String[] {pinyin, pinyin};
		String selection = "word_pinyin_no_tone = ? OR word_pinyin_short = ?";
		// The leading true makes the query DISTINCT over the four listed columns, so identical
		// rows collapse. A row matches when the input equals either its toneless or its short
		// pinyin. Selected rows come first, then rows ordered by numbered pinyin, with no limit.
		Cursor cursor = database.query(true, "word", columns, selection,
				args, null, null, "selected DESC, word_pinyin_number ASC", null);
		cursor.moveToFirst();
		ArrayList<CharacterPinyin> results = new ArrayList<CharacterPinyin>();
		while (!cursor.isAfterLast()) {
			CharacterPinyin cp = new CharacterPinyin(
					cursor.getString(cursor.getColumnIndexOrThrow("word")),
					cursor.getString(cursor.getColumnIndexOrThrow("word_pinyin")),
					cursor.getString(cursor.getColumnIndexOrThrow("word_pinyin_number")));
			results.add(cp);
			
			cursor.moveToNext();
		}
		cursor.close();
		return results;
	}

}
