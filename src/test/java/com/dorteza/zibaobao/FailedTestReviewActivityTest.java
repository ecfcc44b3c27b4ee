/*
 * Seeds two failed questions in FailedTestDb and marks the series bought. It then opens the
 * failed-question screen through the textbook test screen's button. The test steps through the
 * questions, checking which answer is marked right and which chosen, the words under each answer,
 * and that the next button is disabled on the last question. It then reopens the same intent with
 * a lesson extra.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FailedTestReviewActivityTest extends AppTest {

    private static int background(FailedTestReviewActivity activity, int id) {
        // Gives the resource id the background was inflated from, so marks are compared by
        // drawable resource.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void stepsThroughFailedQuestionsWithRightAndChosenMarks() {
        FailedTestDb failed = new FailedTestDb(app);
        // By the assertions below, the eighth argument is the zero-based index of the right answer
        // and the ninth that of the chosen one. Here 大 is right and 太 was chosen; empty answers
        // are hidden.
        failed.addRecord(new TestQuestion("G1_1", "01", "大人", "太", "大", "", "", 1, 0));
        failed.addRecord(new TestQuestion("G1_1", "03", "山水", "水", "永", "", "", 0, 1));
        failed.close();
        Intent intent = new Intent(app, TestTextbookActivity.class).putExtra("com.dorteza.zibaobao.TEXTBOOK", "G1_1");
        TestTextbookActivity textbook = Robolectric.buildActivity(TestTextbookActivity.class, intent).setup().get();
        PurchaseDatabase purchases = new PurchaseDatabase(textbook);
        // The series product chinese_p1 is enough to open the failed questions of G1_1.
        purchases.markBought("chinese_p1");
        purchases.close();
        textbook.findViewById(R.id.allFailedTestsButton).performClick();
        Intent review = shadowOf(textbook).getNextStartedActivity();
        assertEquals(".FailedTestReviewActivity", review.getComponent().getShortClassName());

        FailedTestReviewActivity activity = Robolectric.buildActivity(FailedTestReviewActivity.class, review).setup().get();
        // The title joins the textbook title with the screen label.
        assertEquals("小学华文 一上复习做错的练习", activity.getTitle().toString());
        assertEquals("1/2", text(activity, R.id.questionIndexLabel));
        assertEquals(R.drawable.answer_wrong, background(activity, R.id.answer1));
        assertEquals(R.drawable.answer_correct, background(activity, R.id.answer2));
        assertEquals("太阳 tài yáng", text(activity, R.id.answer1Words));
        // Each answer's words are listed one per line, as word then pinyin.
        assertEquals("大人 dà rén\n大小 dà xiǎo\n大山 dà shān", text(activity, R.id.answer2Words));
        assertEquals(View.GONE, activity.findViewById(R.id.answer3).getVisibility());

        activity.findViewById(R.id.nextQuestionButton).performClick();
        assertEquals("2/2", text(activity, R.id.questionIndexLabel));
        assertEquals(R.drawable.answer_correct, background(activity, R.id.answer1));
        assertEquals(R.drawable.answer_wrong, background(activity, R.id.answer2));
        // On the last question the next button is disabled.
        assertTrue(!activity.findViewById(R.id.nextQuestionButton).isEnabled());

        // Opened for one lesson, only that lesson's failed questions are listed
        review.putExtra("com.dorteza.zibaobao.LESSON", "03");
        activity = Robolectric.buildActivity(FailedTestReviewActivity.class, review).setup().get();
        assertEquals("1/1", text(activity, R.id.questionIndexLabel));
        // The only lesson 03 question has 水 as answer 1.
        assertEquals("水", text(activity, R.id.answer1));
    }
}
