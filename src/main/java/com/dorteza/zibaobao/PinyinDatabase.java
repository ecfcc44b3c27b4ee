/*
 * Converts between tone-numbered pinyin, tone-marked pinyin and characters using a prebuilt
 * pinyin.db copied from the app assets, with a copy-on-version-change scheme that has its own
 * version file and DATABASE_VERSION 5. The constructor copies the file when needed and opens the
 * read-write handle every lookup uses. toPinyinList turns a CharacterPinyin into one
 * WordDefinition per character, looks up each syllable's marked form through getPinyinByNumber,
 * and then applyToneSandhi rewrites tones in place. The remaining methods return the first or all
 * readings recorded for a character.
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

/**
 * Provide database access to get pinyin
 *
 */
public class PinyinDatabase extends SQLiteOpenHelper {
    private static String databaseDir = "/data/data/com.dorteza.zibaobao/databases/";
    private Activity activity = null;
    private SQLiteDatabase database = null;
    private static final String TABLE_NAME = "pinyin";
    private static final String DB_NAME = "pinyin.db";
    /**
     * Stored as a single character in pinyin.version; a stored value other than 5, or -1 for a
     * missing file, triggers a fresh copy.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Constructor
     *
     * @param activity
     */
    public PinyinDatabase(Activity activity) {
        super(activity, DB_NAME, null, DATABASE_VERSION);
        this.activity = activity;

        try {
            // The copy check must run before openDatabase; an IOException is printed, not
            // rethrown, and openDatabase is then not reached.
            prepareDatabase();
            openDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            // Read-only open used as an existence probe; failure lands in the SQLiteException
            // branch and leaves checkDB null.
            checkDB = SQLiteDatabase.openDatabase(databaseDir + DB_NAME, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // Database doesn't exist yet.
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null ? true : false;
    }

    private void copyDatabaseFromAssets() throws IOException {
        InputStream inputStream = activity.getAssets().open(DB_NAME);
        String outputFileName = databaseDir + DB_NAME;

        // Create parent directory if it does not exists
        File dir = new File(databaseDir);
        dir.mkdirs();

        // Delete file if file exists
        File file = new File(outputFileName);
        if (file.exists()) {
            file.delete();
        }

        // Copy file
        OutputStream outputStream = new FileOutputStream(outputFileName);

        // Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream; only the bytes read in each pass are written, so the
        // final short chunk is copied exactly.
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        outputStream.flush();
        outputStream.close();
        inputStream.close();

        // Write version file
        try {
            // Written only after the database bytes are in place; write(int) stores one character
            // whose code is 5, which readVersion reads back with read().
            FileWriter writer = new FileWriter(databaseDir + "pinyin.version");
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

        // If the database does not exist or has another version, copy it from the assets.
        if (!dbExist || dbVersion != DATABASE_VERSION) {
            copyDatabaseFromAssets();
        }
    }

    private int readVersion() {
        FileReader reader = null;
        int version = -1;
        try {
            reader = new FileReader(databaseDir + "pinyin.version");
            // Returns the stored character code, or -1 for an empty file; a missing file throws
            // and leaves version at -1.
            version = reader.read();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    private void openDatabase() {
        database = SQLiteDatabase.openDatabase(databaseDir + DB_NAME, null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Creates nothing because the schema and rows come from the asset copy made in the
     * constructor.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On a version mismatch seen by the helper, the pinyin table is dropped and onCreate
        // recreates nothing.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Close database
     */
    @Override
    public synchronized void close() {
        // Closes the handle from openDatabase, then the helper's own.
        if (database != null) {
            database.close();
        }

        super.close();
    }

    /**
     * Parse pinyin string and return a list of pinyin including tone sandhi for third tone
     *
     * @param word
     * @return list of pinyin and tone
     */
    public ArrayList<WordDefinition> toPinyinList(CharacterPinyin word) {
        ArrayList<WordDefinition> definitionList = new ArrayList<WordDefinition>();
        // The bound is CharacterPinyin.getLength(), the smallest of the character count and the
        // two apostrophe-split part counts, so every index exists in all three arrays. Example:
        // "你好" with "ni3'hao3" gives ni3 and hao3 before sandhi.
        for (int i = 0; i < word.getLength(); ++i) {
            String character = word.getCharacterAt(i);
            String pinyinNumber = word.getNumberPart(i);
            String pinyin = getPinyinByNumber(pinyinNumber);
            // Every entry starts with toneFixed false, so both sandhi rules may change it.
            definitionList.add(new WordDefinition(character, pinyin, pinyinNumber, false));
        }

        // Sandhi runs on the whole list because each rule compares a syllable with the one after
        // it.
        applyToneSandhi(definitionList);

        return definitionList;
    }

    /**
     * Apply tone sandhi to definition list
     *
     * @param definitionList
     */
    private void applyToneSandhi(ArrayList<WordDefinition> definitionList) {
        // Apply rule of third tone sandhi
        for (int i = 0; i < definitionList.size() - 1; ++i) {
            // Entries are visited left to right, each compared with the next entry's still
            // unchanged number, so 3-3-3 becomes 2-2-3: index 0 sees a 3 after it, and index 1
            // still sees the final 3. The last entry is never changed, and lists shorter than two
            // skip the loop.
            if (definitionList.get(i).isToneFixed() == false) {
                String pinyinNumber1 = definitionList.get(i).getPinyinNumber();
                String pinyinNumber2 = definitionList.get(i + 1).getPinyinNumber();
                if (pinyinNumber1.endsWith("3") && pinyinNumber2.endsWith("3")) {
                    // The tone digit is the last character and is replaced by 2, so "ni3" becomes
                    // "ni2"; this rule rewrites the pinyin number field.
                    definitionList.get(i).setPinyinNumber(pinyinNumber1.substring(0, pinyinNumber1.length() - 1) + "2");
                }
            }
        }

        // Apply rule of 不 tone sandhi
        for (int i = 0; i < definitionList.size() - 1; ++i) {
            if (definitionList.get(i).isToneFixed() == false) {
                // 不 followed by any fourth-tone syllable becomes bu2, and its marked form is
                // looked up from the table through getPinyinByNumber.
                if (definitionList.get(i).getText().equals("不")) {
                    String pinyinNumber2 = definitionList.get(i + 1).getPinyinNumber();
                    if (pinyinNumber2.endsWith("4")) {
                        definitionList.get(i).setPinyin(getPinyinByNumber("bu2"));
                        definitionList.get(i).setPinyinNumber("bu2");
                    }
                }
            }
        }
    }

    /**
     * Get pinyin by pinyin number
     *
     * @param pinyinNumber
     * @return pinyin
     */
    public String getPinyinByNumber(String pinyinNumber) {
        String result = null;

        // A null input returns null without querying.
        if (pinyinNumber == null) {
            return result;
        }

        String[] cols = { "_id", "character", "pinyin_index", "pinyin", "pinyin_number"};

        String[] selectionArgs = {pinyinNumber};
        Cursor cursor = database.query(TABLE_NAME, cols,
                "pinyin_number = ?", selectionArgs, null, null, null);

        cursor.moveToFirst(); // Place pointer at beginning
        // Only the first matching row is read.
        if (cursor.isAfterLast() == false) {
            result = cursor.getString(cursor.getColumnIndexOrThrow("pinyin"));
        }

        if (result == null) {
            // When no row matches, the trailing tone digit is dropped as a fallback, e.g. "ma5"
            // gives "ma"; this assumes the input has at least one character.
            result = pinyinNumber.substring(0, pinyinNumber.length() - 1);
        }
        cursor.close();

        return result;
    }

    /**
     * Get first pinyin of the character
     *
     * @param character
     * @return pinyin
     */
    public String getFirstPinyin(String character) {
        String pinyin = null;
        String[] cols = { "_id", "character", "pinyin_index", "pinyin", "pinyin_number"};

        String[] selectionArgs = {character};
        // pinyin_index 0 marks the first reading; null is returned when the character has no such
        // row.
        Cursor cursor = database.query(TABLE_NAME, cols,
                "character = ? AND pinyin_index = 0", selectionArgs, null, null, null);

        cursor.moveToFirst(); // Place pointer at beginning
        if (cursor.isAfterLast() == false) {
            pinyin = cursor.getString(cursor.getColumnIndexOrThrow("pinyin"));
        }

        cursor.close();

        return pinyin;
    }

    /**
     * Get first pinyin number
     *
     * @param character
     * @return first pinyin number
     */
    public String getFirstPinyinNumber(String character) {
        String pinyinNumber = null;
        String[] cols = { "_id", "character", "pinyin_index", "pinyin", "pinyin_number"};

        String[] selectionArgs = {character};
        Cursor cursor = database.query(TABLE_NAME, cols,
                "character = ? AND pinyin_index = 0", selectionArgs, null, null, null);

        cursor.moveToFirst(); // Place pointer at beginning
        if (cursor.isAfterLast() == false) {
            // Same lookup as getFirstPinyin, but it returns the tone-numbered form.
            pinyinNumber = cursor.getString(cursor.getColumnIndexOrThrow("pinyin_number"));
        }

        cursor.close();

        return pinyinNumber;
    }

    /**
     * Get pinyin translations of the character
     *
     * @param character
     * @return list of pinyin number
     */
    public ArrayList<String> getPinyinNumbers(String character) {
        ArrayList<String> list = new ArrayList<String>();
        String[] cols = { "_id", "character", "pinyin_index", "pinyin", "pinyin_number"};

        String[] selectionArgs = {character};
        // All readings in pinyin_index order; a character with no rows gives an empty list.
        Cursor cursor = database.query(TABLE_NAME, cols,
                "character = ?", selectionArgs, null, null, "pinyin_index ASC");

        cursor.moveToFirst(); // Place pointer at beginning
        while (cursor.isAfterLast() == false) {
            String pinyinNumber = cursor.getString(cursor.getColumnIndexOrThrow("pinyin_number"));
            list.add(pinyinNumber);
            cursor.moveToNext(); // Move to the next row
        }

        cursor.close();

        return list;
    }

}
