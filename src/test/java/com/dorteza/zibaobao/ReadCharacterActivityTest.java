/*
 * Drives ReadCharacterActivity through Robolectric for textbook G1_1. Each test launches it with a
 * textbook and lesson extra, then reads the shown character, pinyin, one-based index and word list
 * straight from the views. The main test moves through the lesson with buttons, a swipe and the
 * know/don't-know actions, and checks the sounds that are asked for. It then recreates the
 * activity and checks the last-character dialog and the display toggles. The other tests cover the
 * tone change of 不 and the purchase gate in all-lessons mode.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadCharacterActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so the views already hold the
     * first character when the caller reads them.
     */
    private ActivityController<ReadCharacterActivity> start(String textbook, String lesson) {
        Intent intent = new Intent(app, ReadCharacterActivity.class)
                .putExtra("com.dorteza.zibaobao.TEXTBOOK", textbook)
                .putExtra("com.dorteza.zibaobao.LESSON", lesson);
        return Robolectric.buildActivity(ReadCharacterActivity.class, intent).setup();
    }

    /** Each word of the list as "word pinyin pinyin". */
    private static List<String> words(ReadCharacterActivity activity) {
        // Each child of wordListView is one word, and each of its children is a column with the
        // pinyin TextView at index 0 and the character at index 1. Columns (dà, 大) and (rén, 人)
        // give "大人" plus " dà rén", so the entry is "大人 dà rén".
        ViewGroup list = activity.findViewById(R.id.wordListView);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup word = (ViewGroup) list.getChildAt(i);
            String characters = "";
            String pinyin = "";
            for (int j = 0; j < word.getChildCount(); j++) {
                ViewGroup column = (ViewGroup) word.getChildAt(j);
                pinyin += " " + ((TextView) column.getChildAt(0)).getText();
                characters += ((TextView) column.getChildAt(1)).getText();
            }
            words.add(characters + pinyin);
        }
        return words;
    }

    @Test
    public void studiesALessonsCharactersWordsAndSounds() throws Exception {
        // Called before the activity is built so that every sound it prepares is recorded and the
        // list starts empty.
        Sounds.register();
        ActivityController<ReadCharacterActivity> controller = start("G1_1", "01");
        ReadCharacterActivity activity = controller.get();
        assertEquals("第一课 大人和小人识读字", activity.getTitle().toString());
        assertEquals("人", text(activity, R.id.readCharacterCharacterDisplay));
        assertEquals("rén", text(activity, R.id.textViewPinyin));
        // Lesson 01 holds five characters, and the index starts at 1.
        assertEquals("1/5", text(activity, R.id.textViewIndex));
        assertEquals("[大人 dà rén, 人口 rén kǒu, 好人 hǎo rén]", words(activity).toString());

        // 人 is rén, so its sound is the asset for ren2, and it must be the first source the shadow
        // player was given.
        activity.pronounce(null);
        assertEquals(Sounds.sound(app, "ren2"), Sounds.played.get(0));

        activity.showNextCharacter(null);
        assertEquals("大", text(activity, R.id.readCharacterCharacterDisplay));
        activity.showPreviousCharacter(null);
        assertEquals("人", text(activity, R.id.readCharacterCharacterDisplay));

        // A right-to-left swipe goes to the next character.
        long now = SystemClock.uptimeMillis();
        // Down at x 600, move to 400, up at 200 on one row is a 400 px leftward drag in 40 ms,
        // which moves the index from 1 to 2.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 400, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals("2/5", text(activity, R.id.textViewIndex));

        // The current character 大 is counted as unknown, the button shows the count of 1, and the
        // activity moves on to 小.
        activity.dontKnow(null);
        assertEquals("不认识的字(1)", text(activity, R.id.lessonDontKnowCharacterButton));
        assertEquals("小", text(activity, R.id.readCharacterCharacterDisplay));
        // know() also moves on, from 小 to 口, so the following step reaches 你 at index 5.
        activity.know(null);
        activity.showNextCharacter(null);
        // 你好: both third tones, so 你 is said in the second tone (its sound falls back to tone 1).
        assertEquals("你", text(activity, R.id.readCharacterCharacterDisplay));
        assertEquals("[你好 nǐ hǎo, 你们 nǐ men]", words(activity).toString());
        // Emptied so that the sound from the click below is the entry at index 0.
        Sounds.played.clear();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.wordListView)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Sounds.sound(app, "ni1"), Sounds.played.get(0));

        // The rebuilt instance must return to 5/5 and keep the unknown count, so both survive the
        // destroy-and-create cycle.
        controller.recreate();
        activity = controller.get();
        assertEquals("5/5", text(activity, R.id.textViewIndex));
        assertEquals("不认识的字(1)", text(activity, R.id.lessonDontKnowCharacterButton));

        // Stepping past the fifth character opens the last-character dialog and disables the next
        // button instead of wrapping around.
        activity.showNextCharacter(null);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.last_character_title), shadowOf(last).getTitle().toString());
        assertTrue(!activity.findViewById(R.id.readCharacterNextButton).isEnabled());
        // If the positive button had opened another dialog, the latest dialog would no longer be
        // this one.
        last.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Nothing is bought, so no rating prompt follows.
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());

        ((CheckBox) findByText(activity, R.string.pin_yin)).performClick();
        // Turning pinyin off leaves a single space in the view, not an empty string.
        assertEquals(" ", text(activity, R.id.textViewPinyin));
        ((CheckBox) findByText(activity, R.string.ci_yu)).performClick();
        // The word list is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wordListView).getVisibility());
        ((Switch) activity.findViewById(R.id.orderSwitch)).performClick();
        // Flipping the order switch starts the lesson again at the first position.
        assertEquals("1/5", text(activity, R.id.textViewIndex));
    }

    /**
     * Searches the whole decor view for views whose text equals the string resource and returns
     * the first one; it throws IndexOutOfBoundsException when none matches.
     */
    private static View findByText(ReadCharacterActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void showsToneSandhiOfBuBeforeAFourthTone() {
        ReadCharacterActivity activity = start("G1_1", "02").get();
        // Three steps from the first position reach the fourth character of lesson 02.
        for (int i = 0; i < 3; i++) {
            activity.showNextCharacter(null);
        }
        assertEquals("不", text(activity, R.id.readCharacterCharacterDisplay));
        // 不 becomes bú before the fourth tones shì and dà, but stays bù before the third tone hǎo.
        assertEquals("[不是 bú shì, 不好 bù hǎo, 不大 bú dà]", words(activity).toString());
    }

    @Test
    public void allLessonsModeOpensPurchaseAfterTheFreeThird() {
        // The ALL_LESSON value as the lesson puts the characters of every lesson into one list, 15
        // of them here.
        ReadCharacterActivity activity = start("G1_1", "com.dorteza.zibaobao.ALL_LESSON").get();
        assertEquals("1/15", text(activity, R.id.textViewIndex));
        for (int i = 0; i < 5; i++) {
            activity.showNextCharacter(null);
        }
        assertEquals("6/15", text(activity, R.id.textViewIndex));
        // Up to the sixth position nothing else is started; the next step starts PurchaseActivity
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.showNextCharacter(null);
        assertEquals(".PurchaseActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
    }
}
