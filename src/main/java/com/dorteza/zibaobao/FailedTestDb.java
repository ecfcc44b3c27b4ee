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
 * Stores questions answered wrongly in failed_test.db, schema version 1. A row is identified by
 * textbook, lesson, question and all four options.
 */
public class FailedTestDb extends SQLiteOpenHelper {

    private SQLiteDatabase database = null;
	
	// location of the database in the Android system
    private static String databasePath = "/data/data/com.dorteza.zibaobao/databases/";
	
	public FailedTestDb(Context context)
    {
	    super
		(
		    context, 
			"failed_test.db", 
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
	
	private boolean databaseExists()
	{
		SQLiteDatabase databaseFile = null;
		try
		{
			String location = databasePath + "failed_test.db";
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
	
	private void createIfMissing() throws IOException
	{
		// open the helper's database to force the creation of the database file and avoid 
		// having to directly handle the file streams.
		if (!databaseExists()) this.getReadableDatabase();
	}	
	
	/**
	 * Matches on the seven identifying columns only. The correct and chosen indices are not
	 * compared.
	 */
	private boolean hasRecord(TestQuestion record)
	{
		// build the array of columns we want to pull back from 
        // the table.
        String tableColumns[] = 
		{
			"_id",
			"textbook",
			"lesson",
			"question",
			"answer_1",
			"answer_2",
			"answer_3",
			"answer_4"
		};
		
		// At least four options are required. The mapping getTextbook to textbook, getLesson to
		// lesson and getWord to question must stay the same here, in addRecord and in
		// removeRecord, or lookups will miss stored rows.
		String[] options = record.getOptions();

		// limit the resulting rows to only the rows with 
        // the same textbook, lesson, question and answers.
        String whereClause = 
		    "textbook = ? AND lesson = ? AND question = ? AND answer_1 = ? AND answer_2 = ? AND answer_3 = ? AND answer_4 = ?";

        // the String array holds each value that we're comparing
        // it against '?'. This is needed to avoid SQL Injection attacks
        String[] whereArgs = 
		{ 
		    record.getTextbook(), 
			record.getLesson(), 
			record.getWord(),
			options[0],
			options[1],
			options[2],
			options[3]
		};

        // query the failed_test table for any items that 
		// match the record. 
        Cursor cursor = database.query
		(
			"failed_test",            // the table to query
			tableColumns,           // the columns to return 
			whereClause,            // the columns for the WHERE clause
			whereArgs,              // the values for the WHERE clause
			null,                   // don't group the rows
			null,                   // don't filter using row groups
			null                    // the sort order
		);

        int returnVal = cursor.getCount();
		cursor.close();               
        return (returnVal > 0);
	}
	
	private void openDatabase()
	{
		String fullPath = databasePath + "failed_test.db";
		database = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * An existing matching row is removed first. Failing the same question again therefore
	 * replaces the stored indices instead of adding a duplicate.
	 */
	public void addRecord(TestQuestion record)
	{
		removeRecord(record);
		
		ContentValues test = new ContentValues();
		String[] options = record.getOptions();
            
		test.put("textbook", record.getTextbook());
        test.put("lesson", record.getLesson());
		test.put("question", record.getWord());
		test.put("answer_1", options[0]);
		test.put("answer_2", options[1]);
        test.put("answer_3", options[2]);
		test.put("answer_4", options[3]);
		test.put("correct_answer_index", record.getCorrectIndex());
		test.put("user_choice_index", record.getSelectedIndex());
		
		database.insert("failed_test", null, test);
	}
	
	public synchronized void close()
	{
	    if (database != null) database.close();
	    super.close();
	}
	
	/**
	 * No sort order is given, so rows come back in whatever order SQLite returns them. An empty
	 * match gives an empty list.
	 */
	public ArrayList<TestQuestion> getFailedByTextbook(String textbook)
	{
		ArrayList<TestQuestion> results = new ArrayList<TestQuestion>();
		
		String tableColumns[] = 
		{
			"_id",
			"textbook",
			"lesson",
			"question",
			"answer_1",
			"answer_2",
			"answer_3",
			"answer_4",
			"correct_answer_index",
			"user_choice_index"
		};

		String whereClause = "textbook = ?";

		// the String array holds each value that we're comparing
		// it against '?'. This is needed to avoid SQL Injection attacks
		String[] whereArgs = { textbook };
		
		// query the failed_test table for any items that match the textbook. 
		Cursor cursor = database.query
		(
			"failed_test",          // the table to query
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
				String sourceTextbook = cursor.getString(cursor.getColumnIndex("textbook"));
				String textbookLesson = cursor.getString(cursor.getColumnIndex("lesson"));
				String word = cursor.getString(cursor.getColumnIndex("question"));
				String answer1 = cursor.getString(cursor.getColumnIndex("answer_1"));
				String answer2 = cursor.getString(cursor.getColumnIndex("answer_2"));
				String answer3 = cursor.getString(cursor.getColumnIndex("answer_3"));
				String answer4 = cursor.getString(cursor.getColumnIndex("answer_4"));
				int correctAnswerIndex = cursor.getInt(cursor.getColumnIndex("correct_answer_index"));
				int userChoiceIndex = cursor.getInt(cursor.getColumnIndex("user_choice_index"));
  				
				// Rebuilds the question from the stored columns, including the correct and chosen
				// indices that hasRecord ignores.
				results.add(new TestQuestion
				(
				    sourceTextbook, 
					textbookLesson,
					word,
					answer1, 
					answer2, 
					answer3, 
					answer4,
					correctAnswerIndex,
					userChoiceIndex
				));
            }
		    while(cursor.moveToNext());
        }
		
		cursor.close();

        return results;
	}
	
	/**
	 * Counts stored failures for the textbook without building questions.
	 */
	public int countByTextbook(String textbook)
	{
		String tableColumns[] = 
		{
			"_id",
			"textbook",
			"lesson",
			"question",
			"answer_1",
			"answer_2",
			"answer_3",
			"answer_4",
			"correct_answer_index",
			"user_choice_index"
		};

		String whereClause = "textbook = ?";

		// the String array holds each value that we're comparing
		// it against '?'. This is needed to avoid SQL Injection attacks
		String[] whereArgs = { textbook };
		
		// query the failed_test table for any items that match the textbook. 
		Cursor cursor = database.query
		(
			"failed_test",          // the table to query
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
	 * Uses the same seven keys as hasRecord and deletes every row that matches them.
	 */
	public void removeRecord(TestQuestion record)
	{
		if (hasRecord(record))
		{
			String whereClause = "textbook = ? AND lesson = ? AND question = ? AND answer_1 = ? AND answer_2 = ? AND answer_3 = ? AND answer_4 = ?";
			
            String[] options = record.getOptions();
            
		    // the String array holds each value that we're comparing
		    // it against '?'. This is needed to avoid SQL Injection attacks
		    String[] whereArgs = 
			{ 
			    record.getTextbook(), 
				record.getLesson(), 
				record.getWord(),
				options[0],
			    options[1],
			    options[2],
			    options[3]
			};
		
		    database.delete("failed_test", whereClause, whereArgs);
		}
	}
	
    /**
     * Runs only when the helper creates the file. Column names must match those used in the
     * queries and in addRecord.
     */
    @Override
	public void onCreate(SQLiteDatabase database)
	{
		database.execSQL
		(
			"CREATE TABLE failed_test (_id INTEGER PRIMARY KEY," +
			"textbook TEXT," +
			"lesson TEXT," +
			"question TEXT," +
			"answer_1 TEXT," +
			"answer_2 INTEGER," +
			"answer_3 TEXT," +
			"answer_4 TEXT," +
			"correct_answer_index INTEGER," +
			"user_choice_index INTEGER )"
		);
	}
	
	/**
	 * Any version change, up or down, drops the table and loses all recorded failures.
	 */
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		onUpgrade(database, oldVersion, newVersion);
	}
	
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		database.execSQL("DROP TABLE IF EXISTS failed_test");
		this.onCreate(database);
	}
}
