package com.dorteza.zibaobao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stores characters the user marked as unknown in dontknowcharacter.db, schema version 1. Rows are
 * kept unique by character.
 */
public class DontKnowCharacterDb extends SQLiteOpenHelper {

    private SQLiteDatabase database = null;
	
	// location of the database in the Android system
    private static String databasePath = "/data/data/com.dorteza.zibaobao/databases/";

	/**
	 * Creates the file if needed, then opens a separate read-write handle. If createIfMissing
	 * throws, openDatabase is skipped and database stays null.
	 */
	public DontKnowCharacterDb(Context context)
    {
	    super
		(
		    context, 
			"dontknowcharacter.db", 
			null, 
			1
		);
		
		try
		{
			createIfMissing();
			openDatabase();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true if any row holds this character. Duplicate rows, if any, still give a single
	 * true.
	 */
	private boolean hasCharacter(String keyword)
	{
		String tableColumns[] = 
		{
			"_id",
            "character",
			"pinyin_number",
			"lesson",
		    "textbook"
		};

		String whereClause = "character = ?";

		// the String array holds each value that we're comparing
		// it against '?'. This is needed to avoid SQL Injection attacks
		String[] whereArgs = { keyword };
		
		// query the characters table for any items that match the keyword. 
		Cursor cursor = database.query
		(
			"characters",           // the table to query
			tableColumns,           // the columns to return
			whereClause,            // the columns used in the where clause
			whereArgs,              // the values used in the where clause
			null,                   // don't group the rows
			null,                   // don't filter by row groups
			null                    // sort order
		);
		
		// default to false. If we find a matching record, change to true.
		boolean returnVal = false;
		
		if (cursor.getCount() > 0) returnVal = true;
		
		cursor.close();
		return returnVal;
	}
	
	/**
	 * Probes for the file by opening it read-only, and treats any SQLiteException as absence. The
	 * probe handle is closed straight away.
	 */
	private boolean databaseExists()
	{
		SQLiteDatabase databaseFile = null;
		try
		{
			String location = databasePath + "dontknowcharacter.db";
			databaseFile = SQLiteDatabase.openDatabase(location, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{
			// database doesn't exist yet.
		}

		if (databaseFile != null) databaseFile.close();

		// if the database file is not null it exists. This function
		// will return true if it exists and false if it does not.
		return (databaseFile != null);
	}
	
	/**
	 * getReadableDatabase makes the helper create the file and run onCreate, so the characters
	 * table exists before openDatabase opens the path directly.
	 */
	private void createIfMissing() throws IOException
	{
		// open the helper's database to force the creation of the database file and avoid 
		// having to directly handle the file streams.
		if (!databaseExists()) this.getReadableDatabase();
	}	
		
	/**
	 * This handle is separate from the helper's own. close() releases both.
	 */
	private void openDatabase()
	{
		String fullPath = databasePath + "dontknowcharacter.db";
		database = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * The insert is skipped when the character is already stored, so saving twice keeps one row.
	 * The check is on the character alone, so the same character from another textbook or lesson
	 * is not added.
	 */
	public void saveCharacter(CharacterEntry entry)
	{
		if (!hasCharacter(entry.getCharacter()))
		{
			ContentValues test = new ContentValues();
            test.put("character", entry.getCharacter());
            test.put("pinyin_number", entry.getPinyinNumber());
			test.put("lesson", entry.getLesson());
            test.put("textbook", entry.getTextbook());
			database.insert("characters", null, test);
		}
	}
	
	/**
	 * Closes the direct handle first, then the helper's.
	 */
	public synchronized void close()
	{
	    if (database != null) database.close();
	    super.close();
	}
	
	/**
	 * Returns an empty list when no row matches, because moveToFirst is false on an empty cursor.
	 */
	public ArrayList<CharacterEntry> getCharactersByTextbook(String textbook)
	{
		ArrayList<CharacterEntry> results = new ArrayList<CharacterEntry>();
		
		String tableColumns[] = 
		{
			"_id",
            "character",
			"pinyin_number",
			"lesson",
		    "textbook"
		};

		String whereClause = "textbook = ?";

		// the String array holds each value that we're comparing
		// it against '?'. This is needed to avoid SQL Injection attacks
		String[] whereArgs = { textbook };
		
		// query the characters table for any items that match the textbook. 
		Cursor cursor = database.query
		(
			"characters",           // the table to query
			tableColumns,           // the columns to return
			whereClause,            // the columns used in the where clause
			whereArgs,              // the values used in the where clause
			null,                   // don't group the rows
			null,                   // don't filter by row groups
			null                    // sort order
		);
		
		if (cursor.moveToFirst()) 
		{
            // do-while after moveToFirst so the first row is read before the cursor advances.
            do 
			{
				String character = cursor.getString(cursor.getColumnIndex("character"));
				String pinyinNumber = cursor.getString(cursor.getColumnIndex("pinyin_number"));
				String lesson = cursor.getString(cursor.getColumnIndex("lesson"));
				String sourceTextbook = cursor.getString(cursor.getColumnIndex("textbook"));
  				
				// The argument order here is character, lesson, textbook, pinyin number, which is
				// not the column order.
				results.add(new CharacterEntry(character, lesson, sourceTextbook, pinyinNumber));
            }
		    while(cursor.moveToNext());
        }
		
		cursor.close();

        return results;
	}
	
	public ArrayList<CharacterEntry> getCharactersByTextbookAndLesson(String textbook, String lesson)
	{
		ArrayList<CharacterEntry> results = new ArrayList<CharacterEntry>();
		
		String tableColumns[] = 
		{
			"_id",
            "character",
			"pinyin_number",
			"lesson",
		    "textbook"
		};

		String whereClause = "textbook = ? AND lesson = ?";

		// the String array holds each value that we're comparing
		// it against '?'. This is needed to avoid SQL Injection attacks
		String[] whereArgs = { textbook, lesson };
		
		// query the characters table for any items that match the textbook and lesson. 
		Cursor cursor = database.query
		(
			"characters",           // the table to query
			tableColumns,           // the columns to return
			whereClause,            // the columns used in the where clause
			whereArgs,              // the values used in the where clause
			null,                   // don't group the rows
			null,                   // don't filter by row groups
			null                    // sort order
		);
		
		if (cursor.moveToFirst()) 
		{
            do 
			{
				String character = cursor.getString(cursor.getColumnIndex("character"));
				String pinyinNumber = cursor.getString(cursor.getColumnIndex("pinyin_number"));
				String textbookLesson = cursor.getString(cursor.getColumnIndex("lesson"));
				String sourceTextbook = cursor.getString(cursor.getColumnIndex("textbook"));
  				
				results.add(new CharacterEntry(character, textbookLesson, sourceTextbook, pinyinNumber));
            }
		    while(cursor.moveToNext());
        }
		
		cursor.close();

        return results;
	}
	
	/**
	 * Counts matching rows without building entries.
	 */
	public int countByTextbook(String textbook)
	{
		String tableColumns[] = 
		{
			"_id",
            "character",
			"pinyin_number",
			"lesson",
		    "textbook"
		};

		String whereClause = "textbook = ?";

		// the String array holds each value that we're comparing
		// it against '?'. This is needed to avoid SQL Injection attacks
		String[] whereArgs = { textbook };
		
		// query the characters table for any items that match the textbook. 
		Cursor cursor = database.query
		(
			"characters",           // the table to query
			tableColumns,           // the columns to return
			whereClause,            // the columns used in the where clause
			whereArgs,              // the values used in the where clause
			null,                   // don't group the rows
			null,                   // don't filter by row groups
			null                    // sort order
		);
		
		int returnVal = cursor.getCount();
		cursor.close();
		return returnVal;
	}
	
	public int countByTextbookAndLesson(String textbook, String lesson)
	{
		String tableColumns[] = 
		{
			"_id",
            "character",
			"pinyin_number",
			"lesson",
		    "textbook"
		};

		String whereClause = "textbook = ? AND lesson = ?";

		// the String array holds each value that we're comparing
		// it against '?'. This is needed to avoid SQL Injection attacks
		String[] whereArgs = { textbook, lesson };
		
		// query the characters table for any items that match the textbook and lesson. 
		Cursor cursor = database.query
		(
			"characters",           // the table to query
			tableColumns,           // the columns to return
			whereClause,            // the columns used in the where clause
			whereArgs,              // the values used in the where clause
			null,                   // don't group the rows
			null,                   // don't filter by row groups
			null                    // sort order
		);
		
		int returnVal = cursor.getCount();
		cursor.close();
		return returnVal;
	}
	
	/**
	 * Deleting by character removes every row with that character, whatever its textbook or
	 * lesson.
	 */
	public void removeCharacter(String character)
	{
		if (hasCharacter(character))
		{
			String whereClause = "character = ?";

			// the String array holds each value that we're comparing
			// it against '?'. This is needed to avoid SQL Injection attacks
			String[] whereArgs = { character };
		
		    database.delete("characters", whereClause, whereArgs);
		}
	}
	
	/**
	 * Removes all rows of the textbook. It is a no-op when none match.
	 */
	public void removeTextbook(String textbook)
	{
		String whereClause = "textbook = ?";

		// the String array holds each value that we're comparing
		// it against '?'. This is needed to avoid SQL Injection attacks
		String[] whereArgs = { textbook };
		
		database.delete("characters", whereClause, whereArgs);
	}
	
	public void removeLesson(String textbook, String lesson)
	{
		String whereClause = "textbook = ? AND lesson = ?";

		// the String array holds each value that we're comparing
		// it against '?'. This is needed to avoid SQL Injection attacks
		String[] whereArgs = { textbook, lesson };
		
		database.delete("characters", whereClause, whereArgs);
	}
	
    /**
     * Runs only when the helper creates the file. The columns must match the names used in every
     * query and insert above.
     */
    @Override
	public void onCreate(SQLiteDatabase database)
	{
		database.execSQL
		(
			"CREATE TABLE characters (_id INTEGER PRIMARY KEY," +
			"character TEXT," +
			"pinyin_number TEXT," +
			"textbook TEXT," +
			"lesson TEXT )"
		);
	}
	
	/**
	 * Both upgrade and downgrade drop and recreate the table, so any version change discards all
	 * stored characters.
	 */
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		onUpgrade(database, oldVersion, newVersion);
	}
	
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		database.execSQL("DROP TABLE IF EXISTS characters");
		this.onCreate(database);
	}
}
