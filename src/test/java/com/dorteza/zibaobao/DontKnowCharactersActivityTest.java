/*
 * Tests the screen that goes over characters marked as not known. Entries are saved straight into
 * DontKnowCharacterDb, and the screen is opened either from the read screen or with the
 * all-lessons marker. The tests cover display, pinyin toggling, sound, the know and don't-know
 * buttons, swiping back, clearing, and the dialogs at the end of the list or for an empty list.
 * The asserted counts show that knowing a character removes its entry, and that clearing one
 * lesson leaves other lessons' entries.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DontKnowCharactersActivityTest extends AppTest {

    private DontKnowCharactersActivity start(String lesson) {
        // The textbook is always G1_1; lesson is a lesson id or the all-lessons marker.
        Intent intent = new Intent(app, DontKnowCharactersActivity.class)
                .putExtra("com.dorteza.zibaobao.TEXTBOOK", "G1_1")
                .putExtra("com.dorteza.zibaobao.LESSON", lesson);
        return Robolectric.buildActivity(DontKnowCharactersActivity.class, intent).setup().get();
    }

    private static void swipeBack(DontKnowCharactersActivity activity) {
        // A left-to-right drag of 400 pixels at a constant height, in three events 20 ms apart.
        // The screen treats it as going back one character.
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 600, 300, 0));
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private void save(String character, String lesson, String pinyinNumber) {
        // Each save opens and closes its own connection, so none stays open while the activity
        // reads.
        DontKnowCharacterDb store = new DontKnowCharacterDb(app);
        store.saveCharacter(new CharacterEntry(character, lesson, "G1_1", pinyinNumber));
        store.close();
    }

    @Test
    public void reviewsALessonsUnknownCharactersFromTheReadScreen() throws Exception {
        // Two unknown characters in lesson 02 and one in 03, so lesson 02 holds two and the
        // textbook three.
        save("我", "02", "wo3");
        save("好", "02", "hao3");
        save("山", "03", "shan1");
        Intent read = new Intent(app, ReadCharacterActivity.class)
                .putExtra("com.dorteza.zibaobao.TEXTBOOK", "G1_1").putExtra("com.dorteza.zibaobao.LESSON", "02");
        ReadCharacterActivity reader = Robolectric.buildActivity(ReadCharacterActivity.class, read).setup().get();
        // Before the textbook is bought, this call starts the purchase screen instead of the list.
        reader.showDontKnownCharacters(null);
        assertEquals(".PurchaseActivity", shadowOf(reader).getNextStartedActivity().getComponent().getShortClassName());
        PurchaseDatabase purchases = new PurchaseDatabase(reader);
        // Product id g1_1 unlocks textbook G1_1, so the same call then starts the list screen.
        purchases.markBought("g1_1");
        purchases.close();
        reader.showDontKnownCharacters(null);
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(".DontKnowCharactersActivity", next.getComponent().getShortClassName());

        Sounds.register();
        DontKnowCharactersActivity activity = Robolectric.buildActivity(DontKnowCharactersActivity.class, next).setup().get();
        // The title joins the screen's label with lesson 02's title.
        assertEquals("不认识的字 第二课 我的家", activity.getTitle().toString());
        assertEquals("我", text(activity, R.id.dontKnowCharacterCharacterDisplay));
        assertEquals("1/2", text(activity, R.id.textViewIndex));
        // Pinyin starts hidden, shown as a single space, until togglePiyinDisplay is called.
        assertEquals(" ", text(activity, R.id.textViewPinyin));
        activity.togglePiyinDisplay(null);
        assertEquals("wǒ", text(activity, R.id.textViewPinyin));
        activity.pronounce(null);
        assertEquals(Sounds.sound(app, "wo3"), Sounds.played.get(0));

        // Knowing 我 removes it from the store and moves on, leaving one entry in lesson 02.
        activity.know(null);
        assertEquals("好", text(activity, R.id.dontKnowCharacterCharacterDisplay));
        DontKnowCharacterDb store = new DontKnowCharacterDb(app);
        assertEquals(1, store.countByTextbookAndLesson("G1_1", "02"));

        // Marking the last character opens the end-of-list dialog.
        activity.dontKnow(null);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.last_character_title), shadowOf(last).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The end of the list counts a launch for the rating prompt.
        assertEquals(1, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

        // The first positive press confirms clearing, which removes only lesson 02's entries and
        // leaves lesson 03's one. The second press answers the dialog that follows, and then the
        // screen finishes.
        activity.clearList(null);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, store.countByTextbookAndLesson("G1_1", "02"));
        assertEquals(1, store.countByTextbook("G1_1"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        store.close();
    }

    @Test
    public void aCharacterKnownThenNotKnownAgainStillCountsForItsTextbook() {
        save("我", "02", "wo3");
        save("山", "03", "shan1");
        // With the all-lessons marker every lesson's entries of the textbook are shown, starting
        // with 我.
        DontKnowCharactersActivity activity = start("com.dorteza.zibaobao.ALL_LESSON");
        assertEquals("我", text(activity, R.id.dontKnowCharacterCharacterDisplay));
        activity.know(null);
        // Swiping back returns to 我 after it was marked known. Marking it not known again must
        // restore it, so the textbook counts two again and lesson 02 one.
        swipeBack(activity);
        assertEquals("我", text(activity, R.id.dontKnowCharacterCharacterDisplay));
        activity.dontKnow(null);

        DontKnowCharacterDb store = new DontKnowCharacterDb(app);
        assertEquals(2, store.countByTextbook("G1_1"));
        assertEquals(1, store.countByTextbookAndLesson("G1_1", "02"));
        store.close();
    }

    @Test
    public void anEmptyListSaysSoAndCloses() {
        // Lesson 01 has no entries, so the no-characters dialog appears at start and its positive
        // button finishes the screen.
        DontKnowCharactersActivity activity = start("01");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_dont_know_characters_msg), shadowOf(dialog).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
