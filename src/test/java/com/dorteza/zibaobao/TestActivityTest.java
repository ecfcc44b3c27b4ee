/*
 * Tests the practice screens for G1_1. TestTextbookActivity lists lesson tests and counts of
 * failed questions, and starts TestActivity with the chosen lesson or the retake flag.
 * TestActivity asks multiple-choice questions, marks them, stores the wrong ones in FailedTestDb,
 * and shows answers once the textbook is bought. It also builds each question from an answer and
 * look-alike distractors that form no known word. Async tasks run inline so that every click is
 * finished before the checks.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestActivityTest extends AppTest {
    /**
     * The four option views, scanned in this order by answer().
     */
    private static final int[] ANSWERS = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};
    /** The characters lesson 01 of G1_1 tests; no distractor is one of them. */
    private static final List<String> LESSON = Arrays.asList("人", "大", "小", "口", "你");

    @Before
    public void runTasksInLine() {
        // Every AsyncTask runs on the calling thread, so its result exists as soon as execute
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private TestTextbookActivity textbook() {
        Intent intent = new Intent(app, TestTextbookActivity.class).putExtra("com.dorteza.zibaobao.TEXTBOOK", "G1_1");
        return Robolectric.buildActivity(TestTextbookActivity.class, intent).setup().get();
    }

    private static ActivityController<TestActivity> start(Intent intent) {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        // Called after setup so that the first question is shown before the test reads it.
        idle();
        return controller;
    }

    /**
     * Takes a root view rather than an activity; callers pass the decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks the right option, or a wrong one, of the question shown, and goes on. */
    private static void answer(TestActivity activity, boolean right) {
        // The first visible option whose membership in LESSON equals right is clicked. Since
        // distractors are never lesson characters, a lesson character is the correct answer. If
        // none matches, nothing is picked but next is still pressed.
        for (int id : ANSWERS) {
            TextView option = activity.findViewById(id);
            if (option.getVisibility() == View.VISIBLE && LESSON.contains(option.getText().toString()) == right) {
                option.performClick();
                break;
            }
        }
        activity.findViewById(R.id.nextQuestionButton).performClick();
        idle();
    }

    @Test
    public void testTextbookListsLessonTestsAndFailedCounts() {
        // One stored failure makes both failed-question buttons show (1).
        FailedTestDb failed = new FailedTestDb(app);
        failed.addRecord(new TestQuestion("G1_1", "01", "大人", "太", "大", "", "", 1, 0));
        failed.close();
        TestTextbookActivity activity = textbook();
        Button lesson = activity.findViewById(R.id.buttonLesson03Test);
        assertEquals("第三课 上山下山", lesson.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.lesson04Layout).getVisibility());
        assertEquals("复习做错的练习(1)", text(activity.getWindow().getDecorView(), R.id.allFailedTestsButton));
        assertEquals("重做做错的练习(1)", text(activity.getWindow().getDecorView(), R.id.retakeAllFailedTestsButton));

        lesson.performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(".TestActivity", test.getComponent().getShortClassName());
        assertEquals("03", test.getStringExtra("com.dorteza.zibaobao.LESSON"));
        // Reviewing failed questions needs a purchase, while retaking them starts TestActivity
        // with the retake flag.
        activity.findViewById(R.id.allFailedTestsButton).performClick();
        assertEquals(".PurchaseActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        activity.findViewById(R.id.retakeAllFailedTestsButton).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("com.dorteza.zibaobao.RETAKE_ALL_FAILED_TESTS", false));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void takesMarksReviewsAndRetakesALessonTest() {
        TestTextbookActivity textbook = textbook();
        textbook.findViewById(R.id.buttonLesson01Test).performClick();
        TestActivity activity = start(shadowOf(textbook).getNextStartedActivity()).get();
        assertEquals("练习 第一课 大人和小人", activity.getTitle().toString());
        assertEquals("1/5", text(activity.getWindow().getDecorView(), R.id.questionIndexLabel));
        ViewGroup character = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.questionPanel)).getChildAt(0);
        assertEquals(activity.getResources().getDimension(R.dimen.question_pinyin_size),
                ((TextView) character.getChildAt(0)).getTextSize(), 0.01);
        answer(activity, true);
        assertEquals("2/5", text(activity.getWindow().getDecorView(), R.id.questionIndexLabel));
        // Going back one question and forward again does not add an answer; the four wrong answers
        // below finish the five.
        activity.findViewById(R.id.previousQuestionButton).performClick();
        assertEquals("1/5", text(activity.getWindow().getDecorView(), R.id.questionIndexLabel));
        activity.findViewById(R.id.nextQuestionButton).performClick();
        for (int i = 0; i < 4; i++) {
            answer(activity, false);
        }

        // Marked: one right of five, the four wrong ones stored.
        assertEquals("1/5", text(activity.getWindow().getDecorView(), R.id.markNumberTextView));
        FailedTestDb failed = new FailedTestDb(app);
        assertEquals(4, failed.countByTextbook("G1_1"));
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getItemCount());
        // Without a purchase, showing the answers starts PurchaseActivity; after g1_1 is marked
        // bought, the same call shows the answer list and hides the bottom panel.
        activity.onShowCorrectAnswers(null);
        assertEquals(".PurchaseActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());

        PurchaseDatabase purchases = new PurchaseDatabase(activity);
        purchases.markBought("g1_1");
        purchases.close();
        activity.onShowCorrectAnswers(null);
        assertEquals(View.GONE, activity.findViewById(R.id.bottomPanel).getVisibility());
        // Tapping the first row opens the explanation fragment at question 1 with words for the
        // first option; the next button then moves it to question 2.
        list.getChildAt(0).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("explanation"));
        assertEquals("1/5", text(activity.getWindow().getDecorView(), R.id.questionIndexLabel));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.answer1Words).length() > 0);
        activity.onNextAnswerButtonPressed(null);
        assertEquals("2/5", text(activity.getWindow().getDecorView(), R.id.questionIndexLabel));

        // Retaking the failed questions and passing them clears them.
        textbook.findViewById(R.id.retakeAllFailedTestsButton).performClick();
        activity = start(shadowOf(textbook).getNextStartedActivity()).get();
        // Only the four stored failures are asked again.
        assertEquals("1/4", text(activity.getWindow().getDecorView(), R.id.questionIndexLabel));
        for (int i = 0; i < 4; i++) {
            answer(activity, true);
        }
        assertEquals("4/4", text(activity.getWindow().getDecorView(), R.id.markNumberTextView));
        // Passing all four removes every G1_1 record.
        assertEquals(0, failed.countByTextbook("G1_1"));
        failed.close();
    }

    @Test
    public void questionsHoldTheAnswerAndDistractorsThatMakeNoKnownWord() {
        // Without its look-alike, 大 has no distractor in its series, so it gets no question.
        new XingjinziDatabase(Robolectric.buildActivity(MainActivity.class).get()).close();
        SQLiteDatabase copy = SQLiteDatabase.openDatabase("/data/data/com.dorteza.zibaobao/databases/xingjinzi.db", null,
                SQLiteDatabase.OPEN_READWRITE);
        copy.delete("xingjinzi", "character = ?", new String[]{"大"});
        copy.close();
        TestActivity activity = start(new Intent(app, TestActivity.class)
                .putExtra("com.dorteza.zibaobao.TEXTBOOK", "G1_1")
                .putExtra("com.dorteza.zibaobao.LESSON", "com.dorteza.zibaobao.ALL_LESSON")).get();
        // The questions are read from the arguments of the fragment tagged "question", under the
        // key "testlist".
        ArrayList<TestQuestion> questions = activity.getSupportFragmentManager().findFragmentByTag("question")
                .getArguments().getParcelableArrayList("testlist");
        WordDatabase words = new WordDatabase(activity);
        // The three lessons hold 15 characters; 大 is the one left without a question.
        assertEquals(14, questions.size());
        for (TestQuestion question : questions) {
            String answer = question.getCorrectAnswer();
            assertTrue(question.getWord().contains(answer));
            assertTrue(!"大".equals(answer));
            int distractors = 0;
            for (String option : question.getOptions()) {
                if (option.length() > 0 && !option.equals(answer)) {
                    distractors++;
                    // Putting this option in place of the answer in the question's word must give
                    // a string that WordDatabase does not find.
                    assertNull(words.findWord(question.getWord().replace(answer, option)));
                }
            }
            // Each question keeps at least one distractor.
            assertTrue(distractors > 0);
        }
        words.close();
    }

    @Test
    public void retakingWithNothingFailedSaysThereIsNoTest() {
        TestTextbookActivity textbook = textbook();
        // With nothing stored, the retake still starts TestActivity, which shows the no-practice
        // dialog instead of a question.
        textbook.retakeAllFailedTests(null);
        start(shadowOf(textbook).getNextStartedActivity());
        assertEquals(app.getString(R.string.mei_you_lian_xi),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
