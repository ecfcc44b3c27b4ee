/*
 * Runs a multiple-choice character test for one lesson, for every lesson of a textbook, or for the
 * textbook's stored failed questions. It moves through loading, question, marking, answer and
 * explanation screens, each replacing the last in R.id.content. LoadingTask and MarkingTask call
 * the activity's private loadTests and markTests on a background thread, publish progress to views
 * found in the current layout, and move to the next screen only while the activity is started. The
 * tests and failedTests lists, the two indexes and fragmentTag are the state the screens share,
 * and onSaveInstanceState keeps them across recreation. onDestroy waits for the loadingTests and
 * markingTests flags to drop before it closes the databases that the background work uses.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity implements QuestionFragment.InteractionListener, TestAnswerFragment.OnTestAnswerFragmentInteractionListener {
    /**
     * Runs loadTests off the main thread. The activity reference lets it reach private members,
     * and setMaxProgress and reportProgress are the hooks loadTests uses to drive the bar and the
     * status text.
     */
    public static class LoadingTask extends AsyncTask<Void, Integer, Void> {
        private TestActivity activity;
        private TextView statusText;
        private ProgressBar progressBar;
        private int maxProgress = 0;

        public LoadingTask(TestActivity activity, TextView statusText, ProgressBar progressBar) {
            this.activity = activity;
            this.statusText = statusText;
            this.progressBar = progressBar;
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            activity.loadTests(this);
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // Committing a fragment transaction after the activity has saved its state can throw
            // IllegalStateException, so the question screen is shown only while the activity is
            // started.
            if (activity.isStarted()) {
                activity.showQuestion();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Either view is null when it was not in the layout at the time startLoading looked it
            // up, so each one is updated only if present.
            if (progressBar != null) {
                progressBar.setProgress(values[0]);
            }
            if (statusText != null) {
                // With a maximum of 12 and a value of 5, this shows the loading text followed by
                // 5/12.
                statusText.setText(activity.getString(R.string.loading_test_text) + " " + values[0] + "/" + this.maxProgress);
            }
        }

        /**
         * loadTests calls this once the entry count is known and before the first reportProgress;
         * until then the status text shows a maximum of 0.
         */
        public void setMaxProgress(int maxProgress) {
            if (progressBar != null) {
                progressBar.setMax(maxProgress);
            }
            this.maxProgress = maxProgress;
        }

        public void reportProgress(int progress) {
            // publishProgress is protected, so this exposes it to loadTests; the value arrives in
            // onProgressUpdate on the main thread.
            this.publishProgress(progress);
        }
    }

    /**
     * Has the same structure as LoadingTask, but it runs markTests and then shows the answer list
     * instead of the questions.
     */
    public static class MarkingTask extends AsyncTask<Void, Integer, Void> {
        private TestActivity activity;
        private TextView statusText;
        private ProgressBar progressBar;
        private int maxProgress = 0;

        public MarkingTask(TestActivity activity, TextView statusText, ProgressBar progressBar) {
            this.activity = activity;
            this.statusText = statusText;
            this.progressBar = progressBar;
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            activity.markTests(this);
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // Shows the answer list only while the activity is started, for the same reason as in
            // LoadingTask.
            if (activity.isStarted()) {
                activity.showAnswer();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressBar != null) {
                progressBar.setProgress(values[0]);
            }
            if (statusText != null) {
                statusText.setText(activity.getString(R.string.test_marking_text) + " " + values[0] + "/" + this.maxProgress);
            }
        }

        public void setMaxProgress(int maxProgress) {
            if (progressBar != null) {
                progressBar.setMax(maxProgress);
            }
            this.maxProgress = maxProgress;
        }

        public void reportProgress(int progress) {
            this.publishProgress(progress);
        }
    }

    /**
     * Written on the main thread by onStart and onStop and read by the background loop in
     * loadTests, hence volatile.
     */
    private volatile boolean started = false;
    /**
     * Names the screen now shown; onSaveInstanceState saves it and onCreate uses it to rebuild
     * that screen.
     */
    private String fragmentTag = "question";
    private LoadingFragment loadingFragment = null;
    private QuestionFragment questionFragment = null;
    private MarkingFragment markingFragment = null;
    private TestAnswerFragment answerFragment = null;
    private AnswerExplanationFragment explanationFragment = null;
    private String textbookId = null;
    private String bookSeries = null;
    private String lessonId = null;
    /**
     * When true, the questions come from the textbook's stored failed tests instead of being
     * generated from lessons.
     */
    private boolean retakeAllFailed = false;
    private HashMap<String, JSONObject> textbooks = null;
    private HashMap<String, JSONObject> lessons = null;
    private ArrayList<TestQuestion> tests = null;
    /**
     * Stays null until marking has run; markTests fills it only while it is null, so a restored
     * non-null list is not marked again.
     */
    private ArrayList<TestQuestion> failedTests = null;
    /**
     * Each flag is true for the span of its background work and is polled by onDestroy.
     */
    private volatile boolean loadingTests = false;
    private volatile boolean markingTests = false;
    private PinyinDatabase pinyinDb = null;
    private CharacterIndex characterIndex = null;
    private XingjinziDatabase xingjinziDb = null;
    private WordDatabase wordDb = null;
    private FailedTestDb failedTestDb = null;
    private PurchaseDatabase purchaseStore = null;
    /**
     * questionIndex is the position in tests of the question on screen; answerIndex is the
     * position shown on the explanation screen.
     */
    private int questionIndex = 0;
    private int answerIndex = 0;
    /**
     * False on a fresh start and true after recreation from saved state; showExplanation adds its
     * transaction to the back stack only when this is false.
     */
    private boolean addToBackStack = false;

    /**
     * Appends one CharacterEntry per character in the lesson's space-separated read and write
     * lists. A longer token is the character followed by its pinyin, so the token 好hao3 gives the
     * character 好 with pinyin hao3. The set records the characters taken, so a write token adds
     * nothing for a character already listed. A JSONException stops this lesson part way and keeps
     * the entries already appended.
     */
    private void addEntries(ArrayList<CharacterEntry> characters, JSONObject lesson) {
        try {
            String lessonId = lesson.getString("id");
            String readChars = lesson.getString("read");
            HashSet<String> set = new HashSet<>();
            StringTokenizer st = new StringTokenizer(readChars, " ");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // A single character has no pinyin attached; look it up
                if (token.length() == 1) {
                    String pinyin = pinyinDb.getFirstPinyinNumber(token);
                    characters.add(new CharacterEntry(token, lessonId, textbookId, pinyin));
                    set.add(token);
                } else {
                    String character = token.substring(0, 1);
                    String pinyin = token.substring(1);
                    characters.add(new CharacterEntry(character, lessonId, textbookId, pinyin));
                    set.add(character);
                }
            }

            String writeChars = lesson.getString("write");
            st = new StringTokenizer(writeChars, " ");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (token.length() == 1) {
                    if (!set.contains(token)) {
                        String pinyin = pinyinDb.getFirstPinyinNumber(token);
                        characters.add(new CharacterEntry(token, lessonId, textbookId, pinyin));
                        set.add(token);
                    }
                } else {
                    String character = token.substring(0, 1);
                    if (!set.contains(character)) {
                        String pinyin = token.substring(1);
                        characters.add(new CharacterEntry(character, lessonId, textbookId, pinyin));
                        set.add(character);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the LoadingTask thread and either builds new questions from the chosen lessons or
     * loads the stored failed ones.
     */
    private void loadTests(LoadingTask loadingTask) {
        if (!retakeAllFailed) {
            loadingTests = true;
            questionIndex = 0;
            tests = new ArrayList<>();
            ArrayList<CharacterEntry> characterList = new ArrayList<>();
            // For all lessons, entries are gathered in sorted key order, though the loop below
            // then draws them at random.
            if ("com.dorteza.zibaobao.ALL_LESSON".equals(lessonId)) {
                Set<String> keySet = lessons.keySet();
                String[] keys = keySet.toArray(new String[keySet.size()]);
                Arrays.sort(keys);
                for (int i = 0; i < keys.length; i++) {
                    JSONObject lesson = lessons.get(keys[i]);
                    addEntries(characterList, lesson);
                }
            } else {
                JSONObject lesson = lessons.get(lessonId);
                addEntries(characterList, lesson);
            }
            // One progress step is counted per entry, including entries that yield no question, so
            // the bar reaches its maximum.
            loadingTask.setMaxProgress(characterList.size());

            int progress = 0;
            // Drawing and removing a random entry on each pass puts the questions in random order
            // and visits every entry exactly once.
            while (characterList.size() > 0) {
                int index = DataLoader.randomInt(0, characterList.size() - 1);
                CharacterEntry character = characterList.get(index);
                characterList.remove(index);

                ArrayList<CharacterPinyin> exampleList = wordDb.queryWordsByCharacterAndPinyin(character.getCharacter(), character.getPinyinNumber(), 3);
                // An entry with no example word for its character and pinyin produces no question.
                if (exampleList.size() > 0) {
                    CharacterPinyin example = exampleList.get(DataLoader.randomInt(0, exampleList.size() - 1));
                    String sentence = example.getCharacter();

                    String[] choices = new String[4];
                    // Wrong-answer candidates are characters in the same book series with the same
                    // pinyin, plus the characters xingjinziDb returns for the answer character.
                    ArrayList<CharacterPinyin> characters = characterIndex.findCharactersByTextbookAndPinyin(bookSeries, character.getPinyinNumber());
                    ArrayList<String> xingjinziCharacters = xingjinziDb.queryXingjinzi(character.getCharacter());
                    // Wrong choices: characters that do not form a known word when put in place of the answer
                    ArrayList<String> sampleCharacters = new ArrayList<>();
                    // Same-pinyin candidates must also have at least one word of their own in
                    // wordDb.
                    for (CharacterPinyin item : characters) {
                        if ((!character.getCharacter().equals(item.getCharacter())) &&
                                (wordDb.queryWordsByCharacter(item.getCharacter(), item.getPinyinNumber(), 3).size() > 0)) {
                            String newSentence = sentence.replaceAll(character.getCharacter(), item.getCharacter());
                            if (wordDb.findWord(newSentence) == null) {
                                sampleCharacters.add(item.getCharacter());
                            }
                        }
                    }
                    // Xingjinzi candidates skip any already kept and need no word of their own,
                    // only a substitution that forms no known word.
                    for (String xingjinziCharacter : xingjinziCharacters) {
                        if ((!sampleCharacters.contains(xingjinziCharacter)) &&
                                (!character.getCharacter().equals(xingjinziCharacter))) {
                            String newSentence = sentence.replaceAll(character.getCharacter(), xingjinziCharacter);
                            if (wordDb.findWord(newSentence) == null) {
                                sampleCharacters.add(xingjinziCharacter);
                            }
                        }
                    }

                    // The upper bound is the smaller of 3 and the number of wrong choices. Reading
                    // the bounds as inclusive, as the size-1 calls here do, 1 wrong choice puts
                    // the answer in slot 0 or 1 so the filled slots stay at the front, and 3 or
                    // more let it land in any of the four slots.
                    int answerIndex = DataLoader.randomInt(0, sampleCharacters.size() < 3 ? sampleCharacters.size() : 3);
                    choices[answerIndex] = character.getCharacter();
                    // A character with no wrong choice at all produces no question.
                    if (sampleCharacters.size() > 0) {
                        for (int i = 0; i < 4; i++) {
                            if (i != answerIndex) {
                                if (sampleCharacters.size() > 0) {
                                    int sampleIndex = DataLoader.randomInt(0, sampleCharacters.size() - 1);
                                    choices[i] = sampleCharacters.get(sampleIndex);
                                    sampleCharacters.remove(sampleIndex);
                                } else {
                                    // Slots left over once the wrong choices run out hold an empty
                                    // string.
                                    choices[i] = "";
                                }
                            }
                        }

                        // The last argument, -1, is the same value the retake branch sets through
                        // setSelectedIndex to clear a question's answer.
                        TestQuestion test = new TestQuestion(character.getTextbook(), character.getLesson(), sentence,
                                choices[0], choices[1], choices[2], choices[3], answerIndex, -1);
                        tests.add(test);
                    }
                }

                progress++;
                loadingTask.reportProgress(progress);
                // Stops early once the activity stops; the questions built so far are kept in
                // tests.
                if (!started) {
                    break;
                }
            }
            loadingTests = false;
        } else {
            loadingTests = true;
            // The retake path generates nothing and reports no progress; each loaded question's
            // selection is reset to -1 so it starts unanswered.
            tests = failedTestDb.getFailedByTextbook(textbookId);
            for (TestQuestion item : tests) {
                item.setSelectedIndex(-1);
            }
            loadingTests = false;
        }
    }

    private boolean isPurchased() {
        return purchaseStore.isGroupPurchased(textbookId);
    }

    /**
     * The fragment gets answerIndex and both lists, so the explanation opens at the question
     * picked in the answer list.
     */
    private void showExplanation() {
        explanationFragment = AnswerExplanationFragment.newInstance(answerIndex, tests, failedTests);
        fragmentTag = "explanation";
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content, explanationFragment, fragmentTag);
        // Adding the transaction to the back stack lets Back return from the explanation to the
        // answer list.
        if (!addToBackStack) {
            trans.addToBackStack(null);
        }
        trans.commit();
    }

    private void showAnswer() {
        // Builds a new answer fragment on each call and passes the purchase state read at that
        // moment.
        answerFragment = TestAnswerFragment.newInstance(tests, failedTests, isPurchased());
        fragmentTag = "answer";
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content, answerFragment, fragmentTag);
        trans.commit();
    }

    private void showQuestion() {
        // With no questions, for example when no character had a usable wrong choice or no failed
        // tests are stored, a dialog is shown and OK closes the activity.
        if (tests.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.mei_you_lian_xi)
                    .setMessage(getString(R.string.mei_you_lian_xi_full_stop))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info);
            builder.show();
        } else {
            // The fragment is created once, with the index current at that time; later moves go
            // through questionFragment.showQuestion.
            if (questionFragment == null) {
                questionFragment = QuestionFragment.newInstance(questionIndex, tests);
            }
            fragmentTag = "question";
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.content, questionFragment, fragmentTag);
            trans.commit();
        }
    }

    private void showLoading() {
        if (loadingFragment == null) {
            loadingFragment = LoadingFragment.newInstance();
        }
        fragmentTag = "loading";
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content, loadingFragment, fragmentTag);
        trans.commit();
    }

    private void showMarking() {
        if (markingFragment == null) {
            markingFragment = MarkingFragment.newInstance();
        }
        fragmentTag = "marking";
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content, markingFragment, fragmentTag);
        trans.commit();
    }

    /**
     * Runs on the MarkingTask thread. Each wrong question goes into failedTests and is recorded
     * with addRecord, and removeRecord is called for each right one. When failedTests already
     * exists, for example after a restore, nothing is marked and no progress is reported.
     */
    private void markTests(MarkingTask markingTask) {
        markingTests = true;
        if (failedTests == null) {
            markingTask.setMaxProgress(tests.size());
            failedTests = new ArrayList<>();
            int progress = 0;
            for (TestQuestion item : tests) {
                if (!item.isCorrect()) {
                    failedTests.add(item);
                    failedTestDb.addRecord(item);
                } else {
                    failedTestDb.removeRecord(item);
                }
                markingTask.reportProgress(++progress);
            }
        }
        markingTests = false;
    }

    private void openPurchase() {
        Intent intent = new Intent(this, PurchaseActivity.class);
        intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", textbookId);
        startActivity(intent);
    }

    public boolean isStarted() {
        return started;
    }

    public void startLoading() {
        // The views are looked up at call time; if the loading screen is not yet in the layout
        // they are null and the task shows no progress.
        TextView textView = findViewById(R.id.testLoadingText);
        ProgressBar progressBar = findViewById(R.id.testLoadingProgressBar);
        LoadingTask loadingTask = new LoadingTask(this, textView, progressBar);
        loadingTask.execute();
    }

    public void startMarking() {
        ProgressBar progressBar = findViewById(R.id.testMarkingProgressBar);
        TextView textView = findViewById(R.id.testMarkingText);
        MarkingTask markingTask = new MarkingTask(this, textView, progressBar);
        markingTask.execute();
    }

    @Override
    public void onItemClicked(TestQuestion test) {
        // Explanations need the textbook's group to be purchased; otherwise the purchase screen
        // opens.
        if (isPurchased()) {
            answerIndex = tests.indexOf(test);
            showExplanation();
        } else {
            openPurchase();
        }
    }

    /**
     * Each of the four answer handlers stores its slot, 0 to 3, on the current question and
     * redraws that question so the choice shows.
     */
    public void onAnswer1Pressed(View view) {
        TestQuestion test = tests.get(questionIndex);
        test.setSelectedIndex(0);
        questionFragment.showQuestion(questionIndex);
    }

    public void onAnswer2Pressed(View view) {
        TestQuestion test = tests.get(questionIndex);
        test.setSelectedIndex(1);
        questionFragment.showQuestion(questionIndex);
    }

    public void onAnswer3Pressed(View view) {
        TestQuestion test = tests.get(questionIndex);
        test.setSelectedIndex(2);
        questionFragment.showQuestion(questionIndex);
    }

    public void onAnswer4Pressed(View view) {
        TestQuestion test = tests.get(questionIndex);
        test.setSelectedIndex(3);
        questionFragment.showQuestion(questionIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        textbookId = intent.getStringExtra("com.dorteza.zibaobao.TEXTBOOK");
        lessonId = intent.getStringExtra("com.dorteza.zibaobao.LESSON");
        retakeAllFailed = intent.getBooleanExtra("com.dorteza.zibaobao.RETAKE_ALL_FAILED_TESTS", false);

        // IDs starting with G use the xiaoxuehuawen series for candidate lookups, and any other ID
        // uses xiaoxuegaojihuawen.
        bookSeries = textbookId.startsWith("G") ? "xiaoxuehuawen" : "xiaoxuegaojihuawen";
        lessons = DataLoader.loadLessons(this, textbookId);
        textbooks = DataLoader.loadTextbooks(this);
        purchaseStore = new PurchaseDatabase(this);

        String title = null;
        // For all lessons, the title is the textbook title followed by the test title. For one
        // lesson it is the test title then the lesson name, and no title is set if the lesson is
        // unknown.
        if ("com.dorteza.zibaobao.ALL_LESSON".equals(lessonId)) {
            try {
                JSONObject textbook = textbooks.get(textbookId);
                title = textbook.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setTitle(title + getString(R.string.title_test));
        } else if (lessons != null) {
            try {
                JSONObject lesson = lessons.get(lessonId);
                if (lesson != null) {
                    title = lesson.getString("name");
                    setTitle(getString(R.string.title_test) + " " + title);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // These are opened before any screen is shown because the background tasks query them.
        pinyinDb = new PinyinDatabase(this);
        characterIndex = new CharacterIndex(this);
        xingjinziDb = new XingjinziDatabase(this);
        wordDb = new WordDatabase(this);
        failedTestDb = new FailedTestDb(this);

        // On recreation, the saved screen is rebuilt from the saved lists and indexes instead of
        // loading again.
        if (savedInstanceState == null) {
            addToBackStack = false;
        } else {
            addToBackStack = true;

            fragmentTag = savedInstanceState.getString("fragment_tag");
            questionIndex = savedInstanceState.getInt("question_index");
            answerIndex = savedInstanceState.getInt("answer_index");
            tests = savedInstanceState.getParcelableArrayList("test_list");
            failedTests = savedInstanceState.getParcelableArrayList("failed_test_list");

            // A saved loading screen, or any tag not matched below, falls through to showLoading
            // and the test is generated again.
            if (!fragmentTag.equals("loading")) {
                if (fragmentTag.equals("question")) {
                    showQuestion();
                    return;
                }
                if (fragmentTag.equals("marking")) {
                    showMarking();
                    return;
                }
                if (fragmentTag.equals("answer")) {
                    showAnswer();
                    return;
                }
                if (fragmentTag.equals("explanation")) {
                    showExplanation();
                    return;
                }
            }
        }

        showLoading();
    }

    @Override
    protected void onDestroy() {
        // Wait for a running background task before closing the databases
        while ((loadingTests) || (markingTests)) {
            try {
                // The loading loop exits soon after onStop clears started, but the marking loop
                // has no such check and runs to the end.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // ignored
            }
        }

        if (pinyinDb != null) {
            pinyinDb.close();
        }
        pinyinDb = null;

        if (characterIndex != null) {
            characterIndex.close();
        }
        characterIndex = null;

        if (xingjinziDb != null) {
            xingjinziDb.close();
        }
        xingjinziDb = null;

        if (wordDb != null) {
            wordDb.close();
        }
        wordDb = null;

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

    public void onNextAnswerButtonPressed(View view) {
        // Clamped to the last question, so Next on the last explanation stays there.
        answerIndex++;
        if (answerIndex > tests.size() - 1) {
            answerIndex = tests.size() - 1;
        }
        explanationFragment.goToQuestion(answerIndex);
    }

    public void onNextQuestionButtonPressed(View view) {
        // Next on the last question keeps the index there and moves on to the marking screen.
        questionIndex++;
        if (questionIndex > tests.size() - 1) {
            questionIndex = tests.size() - 1;
            showMarking();
        } else {
            questionFragment.showQuestion(questionIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPreviousAnswerButtonPressed(View view) {
        // Clamped at 0, so Previous on the first explanation stays there.
        answerIndex--;
        if (answerIndex < 0) {
            answerIndex = 0;
        }
        explanationFragment.goToQuestion(answerIndex);
    }

    public void onPreviousQuestionButtonPressed(View view) {
        // Clamped at 0 in the same way, so Previous on the first question redraws it.
        questionIndex--;
        if (questionIndex < 0) {
            questionIndex = 0;
        }
        questionFragment.showQuestion(questionIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // tests and failedTests can be null here and are restored as null. A list still being
        // filled by marking is saved as null, so the restored screen marks again.
        super.onSaveInstanceState(outState);
        outState.putString("fragment_tag", fragmentTag);
        outState.putInt("question_index", questionIndex);
        outState.putInt("answer_index", answerIndex);
        outState.putParcelableArrayList("test_list", tests);
        outState.putParcelableArrayList("failed_test_list", markingTests ? null : failedTests);
    }

    public void onShowCorrectAnswers(View view) {
        // Revealing the correct answers in the list needs a purchase; otherwise the purchase
        // screen opens.
        if (isPurchased()) {
            answerFragment.revealAnswers();
        } else {
            openPurchase();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Together with onStop, this brackets when the tasks may commit screens and when the
        // loading loop may keep running.
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }
}
