/*
 * Shows, one at a time, the test questions the user answered wrongly for a textbook or one of its
 * lessons. onCreate opens the databases, loads and filters the questions through loadQuestions,
 * binds the four answer views and their word views, and then draws question zero. showQuestion
 * rebuilds the tested word with pinyin over each character, highlights the tested character, fills
 * the four options with sample words, colours the correct and chosen answers, scrolls to the top
 * and enables the navigation buttons. The next and previous buttons change the shared
 * questionIndex and redraw through showQuestion.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FailedTestReviewActivity extends AppCompatActivity {

    // Textbook & lesson information
    private String textbook = null;
    /**
     * Lesson id from the intent, or the all-lessons marker; any other value has to be non-null for
     * the filter in loadQuestions.
     */
    private String lesson = null;
    /**
     * Textbook JSON keyed by id, read only for the title.
     */
    private HashMap<String, JSONObject> textbooks = null;
    private HashMap<String, JSONObject> lessons = null;

    // Databases
    private PinyinDatabase pinyinDb = null;
    /**
     * The helpers are opened in onCreate and closed, each only if set, in onDestroy.
     */
    private WordDatabase wordDb = null;
    private FailedTestDb failedTestDb = null;

    // All the questions
    private ArrayList<TestQuestion> questions;

    // Which question to show in the question panel
    private int questionIndex;

    // Widgets that will be scrolled
    private ScrollView scrollView = null;

    // Array of answer widgets
    private TextView[] answerViews = new TextView[4];

    // Array of answer words widgets
    private TextView[] answerWordViews = new TextView[4];

    /**
     * Read the questions from the database.
     */
    private void loadQuestions() {
        // A lesson other than the all-lessons marker keeps only that lesson's questions.
        questions = failedTestDb.getFailedByTextbook(textbook);
        // Walking backwards lets remove(i) run without skipping entries: for lessons [A, B, A] and
        // lesson A, i=2 stays, i=1 is removed and i=0 stays.
        if (!"com.dorteza.zibaobao.ALL_LESSON".equals(lesson)) {
            for (int i = questions.size() - 1; i >= 0; i--) {
                if (!lesson.equals(questions.get(i).getLesson())) {
                    questions.remove(i);
                }
            }
        }
    }

    /**
     * Show a question from the question array based on the index.
     */
    private void showQuestion(int index) {
        // Stores the index so the navigation buttons step from the question shown.
        questionIndex = index;

        // Display question index
        TextView textViewIndex = findViewById(R.id.questionIndexLabel);
        // One-based label, so index 2 of 5 reads "3/5".
        textViewIndex.setText(Integer.toString(index + 1) + "/" + questions.size());

        // Update the progress bar
        ProgressBar progressBar = findViewById(R.id.questionProgressBar);
        // The bar's maximum is the question count and its progress is the one-based position, 3 of
        // 5 in the same example.
        progressBar.setMax(questions.size());
        progressBar.setProgress(index + 1);

        // Hanzi font
        Typeface typefaceTtf = Typeface.createFromAsset(getAssets(), "fonts/kaiti.ttf");

        // Display the question
        LinearLayout linearLayoutQuestionPanel = findViewById(R.id.questionPanel);
        // Clears the previous question's characters before adding the new ones.
        linearLayoutQuestionPanel.removeAllViews();

        // Looks up the question's word to get each character and its pinyin part.
        CharacterPinyin characterPinyin = wordDb.findWord(questions.get(index).getWord());
        for (int loopCharacter = 0; loopCharacter < characterPinyin.getLength(); loopCharacter++) {
            String character = characterPinyin.getCharacterAt(loopCharacter);
            String pinyin = characterPinyin.getPinyinPart(loopCharacter);

            // Use a linear layout to display the pinyin and the character on top of each other.
            LinearLayout linearLayoutForCharacter = new LinearLayout(this);
            linearLayoutForCharacter.setOrientation(LinearLayout.VERTICAL);

            TextView pinyinTextView = new TextView(this);
            pinyinTextView.setGravity(Gravity.CENTER);
            pinyinTextView.setText(pinyin);
            pinyinTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_pinyin_size));
            LinearLayout.LayoutParams pinyinLayoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            pinyinLayoutParam.setMargins(2, 0, 2, 5);
            pinyinTextView.setLayoutParams(pinyinLayoutParam);
            pinyinTextView.setTextColor(getResources().getColor(R.color.black));

            linearLayoutForCharacter.addView(pinyinTextView);

            TextView characterTextView = new TextView(this);
            characterTextView.setGravity(Gravity.CENTER);
            characterTextView.setText(character);
            characterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_character_size));
            LinearLayout.LayoutParams characterLayoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            characterLayoutParam.setMargins(5, 5, 5, 5);
            characterTextView.setLayoutParams(characterLayoutParam);
            characterTextView.setTextColor(getResources().getColor(R.color.black));

            if (typefaceTtf != null) {
                characterTextView.setTypeface(typefaceTtf);
            }

            // Every character equal to the correct answer gets the box background, which marks the
            // tested position in the word.
            if (character.equals(questions.get(index).getCorrectAnswer())) {
                characterTextView.setBackgroundResource(R.drawable.question_box_corners);
            } else {
                characterTextView.setBackgroundResource(R.drawable.question_char_corners);
            }

            linearLayoutForCharacter.addView(characterTextView);

            linearLayoutQuestionPanel.addView(linearLayoutForCharacter);
        }

        // Display the options
        String[] options = questions.get(index).getOptions();
        int selectedIndex = questions.get(index).getSelectedIndex();
        int correctIndex = questions.get(index).getCorrectIndex();

        // Four answer slots are filled; an empty option hides both its answer view and its word
        // view.
        for (int loop = 0; loop < 4; loop++) {
            answerViews[loop].setText(options[loop]);

            if (options[loop].length() == 0) {
                answerViews[loop].setVisibility(View.GONE);
                answerWordViews[loop].setVisibility(View.GONE);
            } else {
                answerViews[loop].setVisibility(View.VISIBLE);
                answerWordViews[loop].setVisibility(View.VISIBLE);

                // For the word associated with each answer, we will query the DB using
                // all of the pinyins.
                String wordText = null;

                // For each reading of the option character, up to 3 words are listed, one line
                // each as the word followed by its spaced pinyin; two readings with 3 and 1 words
                // give 4 lines. With no words at all, the text stays null and the line count 0.
                ArrayList<String> pinyinNumbers = pinyinDb.getPinyinNumbers(options[loop]);
                int lineCount = 0;
                for (String pinyinNumber : pinyinNumbers) {
                    ArrayList<CharacterPinyin> characterPinyins = wordDb.queryWordsByCharacter(options[loop], pinyinNumber, 3);
                    if (characterPinyins.size() > 0) {
                        // If there's results...
                        for (int loop1 = 0; loop1 < characterPinyins.size(); loop1++) {
                            ArrayList<WordDefinition> wordDefinitions = pinyinDb.toPinyinList(characterPinyins.get(loop1));

                            String wordPinyin = "";
                            // Joins the word's per-character pinyin with single spaces.
                            for (int loop2 = 0; loop2 < wordDefinitions.size(); loop2++) {
                                if (loop2 == 0) {
                                    wordPinyin = wordDefinitions.get(loop2).getPinyin();
                                } else {
                                    wordPinyin += " " + wordDefinitions.get(loop2).getPinyin();
                                }
                            }

                            // The first line has no leading newline; each later line is preceded
                            // by one.
                            if (wordText == null) {
                                wordText = "";
                            } else {
                                wordText += "\n";
                            }
                            wordText += characterPinyins.get(loop1).getCharacter() + " " + wordPinyin;

                            lineCount++;
                        }
                    }
                }
                answerWordViews[loop].setText(wordText);
                answerWordViews[loop].setLines(lineCount);
            }

            // The correct option is always marked correct, even when it was the one chosen; a
            // different chosen option is marked wrong.
            if (loop == correctIndex) {
                answerViews[loop].setBackgroundResource(R.drawable.answer_correct);
            } else if (loop == selectedIndex) {
                answerViews[loop].setBackgroundResource(R.drawable.answer_wrong);
            } else {
                answerViews[loop].setBackgroundResource(R.drawable.answer_normal);
            }
        }

        // Scroll to top.
        scrollView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the scroll runs after the views just added have been laid out.
                        scrollView.scrollTo(0, 0);
                    }
                }
        );

        // Enable/Disable navigation buttons
        ImageButton previousAnswerButton = findViewById(R.id.previousQuestionButton);
        ImageButton nextAnswerButton = findViewById(R.id.nextQuestionButton);
        // The previous button is disabled and greyed on the first question and the next button on
        // the last; with one question both are off.
        if (index == 0) {
            previousAnswerButton.setEnabled(false);
            previousAnswerButton.setColorFilter(android.graphics.Color.argb(255, 192, 192, 192));
        } else {
            previousAnswerButton.setEnabled(true);
            previousAnswerButton.setColorFilter(android.graphics.Color.argb(255, 0, 0, 0));
        }

        if (index == questions.size() - 1) {
            nextAnswerButton.setEnabled(false);
            nextAnswerButton.setColorFilter(android.graphics.Color.argb(255, 192, 192, 192));
        } else {
            nextAnswerButton.setEnabled(true);
            nextAnswerButton.setColorFilter(android.graphics.Color.argb(255, 0, 0, 0));
        }
    }

    /**
     * Called when the activity is created.
     * @param savedInstanceState The saved instance bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views, databases and questions must all be ready before the first showQuestion call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed_test_review);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Get data parcelible from the calling activity.
        String title = null;
        Intent intent = getIntent();
        textbook = intent.getStringExtra("com.dorteza.zibaobao.TEXTBOOK");
        lesson = intent.getStringExtra("com.dorteza.zibaobao.LESSON");

        lessons = DataLoader.loadLessons(this, textbook);
        textbooks = DataLoader.loadTextbooks(this);

        // With all lessons the title is the textbook title followed by the review text; otherwise
        // the review text comes first, then a space and the lesson name.
        if ("com.dorteza.zibaobao.ALL_LESSON".equals(lesson)) {
            try {
                title = textbooks.get(textbook).getString("title");
            } catch (JSONException je) {
                je.printStackTrace();
            }

            setTitle(title + getString(R.string.fu_xi_zuo_cuo_de_lian_xi));
        } else {
            if (lessons != null) {
                try {
                    JSONObject object = lessons.get(lesson);
                    if (object != null) {
                        title = object.getString("name");
                        setTitle(getString(R.string.fu_xi_zuo_cuo_de_lian_xi) + " " + title);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }

        // Connect to the databases.
        pinyinDb = new PinyinDatabase(this);
        wordDb = new WordDatabase(this);

        // failedTestDb has to exist before loadQuestions reads from it.
        failedTestDb = new FailedTestDb(this);
        loadQuestions();

        scrollView = findViewById(R.id.contentScrollView);

        // The answer components & their words
        answerViews[0] = findViewById(R.id.answer1);
        answerViews[1] = findViewById(R.id.answer2);
        answerViews[2] = findViewById(R.id.answer3);
        answerViews[3] = findViewById(R.id.answer4);
        // Use the handwriting font for the options...
        Typeface typefaceTtf = Typeface.createFromAsset(getAssets(), "fonts/kaiti.ttf");
        // All four answer views get the same font; if it is null they keep the default.
        if (typefaceTtf != null) {
            for (int loop = 0; loop < 4; loop++) {
                answerViews[loop].setTypeface(typefaceTtf);
            }
        }

        answerWordViews[0] = findViewById(R.id.answer1Words);
        answerWordViews[1] = findViewById(R.id.answer2Words);
        answerWordViews[2] = findViewById(R.id.answer3Words);
        answerWordViews[3] = findViewById(R.id.answer4Words);

        // With no questions showQuestion is not called, since questions.get(0) would fail; OK
        // closes the activity.
        if (questions.size() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mei_you_lian_xi)
                    .setMessage(getString(R.string.mei_you_lian_xi_full_stop))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FailedTestReviewActivity.this.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } else {
            // Show the first question.
            showQuestion(questionIndex);
        }
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Each helper is closed only if it was opened, then cleared.
        if (pinyinDb != null) {
            pinyinDb.close();
            pinyinDb = null;
        }
        if (wordDb != null) {
            wordDb.close();
            wordDb = null;
        }

        if (failedTestDb != null) {
            failedTestDb.close();
            failedTestDb = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button.
            case android.R.id.home:
                // The Up button behaves like Back.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the user presses the Next Question button.
     * @param v This view.
     */
    public void onNextAnswerButtonPressed(View v) {
        // Clamps at the last question; the button is already disabled there, so this is a second
        // guard.
        questionIndex++;
        if (questionIndex > questions.size() - 1) {
            questionIndex = questions.size() - 1;
        }
        showQuestion(questionIndex);
    }

    /**
     * Called when the user presses the Previous Question button.
     * @param v This view.
     */
    public void onPreviousAnswerButtonPressed(View v) {
        // Clamps at the first question in the same way.
        questionIndex--;
        if (questionIndex < 0) {
            questionIndex = 0;
        }
        showQuestion(questionIndex);
    }

}
