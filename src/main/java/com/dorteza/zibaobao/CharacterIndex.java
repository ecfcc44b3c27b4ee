/*
 * Looks up Chinese characters by pinyin in a prebuilt SQLite file that is copied from the app
 * assets into the databases directory. The constructor runs the copy check first and then opens a
 * read-write handle, kept in the database field, that every query method uses. A side file stores
 * the asset version as a single character. When the database cannot be opened, or that stored
 * version differs from DATABASE_VERSION, the asset is copied again. Query rows are turned into
 * CharacterPinyin objects for callers.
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

public class CharacterIndex extends SQLiteOpenHelper {
    /**
     * Both the database file and the version side file are built from this directory plus a fixed
     * name.
     */
    private static String databaseDir = "/data/data/com.dorteza.zibaobao/databases/";
    private Activity activity = null;
    private SQLiteDatabase database = null;
    private static final String TABLE_NAME = "pinyin_character";
    private static final String DB_NAME = "pinyin_character.db";
    /**
     * Compared with the value stored in the version file; raising it makes the next construction
     * replace the existing file with the asset copy.
     */
    private static final int DATABASE_VERSION = 3;

    public CharacterIndex(Activity activity) {
            super(activity, DB_NAME, null, DATABASE_VERSION);
            this.activity = activity;

            try {
                    // prepareDatabase must finish before openDatabase so that the file opened is
                    // the current asset copy. An IOException from the copy is printed and not
                    // rethrown, so construction still returns, and openDatabase is then not
                    // reached.
                    prepareDatabase();
                    openDatabase();
            } catch (IOException e) {
                    e.printStackTrace();
            }
    }

    private boolean databaseExists() {
            SQLiteDatabase checkDB = null;
            try {
                    // Opening read-only serves as an existence and readability probe; a missing or
                    // unreadable file surfaces as SQLiteException and leaves checkDB null.
                    checkDB = SQLiteDatabase.openDatabase(databaseDir + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                    //Database doesn't exist yet
            } catch (Exception e) {
                    e.printStackTrace();
            }
            // The probe handle is closed at once so it does not stay open beside the handle opened
            // later by openDatabase.
            if (checkDB != null) {
                    checkDB.close();
            }
            return checkDB != null ? true : false;
    }

    private void copyDatabaseFromAssets() throws IOException {
            InputStream inputStream = activity.getAssets().open(DB_NAME);
            String outputFileName = databaseDir + DB_NAME;
            File dir = new File(databaseDir);
            // Creates the databases directory on a fresh install; mkdirs just returns false if it
            // already exists.
            dir.mkdirs();

            File file = new File(outputFileName);
            if (file.exists()) {
                    file.delete();
            }
            OutputStream outputStream = new FileOutputStream(outputFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop, and each pass writes only the
            // bytes actually read, so the last partial 1024-byte chunk is copied exactly.
            while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // The version file is written only after the database bytes are copied, so a copy that
            // throws leaves the old stamp and the next launch copies again. If writing the stamp
            // fails, readVersion later returns -1, which also forces a fresh copy.
            try {
                    FileWriter writer = new FileWriter(databaseDir + "pinyin_character.version");
                    // Writer.write(int) writes one character whose code is the version, so 3 is
                    // stored as the single character with code 3, which readVersion gets back from
                    // read().
                    writer.write(DATABASE_VERSION);
                    writer.flush();
                    writer.close();
            } catch (IOException e) {
                    e.printStackTrace();
            }
    }

    private void prepareDatabase() throws IOException {
            boolean dbExist = databaseExists();
            int dbVersion = readVersion();
            // Example: a file stamped 2 gives dbVersion 2, which is not 3, so the asset is copied
            // over it; a missing version file gives -1 and likewise forces a copy.
            if (!dbExist || dbVersion != DATABASE_VERSION) {
                    copyDatabaseFromAssets();
            }
    }

    private int readVersion() {
            FileReader reader = null;
            // Stays -1 when the file is missing or unreadable, since the exception is caught, and
            // also when the file is empty, since read() returns -1 at end of stream; -1 never
            // matches DATABASE_VERSION.
            int version = -1;
            try {
                    reader = new FileReader(databaseDir + "pinyin_character.version");
                    version = reader.read();
                    reader.close();
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return version;
    }

    private void openDatabase() {
            // This handle is separate from the one SQLiteOpenHelper manages and stays open until
            // close().
            database = SQLiteDatabase.openDatabase(databaseDir + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * No tables are created here; the schema and rows come from the asset file copied in the
     * constructor.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * If the helper is opened at a different version, the pinyin_character table is dropped and
     * onCreate recreates nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public synchronized void close() {
            // Closes the handle from openDatabase before letting the helper close its own.
            if (database != null) {
                    database.close();
            }
            super.close();
    }

    public ArrayList<CharacterPinyin> findCharactersByPinyinNoTone(
                    String pinyinNoTone) {
            ArrayList<CharacterPinyin> list = new ArrayList<CharacterPinyin>();
            String[] cols = { "character", "pinyin_no_tone", "pinyin",
                            "pinyin_number", "selected" };

            String[] selectionArgs = { pinyinNoTone };
            // The distinct flag collapses rows whose five selected columns are all identical. Rows
            // with a higher selected value come first, and ties are ordered by the tone-numbered
            // pinyin.
            Cursor cursor = database.query(true, TABLE_NAME, cols, "pinyin_no_tone = ?",
                            selectionArgs, null, null, "selected DESC, pinyin_number ASC", null);

            // On an empty cursor moveToFirst leaves isAfterLast true, so a pinyin with no rows
            // yields an empty list.
            cursor.moveToFirst(); // Place pointer at beginning
            while (cursor.isAfterLast() == false) {
                    String character = cursor.getString(cursor
                                    .getColumnIndexOrThrow("character"));
                    String pinyin = cursor.getString(cursor
                                    .getColumnIndexOrThrow("pinyin"));
                    String pinyinNumber = cursor.getString(cursor
                                    .getColumnIndexOrThrow("pinyin_number"));
                    list.add(new CharacterPinyin(character, pinyin, pinyinNumber));
                    cursor.moveToNext(); // Move to the next row
            }
            cursor.close();
            return list;
    }

    public ArrayList<CharacterPinyin> findCharactersByTextbookAndPinyin(
                    String textbook, String pinyinNumber) {
            ArrayList<CharacterPinyin> list = new ArrayList<CharacterPinyin>();
            String[] cols = { "character", "pinyin_no_tone", "pinyin",
                            "pinyin_number", "selected" };

            String[] selectionArgs = { textbook, pinyinNumber };
            Cursor cursor = database.query(TABLE_NAME, cols,
                            "textbook_type = ? AND pinyin_number = ?", selectionArgs, null,
                            null, "character_index ASC");

            cursor.moveToFirst(); // Place pointer at beginning
            while (cursor.isAfterLast() == false) {
                    String character = cursor.getString(cursor
                                    .getColumnIndexOrThrow("character"));
                    String pinyin = cursor.getString(cursor
                                    .getColumnIndexOrThrow("pinyin"));
                    // The pinyinNumber argument is passed instead of reading the column, since the
                    // selection makes every returned row hold that same value.
                    list.add(new CharacterPinyin(character, pinyin, pinyinNumber));
                    cursor.moveToNext(); // Move to the next row
            }
            cursor.close();
            return list;
    }

    public boolean hasCharacter(String character) {
            String[] cols = { "_id", "character", "pinyin_no_tone", "pinyin",
                            "pinyin_number", "selected" };

            String[] selectionArgs = { character };
            Cursor cursor = database.query(TABLE_NAME, cols, "character = ?",
                            selectionArgs, null, null, null);

            cursor.moveToFirst(); // Place pointer at beginning
            // True when at least one row has exactly this character.
            boolean foundData = !cursor.isAfterLast();
            cursor.close();
            return foundData;
    }

}
