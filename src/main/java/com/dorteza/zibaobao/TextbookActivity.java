/*
 * Shows one textbook's lessons and routes each tap to a reading, writing or review screen, letting
 * a lesson through only when it is free or the textbook has been bought. onCreate loads the
 * textbook and its lessons through DataLoader, sorts the lesson keys, fills the fixed rows of the
 * layout, hides the unused rows and sets how many leading lessons are free. The button handlers
 * read the lesson id stored in each button's tag. They check it against the free lessons and the
 * PurchaseDatabase purchase record, then start the target activity with the textbook and lesson
 * ids as extras, or open PurchaseActivity instead. The two databases opened in onCreate are closed
 * in onDestroy.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TextbookActivity extends AppCompatActivity {

    private String textbookId = null;
    private HashMap<String, JSONObject> textbookMap = null;
    private HashMap<String, JSONObject> lessonMap = null;
    /**
     * Lesson keys in sorted String order, filled in onCreate; the free lessons are the first
     * visibleLessonLimit entries.
     */
    private String[] lessonKeys = null;
    private int visibleLessonLimit = 3;
    private DontKnowCharacterDb dontKnowCharacterDb = null;
    private PurchaseDatabase progressStore = null;

    /**
     * The four id arrays are parallel: entry k of each belongs to row k of the layout, so the
     * screen holds at most 15 lesson rows.
     */
    private static final int[] lessonTitleViewIds = new int[]{
            R.id.textViewLesson01,
            R.id.textViewLesson02,
            R.id.textViewLesson03,
            R.id.textViewLesson04,
            R.id.textViewLesson05,
            R.id.textViewLesson06,
            R.id.textViewLesson07,
            R.id.textViewLesson08,
            R.id.textViewLesson09,
            R.id.textViewLesson10,
            R.id.textViewLesson11,
            R.id.textViewLesson12,
            R.id.textViewLesson13,
            R.id.textViewLesson14,
            R.id.textViewLesson15
    };
    private static final int[] readButtonIds = new int[]{
            R.id.buttonLesson01Read,
            R.id.buttonLesson02Read,
            R.id.buttonLesson03Read,
            R.id.buttonLesson04Read,
            R.id.buttonLesson05Read,
            R.id.buttonLesson06Read,
            R.id.buttonLesson07Read,
            R.id.buttonLesson08Read,
            R.id.buttonLesson09Read,
            R.id.buttonLesson10Read,
            R.id.buttonLesson11Read,
            R.id.buttonLesson12Read,
            R.id.buttonLesson13Read,
            R.id.buttonLesson14Read,
            R.id.buttonLesson15Read
    };
    private static final int[] writeButtonIds = new int[]{
            R.id.buttonLesson01Write,
            R.id.buttonLesson02Write,
            R.id.buttonLesson03Write,
            R.id.buttonLesson04Write,
            R.id.buttonLesson05Write,
            R.id.buttonLesson06Write,
            R.id.buttonLesson07Write,
            R.id.buttonLesson08Write,
            R.id.buttonLesson09Write,
            R.id.buttonLesson10Write,
            R.id.buttonLesson11Write,
            R.id.buttonLesson12Write,
            R.id.buttonLesson13Write,
            R.id.buttonLesson14Write,
            R.id.buttonLesson15Write
    };
    private static final int[] lessonLayoutIds = new int[]{
            R.id.lesson01Layout,
            R.id.lesson02Layout,
            R.id.lesson03Layout,
            R.id.lesson04Layout,
            R.id.lesson05Layout,
            R.id.lesson06Layout,
            R.id.lesson07Layout,
            R.id.lesson08Layout,
            R.id.lesson09Layout,
            R.id.lesson10Layout,
            R.id.lesson11Layout,
            R.id.lesson12Layout,
            R.id.lesson13Layout,
            R.id.lesson14Layout,
            R.id.lesson15Layout
    };

    /**
     * Returns true only when lessonId is one of the first visibleLessonLimit sorted keys. The
     * extra bound check stops the scan early when the limit is larger than the number of lessons.
     */
    private boolean isValidLesson(String lessonId) {
        for (int i = 0; i < visibleLessonLimit; i++) {
            if (i >= lessonKeys.length) {
                break;
            }

            if (lessonKeys[i].equals(lessonId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Answers with the purchase record for the current textbook id, as kept by PurchaseDatabase.
     */
    private boolean hasUnknownCharacters() {
        // 已解鎖
        return progressStore.isGroupPurchased(this.textbookId);
    }

    private void openPurchase() {
        Intent intent = new Intent(this, PurchaseActivity.class);

        intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", this.textbookId);

        this.startActivity(intent);
    }

    /**
     * Labels the review button with the number of entries DontKnowCharacterDb counts for this
     * textbook, e.g. a count of 7 gives the label text followed by "(7)".
     */
    private void updateAllDontKnowButton() {
        Button button = findViewById(R.id.allDontKnowCharacterButton);

        final int count = dontKnowCharacterDb
                .countByTextbook(this.textbookId);

        button.setText(getString(R.string.quan_bu_bu_ren_shi_de_zi) + "(" + count + ")");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_textbook);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // The textbook id from the launching intent keys both the title lookup and the lesson load
        // below.
        textbookId = intent.getStringExtra("com.dorteza.zibaobao.TEXTBOOK");

        textbookMap = DataLoader.loadTextbooks(this);

        progressStore = new PurchaseDatabase(this);

        String title = "";

        try {
            JSONObject textbook = textbookMap.get(textbookId);

            // If the id is missing from the map, textbook is null and this call throws
            // NullPointerException, which the JSONException handler does not catch; a
            // JSONException leaves the title empty.
            title = textbook.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setTitle(title);

        lessonMap = DataLoader.loadLessons(this, textbookId);

        dontKnowCharacterDb = new DontKnowCharacterDb(this);

        int index = 0;

        if (lessonMap != null) {
            // The lesson map's key order is not fixed, so the keys are sorted. The sort is by
            // String order, not numeric, so "10" would come before "2".
            lessonKeys = lessonMap.keySet().toArray(new String[lessonMap.size()]);

            Arrays.sort(lessonKeys);

            for (int i = 0; i < lessonKeys.length; i++) {
                JSONObject lesson = lessonMap.get(lessonKeys[i]);

                try {

                    String name = lesson.getString("name");

                    // The slot is the count of lessons parsed so far, so a lesson that fails to
                    // parse leaves no gap.
                    TextView textViewLesson = findViewById(lessonTitleViewIds[index]);

                    Button buttonRead = findViewById(readButtonIds[index]);

                    Button buttonWrite = findViewById(writeButtonIds[index]);

                    textViewLesson.setText(name);

                    // Both buttons carry the lesson id as their tag, and the read and write
                    // handlers read it back from there.
                    buttonRead.setTag(lesson.getString("id"));

                    buttonWrite.setTag(lesson.getString("id"));

                    index += 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 前三分之一的課程免費開放
        visibleLessonLimit = index / 3;

        // Rows from the first unfilled slot up to the fifteenth are removed from the layout, so
        // only filled rows show.
        for (int i = index; i < 15; i++) {
            LinearLayout layout = findViewById(lessonLayoutIds[i]);

            layout.setVisibility(View.GONE);
        }

        updateAllDontKnowButton();
    }

    @Override
    protected void onDestroy() {
        if (dontKnowCharacterDb != null) {
            dontKnowCharacterDb.close();
        }

        dontKnowCharacterDb = null;

        if (progressStore != null) {
            progressStore.close();
        }

        progressStore = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Recomputing here refreshes the count each time the screen returns to the foreground, not
        // only when it is first created.
        updateAllDontKnowButton();

        super.onResume();
    }

    /**
     * Opening the review of all lessons has no free tier: it goes to the review screen only when
     * the textbook is purchased, and otherwise to the purchase screen. The ALL_LESSON marker takes
     * the place of a lesson id.
     */
    public void showAllDontKnownCharacters(View view) {
        if (hasUnknownCharacters()) {
            Intent intent = new Intent(this, DontKnowCharactersActivity.class);

            intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", this.textbookId);
            intent.putExtra("com.dorteza.zibaobao.LESSON", "com.dorteza.zibaobao.ALL_LESSON");

            startActivity(intent);
        } else {
            openPurchase();
        }
    }

    /**
     * Opening reading or writing practice for all lessons has no purchase check.
     */
    public void showAllReadCharacters(View view) {
        Intent intent = new Intent(this, ReadCharacterActivity.class);

        intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", this.textbookId);
        intent.putExtra("com.dorteza.zibaobao.LESSON", "com.dorteza.zibaobao.ALL_LESSON");

        startActivity(intent);
    }

    public void showAllWriteCharacters(View view) {
        Intent intent = new Intent(this, WriteCharacterActivity.class);

        intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", this.textbookId);
        intent.putExtra("com.dorteza.zibaobao.LESSON", "com.dorteza.zibaobao.ALL_LESSON");

        startActivity(intent);
    }

    /**
     * A lesson opens when it is among the free leading lessons or the textbook is purchased. For
     * example, with 9 lessons the first 3 sorted keys open without a purchase, and any later one
     * opens the purchase screen until bought.
     */
    public void showReadCharacterActivity(View view) {
        Intent intent = new Intent(this, ReadCharacterActivity.class);

        String lessonId = view.getTag().toString();

        // 不是免費課程，也沒有購買記錄
        if (!isValidLesson(lessonId) && !hasUnknownCharacters()) {
            openPurchase();
        } else {
            intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", this.textbookId);

            intent.putExtra("com.dorteza.zibaobao.LESSON", lessonId);

            startActivity(intent);
        }
    }

    public void showWriteCharacterActivity(View view) {
        Intent intent = new Intent(this, WriteCharacterActivity.class);

        String lessonId = view.getTag().toString();

        // 不是免費課程，也沒有購買記錄
        if (!isValidLesson(lessonId) && !hasUnknownCharacters()) {
            openPurchase();
        } else {
            intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", this.textbookId);

            intent.putExtra("com.dorteza.zibaobao.LESSON", lessonId);

            startActivity(intent);
        }
    }
}
