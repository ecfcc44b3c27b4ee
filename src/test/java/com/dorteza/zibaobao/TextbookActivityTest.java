/*
 * Opens TextbookActivity for a textbook and checks its title, its lesson rows and where each
 * button leads. Only the first lesson is open until something is bought; lessons 02 and 03 and the
 * all-unknown list start PurchaseActivity. A bought grade pack opens every lesson of its
 * textbooks. The unknown-character button counts only this textbook's entries.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TextbookActivityTest extends AppTest {

    private TextbookActivity open(String textbook) {
        Intent intent = new Intent(app, TextbookActivity.class).putExtra("com.dorteza.zibaobao.TEXTBOOK", textbook);
        return Robolectric.buildActivity(TextbookActivity.class, intent).setup().get();
    }

    /**
     * Returns the short class name of the activity the click started; it throws
     * NullPointerException if the click started none.
     */
    private String started(TextbookActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getShortClassName();
    }

    @Test
    public void listsLessonsInOrderAndGatesAllButTheFirstThird() {
        TextbookActivity activity = open("G1_1");
        assertEquals("小学华文 一上", activity.getTitle().toString());
        assertEquals("第一课 大人和小人", ((TextView) activity.findViewById(R.id.textViewLesson01)).getText().toString());
        assertEquals("第三课 上山下山", ((TextView) activity.findViewById(R.id.textViewLesson03)).getText().toString());
        // G1_1 shows lessons 01 to 03, and the rows from 04 up, such as 04 and 15, are gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lesson03Layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lesson04Layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lesson15Layout).getVisibility());

        assertEquals(".ReadCharacterActivity", started(activity, R.id.buttonLesson01Read));
        assertEquals(".WriteCharacterActivity", started(activity, R.id.buttonLesson01Write));
        assertEquals(".PurchaseActivity", started(activity, R.id.buttonLesson02Read));
        assertEquals(".PurchaseActivity", started(activity, R.id.buttonLesson03Write));
        assertEquals(".PurchaseActivity", started(activity, R.id.allDontKnowCharacterButton));
    }

    @Test
    public void aBoughtTextbookOrGradePackOpensEveryLesson() {
        TextbookActivity activity = open("AG1_1");
        // The activity was created before the purchase, so the check happens at click time, not
        // when the screen is built.
        new PurchaseDatabase(activity).markBought("chinese_p1");
        assertEquals(".ReadCharacterActivity", started(activity, R.id.buttonLesson03Read));
        assertEquals(".DontKnowCharactersActivity", started(activity, R.id.allDontKnowCharacterButton));

        activity = open("G1_1");
        // A fresh G1_1 screen is also unlocked by the same grade pack.
        assertEquals(".ReadCharacterActivity", started(activity, R.id.buttonLesson02Read));
    }

    @Test
    public void countsTheTextbooksUnknownCharacters() {
        DontKnowCharacterDb store = new DontKnowCharacterDb(app);
        store.saveCharacter(new CharacterEntry("我", "02", "G1_1", "wo3"));
        store.saveCharacter(new CharacterEntry("山", "03", "G1_1", "shan1"));
        // Saved under AG1_1, so it is left out of G1_1's count of 2.
        store.saveCharacter(new CharacterEntry("日", "01", "AG1_1", "ri4"));
        store.close();
        Button button = open("G1_1").findViewById(R.id.allDontKnowCharacterButton);
        assertEquals("全部不认识的字(2)", button.getText().toString());
    }
}
