/*
 * Checks the SQLite stores directly, without any screen. It covers purchase lookups by item, grade
 * pack and full set, the failed-question store that keeps one record per question, and the
 * unknown-character store that keeps one entry per character. It also checks that an asset
 * database is copied again only when its version file changes. Each store is closed at the end of
 * its test.
 */
package com.dorteza.zibaobao;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileWriter;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StoresTest extends AppTest {
    /**
     * The folder where the app's database files live under Robolectric; the last test opens files
     * in it directly.
     */
    private static final String DATABASES = "/data/data/com.dorteza.zibaobao/databases/";
    private Activity activity;

    @Before
    public void createActivity() {
        // Built but never set up, so it serves only as a Context for the store constructors.
        activity = Robolectric.buildActivity(TextbookActivity.class).get();
    }

    @Test
    public void purchasesUnlockByItemGradePackOrFullSet() {
        PurchaseDatabase purchases = new PurchaseDatabase(activity);
        assertFalse(purchases.isPurchased("g1_1"));
        assertFalse(purchases.isGroupPurchased("G1_1"));

        // One bought item unlocks its own id and its textbook group; the group check takes the
        // upper-case textbook name.
        purchases.markBought("g1_1");
        assertTrue(purchases.isPurchased("g1_1"));
        assertTrue(purchases.isGroupPurchased("G1_1"));
        assertFalse(purchases.isGroupPurchased("AG1_1"));
        assertFalse(purchases.isPurchased("g1_2"));

        // chinese_p1 unlocks every grade-one item, such as ag1_2 and group AG1_1, but not grade
        // two.
        purchases.markBought("chinese_p1");
        assertTrue(purchases.isPurchased("ag1_2"));
        assertTrue(purchases.isGroupPurchased("AG1_1"));
        assertFalse(purchases.isPurchased("g2_1"));

        purchases.markBought("chinese_p1_to_p6");
        assertTrue(purchases.isPurchased("ag6_2"));
        purchases.close();
    }

    @Test
    public void failingAgainReplacesTheRecordAndPassingRemovesIt() {
        FailedTestDb failed = new FailedTestDb(app);
        // The same question, added twice with different selected indexes, leaves one record
        // holding the later index, 2; the AG1_1 record is not counted under G1_1.
        failed.addRecord(new TestQuestion("G1_1", "01", "大人", "太", "大", "", "", 1, 0));
        failed.addRecord(new TestQuestion("G1_1", "01", "大人", "太", "大", "", "", 1, 2));
        failed.addRecord(new TestQuestion("AG1_1", "01", "日月", "日", "白", "", "", 0, 1));
        ArrayList<TestQuestion> stored = failed.getFailedByTextbook("G1_1");
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getSelectedIndex());
        assertEquals("大", stored.get(0).getCorrectAnswer());

        // The record is removed even though this question carries selected index 1, so the match
        // does not use the selected index.
        failed.removeRecord(new TestQuestion("G1_1", "01", "大人", "太", "大", "", "", 1, 1));
        assertEquals(0, failed.countByTextbook("G1_1"));
        assertEquals(1, failed.countByTextbook("AG1_1"));
        failed.close();
    }

    @Test
    public void anUnknownCharacterIsStoredOnceAndKnowingItRemovesIt() {
        DontKnowCharacterDb store = new DontKnowCharacterDb(app);
        store.saveCharacter(new CharacterEntry("长", "03", "G1_1", "zhang3"));
        // 长 is already stored under G1_1, so this second save for AG1_1 adds nothing and keeps
        // zhang3.
        store.saveCharacter(new CharacterEntry("长", "03", "AG1_1", "chang2"));
        assertEquals(1, store.countByTextbook("G1_1"));
        assertEquals(0, store.countByTextbook("AG1_1"));
        CharacterEntry entry = store.getCharactersByTextbookAndLesson("G1_1", "03").get(0);
        assertEquals("G1_1", entry.getTextbook());
        assertEquals("zhang3", entry.getPinyinNumber());
        assertEquals("G1_1", store.getCharactersByTextbook("G1_1").get(0).getTextbook());

        // Removal is by character alone, whatever the textbook.
        store.removeCharacter("长");
        assertEquals(0, store.countByTextbook("G1_1"));
        store.close();
    }

    @Test
    public void anAssetDatabaseIsCopiedAgainOnlyWhenItsVersionFileDiffers() throws Exception {
        // Creating the store copies word.db from the assets, so the row can then be deleted from
        // the copy directly.
        new WordDatabase(activity).close();
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(DATABASES + "word.db", null, SQLiteDatabase.OPEN_READWRITE);
        copy.delete("word", "word = ?", new String[]{"大人"});
        copy.close();

        // The version is unchanged, so the edited copy is kept and 大人 stays missing.
        WordDatabase words = new WordDatabase(activity);
        assertNull(words.findWord("大人"));
        words.close();

        FileWriter version = new FileWriter(DATABASES + "word.version");
        // FileWriter.write(int) writes one character, replacing the file; the test relies on this
        // content not matching the version the store expects, so the next open copies the asset
        // again and 大人 returns.
        version.write(7);
        version.close();
        words = new WordDatabase(activity);
        assertNotNull(words.findWord("大人"));
        words.close();
    }
}
