/*
 * Records which in-app purchase items are bought in a local SQLite table and answers whether a
 * textbook pack or group is unlocked. This file is created by SQLiteOpenHelper itself. The
 * constructor loads the purchase JSON map, makes sure the file exists, then opens its own
 * read-write handle, which every query uses. Ownership is decided by checking the exact item, then
 * the Chinese grade pack it maps to through chineseGroupMap, then the all-grades set. markBought
 * adds the rows these checks read.
 */
package com.dorteza.zibaobao;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide database access to get purchase information
 */
public class PurchaseDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "purchase.db";
    private static final String TABLE_NAME = "purchase";
    private static String databaseDir = "/data/data/com.dorteza.zibaobao/databases/";
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase database = null;
    /**
     * Keyed by group; each value must hold a "purchase" string naming the item that unlocks that
     * group, as isGroupPurchased reads it.
     */
    private HashMap<String, JSONObject> purchaseJsonMap = null;
    private HashMap<String, String> chineseGroupMap = new HashMap<>();

    public PurchaseDatabase(Activity activity) {
        super(activity, DB_NAME, null, DATABASE_VERSION);

        /* Read purchase JSON map */
        purchaseJsonMap = DataLoader.loadPurchaseJsonMap(activity);

        // ensureDatabase must run before openDatabase, because SQLiteDatabase.openDatabase with
        // only OPEN_READWRITE does not create a missing file.
        ensureDatabase();
        openDatabase();

        populateGroupMap();
    }

    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(databaseDir + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ignore) {
            //Database doesn't exist yet
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return (checkDB != null);
    }

    private void ensureDatabase() {
        // getReadableDatabase makes the helper create the file and run onCreate, which builds the
        // purchase table; that helper handle is closed by super.close().
        if (databaseExists()==false) {
            /* Just open a database here;
            ** this will automatically call onCreate and onUpgrade.
            */
            getReadableDatabase();
        }
    }

    /**
     * Every g<n>_<m> and ag<n>_<m> key, with n from 1 to 6 and m 1 or 2, maps to chinese_p<n>;
     * e.g. ag4_2 is covered by chinese_p4.
     */
    private void populateGroupMap() {
        chineseGroupMap.put("g1_1", "chinese_p1");
        chineseGroupMap.put("g1_2", "chinese_p1");
        chineseGroupMap.put("g2_1", "chinese_p2");
        chineseGroupMap.put("g2_2", "chinese_p2");
        chineseGroupMap.put("g3_1", "chinese_p3");
        chineseGroupMap.put("g3_2", "chinese_p3");
        chineseGroupMap.put("g4_1", "chinese_p4");
        chineseGroupMap.put("g4_2", "chinese_p4");
        chineseGroupMap.put("g5_1", "chinese_p5");
        chineseGroupMap.put("g5_2", "chinese_p5");
        chineseGroupMap.put("g6_1", "chinese_p6");
        chineseGroupMap.put("g6_2", "chinese_p6");

        chineseGroupMap.put("ag1_1", "chinese_p1");
        chineseGroupMap.put("ag1_2", "chinese_p1");
        chineseGroupMap.put("ag2_1", "chinese_p2");
        chineseGroupMap.put("ag2_2", "chinese_p2");
        chineseGroupMap.put("ag3_1", "chinese_p3");
        chineseGroupMap.put("ag3_2", "chinese_p3");
        chineseGroupMap.put("ag4_1", "chinese_p4");
        chineseGroupMap.put("ag4_2", "chinese_p4");
        chineseGroupMap.put("ag5_1", "chinese_p5");
        chineseGroupMap.put("ag5_2", "chinese_p5");
        chineseGroupMap.put("ag6_1", "chinese_p6");
        chineseGroupMap.put("ag6_2", "chinese_p6");
    }

    private boolean isItemBought(String item) {
        String[] cols = {"_id", "item", "bought"};
        String[] selectionArgs = {item};
        Cursor cursor = database.query(TABLE_NAME, cols, "item = ?", selectionArgs, null, null, null);

        boolean result = false;
        // Only the first row for the item is read; moveToFirst returns false when there is no row,
        // leaving the result false.
        if (cursor.moveToFirst()) {
            String bought = cursor.getString(cursor.getColumnIndex("bought"));
            // Comparing from the literal side also treats a null bought value as not bought.
            result = "true".equals(bought);
        }
        cursor.close();

        return result;
    }

    /**
     * item has no unique constraint, so the same item can appear in several rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create table
        db.execSQL("CREATE TABLE " + TABLE_NAME + " "
                + "(_id INTEGER PRIMARY KEY,"
                + "item TEXT,"
                + "bought TEXT "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On a version change the table is dropped, taking the recorded purchases with it, and
        // recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    private void openDatabase() {
        database = SQLiteDatabase.openDatabase(databaseDir + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Close database
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Check word/phrase pack is purchased or not
     *
     * @param textbookPack
     * @return purchased or not
     */
    public boolean isPurchased(String textbookPack) {
        // Check exact match
        if (isItemBought(textbookPack)) {
            return true;
        }

        // Check for Chinese group textbook
        String purchaseItem = chineseGroupMap.get(textbookPack);
        // Example: for g3_2 the checks are g3_2 itself, then chinese_p3, then chinese_p1_to_p6; a
        // key absent from the map skips the middle check.
        if (purchaseItem != null) {
            String groupItem = purchaseItem;
            if (isItemBought(groupItem)) {
                return true;
            }
        }

        // Finally check the all Chinese set
        if (isItemBought("chinese_p1_to_p6")) {
            return true;
        }

        return false;
    }

    /**
     * Check group is purchased or not
     *
     * @param group
     * @return purchased or not
     */
    public boolean isGroupPurchased(String group) {
        // Check the all Chinese set
        if (isItemBought("chinese_p1_to_p6")) {
            return true;
        }

        // Check purchase of the group
        try {
            // The group's JSON entry names its purchase item; a missing "purchase" key throws
            // JSONException, which yields false.
            JSONObject groupJson = purchaseJsonMap.get(group);
            String purchaseItem = groupJson.getString("purchase");

            // First check for Chinese group set
            String groupPack = chineseGroupMap.get(purchaseItem);
            // The grade pack the item belongs to is checked before the item itself.
            if (isItemBought(groupPack)) {
                return true;
            }

            // Second check for the text pack
            if (isItemBought(purchaseItem)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Mark the specified product as bought
     *
     * @param product - the product to mark as bought
     */
    public void markBought(String product) {
        ContentValues purchaseValue = new ContentValues();
        purchaseValue.put("item", product);
        purchaseValue.put("bought", "true");

        // Each call inserts a new row, even for an item already recorded; since the value is
        // always "true", isItemBought still reports it as bought.
        database.insert(TABLE_NAME, null, purchaseValue);
    }
}
