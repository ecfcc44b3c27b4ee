/*
 * Shows the test menu for one textbook: a button per lesson, an all-lessons test, and buttons to
 * review or retake the textbook's failed questions. Each lesson button carries its lesson ID as
 * its tag. The test buttons start TestActivity with the textbook ID, a lesson ID or the
 * all-lessons marker, and the retake flag. The failed-question count from failedTestDb is written
 * on both failed-test buttons at creation and on each resume, so it reflects tests just taken.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TestTextbookActivity extends AppCompatActivity {
    private String textbookId = null;
    private HashMap<String, JSONObject> textbooks = null;
    private HashMap<String, JSONObject> lessons = null;
    private String[] lessonKeys = null;
    private FailedTestDb failedTestDb = null;
    private PurchaseDatabase purchaseStore = null;

    /**
     * Fifteen slots, filled in sorted key order by the lessons that parse, so at most 15 fit.
     */
    private static final int[] lessonButtonIds = { R.id.buttonLesson01Test, R.id.buttonLesson02Test, R.id.buttonLesson03Test,
    R.id.buttonLesson04Test, R.id.buttonLesson05Test, R.id.buttonLesson06Test, R.id.buttonLesson07Test,
    R.id.buttonLesson08Test, R.id.buttonLesson09Test, R.id.buttonLesson10Test, R.id.buttonLesson11Test,
    R.id.buttonLesson12Test, R.id.buttonLesson13Test, R.id.buttonLesson14Test, R.id.buttonLesson15Test };

    /**
     * Row containers that match the buttons slot by slot; rows after the last filled button are
     * hidden.
     */
    private static final int[] lessonLayoutIds = { R.id.lesson01Layout, R.id.lesson02Layout, R.id.lesson03Layout,
            R.id.lesson04Layout, R.id.lesson05Layout, R.id.lesson06Layout, R.id.lesson07Layout,
            R.id.lesson08Layout, R.id.lesson09Layout, R.id.lesson10Layout, R.id.lesson11Layout,
            R.id.lesson12Layout, R.id.lesson13Layout, R.id.lesson14Layout, R.id.lesson15Layout };

    private boolean hasPurchased() {
        return purchaseStore.isGroupPurchased(textbookId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_textbook);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        textbookId = intent.getStringExtra("com.dorteza.zibaobao.TEXTBOOK");
        textbooks = DataLoader.loadTextbooks(this);
        purchaseStore = new PurchaseDatabase(this);
        // Stays empty if the textbook title cannot be read.
        String title = "";
        try {
            JSONObject textbook = textbooks.get(textbookId);
            title = textbook.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTitle(title);

        lessons = DataLoader.loadLessons(this, textbookId);
        failedTestDb = new FailedTestDb(this);

        int index = 0;
        // If the lessons cannot be loaded, no button is filled and every row is hidden.
        if (lessons != null) {
            Set<String> keySet = lessons.keySet();
            lessonKeys = keySet.toArray(new String[keySet.size()]);
            Arrays.sort(lessonKeys);
            for (int i = 0; i < lessonKeys.length; i++) {
                JSONObject lesson = lessons.get(lessonKeys[i]);
                try {
                    String name = lesson.getString("name");
                    Button button = findViewById(lessonButtonIds[index]);
                    // The tag is what showTestActivity passes on as the lesson ID.
                    button.setTag(lesson.getString("id"));
                    button.setText(name);
                    // index counts only lessons whose name and id were read, and is also the slot
                    // used, so rows from index on are the unused ones.
                    index++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Hide the rows of lessons the textbook does not have
        for (int i = index; i < lessonLayoutIds.length; i++) {
            LinearLayout layout = findViewById(lessonLayoutIds[i]);
            layout.setVisibility(View.GONE);
        }

        updateFailedButtons();
    }

    @Override
    protected void onDestroy() {
        if (failedTestDb != null) {
            failedTestDb.close();
        }
        failedTestDb = null;

        if (purchaseStore != null) {
            purchaseStore.close();
        }
        purchaseStore = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Refreshes the counts when returning from a test, which may have added or removed failed
        // records.
        updateFailedButtons();
        super.onResume();
    }

    /**
     * Sends the all-lessons marker with the retake flag; TestActivity then loads the textbook's
     * stored failed questions and does not use the lesson.
     */
    public void retakeAllFailedTests(View view) {
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", textbookId);
        intent.putExtra("com.dorteza.zibaobao.LESSON", "com.dorteza.zibaobao.ALL_LESSON");
        intent.putExtra("com.dorteza.zibaobao.RETAKE_ALL_FAILED_TESTS", true);
        startActivity(intent);
    }

    public void showAllFailedTests(View view) {
        // Reviewing failed questions needs a purchase of the textbook's group, unlike retaking
        // them; without one the purchase screen opens.
        if (hasPurchased()) {
            Intent intent = new Intent(this, FailedTestReviewActivity.class);
            intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", textbookId);
            intent.putExtra("com.dorteza.zibaobao.LESSON", "com.dorteza.zibaobao.ALL_LESSON");
            startActivity(intent);
        } else {
            openPurchase();
        }
    }

    public void showAllTestActivity(View view) {
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", textbookId);
        intent.putExtra("com.dorteza.zibaobao.LESSON", "com.dorteza.zibaobao.ALL_LESSON");
        intent.putExtra("com.dorteza.zibaobao.RETAKE_ALL_FAILED_TESTS", false);
        startActivity(intent);
    }

    public void showTestActivity(View view) {
        Intent intent = new Intent(this, TestActivity.class);
        // Only views whose tag was set, such as the lesson buttons from onCreate, can call this; a
        // view with no tag fails on toString.
        String lessonId = view.getTag().toString();
        intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", textbookId);
        intent.putExtra("com.dorteza.zibaobao.LESSON", lessonId);
        intent.putExtra("com.dorteza.zibaobao.RETAKE_ALL_FAILED_TESTS", false);
        startActivity(intent);
    }

    private void openPurchase() {
        Intent intent = new Intent(this, PurchaseActivity.class);
        intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", textbookId);
        startActivity(intent);
    }

    private void updateFailedButtons() {
        Button allFailedTestsButton = findViewById(R.id.allFailedTestsButton);
        Button retakeAllFailedTestsButton = findViewById(R.id.retakeAllFailedTestsButton);
        // The same count is shown on both buttons, in parentheses after each label.
        int failedCount = failedTestDb.countByTextbook(textbookId);
        allFailedTestsButton.setText(getString(R.string.fu_xi_zuo_cuo_de_lian_xi) + "(" + failedCount + ")");
        retakeAllFailedTestsButton.setText(getString(R.string.chong_zuo_zuo_cuo_de_lian_xi) + "(" + failedCount + ")");
    }
}
