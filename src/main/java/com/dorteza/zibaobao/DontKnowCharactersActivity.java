/*
 * Walks through the characters the user marked as not known for one textbook, or for one lesson of
 * it, showing one character at a time with optional pinyin and up to three compound words.
 * onCreate opens the database helpers, reads the textbook and lesson extras, and either loads the
 * list from the database or restores it with the index and display flags from the saved bundle.
 * Buttons and swipes move the shared index through advance or showPrevious, and every move redraws
 * through updateCharacterView. Pronunciation goes through soundQueue: pronounce or a word tap
 * fills it, and playNextSound plays its head, with onCompletion calling playNextSound again until
 * the queue is empty.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DontKnowCharactersActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    // member data
    private String textbook = null;
    /**
     * Derived in onCreate from the first letter of the textbook id and passed on to the TongYinZi
     * and XingJinZi screens.
     */
    private String textbookType = null;
    private String lesson = null;
    /**
     * Textbook JSON keyed by textbook id; onCreate only uses it to read the title when all lessons
     * are reviewed.
     */
    private HashMap<String, JSONObject> textbooks = null;
    /**
     * Lesson JSON for the current textbook keyed by lesson id; onCreate only uses it to read the
     * lesson name for the title.
     */
    private HashMap<String, JSONObject> lessons = null;
    /**
     * Characters under review, either loaded by loadCharacters or restored from the saved bundle;
     * index must point inside it before any method reads characters.get(index).
     */
    private ArrayList<CharacterEntry> characters = null;

    /**
     * The database helpers are opened in onCreate before loadCharacters and closed in onDestroy.
     */
    private PinyinDatabase pinyinDb = null;
    private DontKnowCharacterDb dontKnowCharacterDb = null;
    private WordDatabase wordDb = null;

    /**
     * Zero-based position in characters; advance clamps it to the last entry and showPrevious
     * clamps it at zero.
     */
    private int index = 0;
    /**
     * The up to three words drawn by the last updateWordList; WordClickListener reads them by
     * position, so this list and the drawn rows must come from the same call.
     */
    private ArrayList<CharacterPinyin> currentWords = null;

    /**
     * Both flags are written to the saved bundle, so the pinyin and word display survive
     * recreation.
     */
    private boolean pinyinShown = false;
    private boolean wordsShown = false;

    /**
     * Only one player is kept; playNextSound releases it before playSound creates the next one.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Queue of pinyin numbers; the head is played and then removed, so a word plays its syllables
     * in order.
     */
    private ArrayList<String> soundQueue = new ArrayList<>();

    private GestureDetector gestureDetector;


    // Show next character in the list
    private void showNext() {
        // Goes through advance so that a swipe past the end shows the same last-character dialog
        // as the buttons.
        advance();
    }

    // Show previous character in the list
    private void showPrevious() {
        // Stops at the first entry: with index 0, a swipe back leaves it at 0 and only redraws.
        index--;
        if (index < 0) {
            index = 0;
        }
        updateCharacterView();
    }

    /**
     * Play the next sound in the queue if there is any
     */
    private void playNextSound() {
        // playSound overwrites the field, so the old player is stopped and released here first;
        // this also cuts off a sound still playing when a new request clears the queue.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // With an empty queue nothing new starts; this is how a word ends, since the completion
        // after its last syllable finds the queue empty.
        if (!soundQueue.isEmpty()) {
            String pinyin = soundQueue.get(0);
            playSound(pinyin);

            // The head is removed after playSound; the completion callback comes later, so the
            // next call sees the shortened queue.
            soundQueue.remove(0);
        }
    }

    /**
     * Play the sound associated with that pinyin.  If a pinyin with the specified tone is
     * not found, then it will try the first tone.
     * @param pinyin Pinyin in the number format.
     */
    private void playSound(String pinyin) {
        try {
            // Each sound gets a fresh player whose completion callback is this activity, which
            // chains to the next queued sound.
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnCompletionListener(this);

            AssetFileDescriptor afd = null;
            // The pinyin is expected to end in its tone digit, for example "ma3" opens
            // sound/ma3.mp3.
            try {
                afd = getAssets().openFd("sound/" + pinyin + ".mp3");
            } catch (FileNotFoundException e) {
                // Fall back to the first tone.
                String pinyin1 = pinyin.substring(0, pinyin.length() - 1) + "1";
                // The last character is replaced by 1, so a missing "ma3" falls back to
                // sound/ma1.mp3; if that is missing too, the IOException below is caught and
                // nothing plays.
                afd = getAssets().openFd("sound/" + pinyin1 + ".mp3");
            }

            // The asset lives inside the application package, so the offset and length pick the
            // file out of the shared descriptor, which can be closed once the data source is set.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            // prepare is synchronous, so start can follow at once.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    // Show dialog that the list of characters to review has been cleared
    private void showClearedDialog() {
        // OK closes the activity, since the list being reviewed has just been removed from the
        // database.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dont_know_characters_cleared_title))
                .setMessage(getString(R.string.dont_know_characters_cleared_msg))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DontKnowCharactersActivity.this.finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    /**
     * Advance one character at a time.
     */
    private void advance() {
        // An empty list or an index out of range leaves everything unchanged. For a list of 3 at
        // index 2, index becomes 3, is pulled back to 2 and the dialog shows; the same character
        // is redrawn.
        if (index >= 0 && index < characters.size()) {
            index++;
            if (index >= characters.size()) {
                index = characters.size() - 1;
                new AlertDialog.Builder(this)
                        .setTitle(R.string.last_character_title)
                        .setMessage(R.string.last_character_content)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The rating prompt is skipped if the activity is already closing.
                                if (!DontKnowCharactersActivity.this.isFinishing()) {
                                    AppRater.rateIfDue(DontKnowCharactersActivity.this);
                                }
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
            updateCharacterView();
        }
    }

    /**
     * Display current character
     */
    private void updateCharacterView() {
        // Redraws the character, the pinyin line, the position label and the word list for the
        // current index.
        TextView textViewCharacter = findViewById(R.id.dontKnowCharacterCharacterDisplay);
        textViewCharacter.setText(characters.get(index).getCharacter());

        TextView textViewPinyin = findViewById(R.id.textViewPinyin);
        String pinyin = " ";
        // A stored pinyin number is converted to display form; without one, the first reading of
        // the character is used. When pinyin is hidden the line keeps a single space.
        if (pinyinShown) {
            if (characters.get(index).getPinyinNumber() != null) {
                pinyin = pinyinDb.getPinyinByNumber(characters.get(index).getPinyinNumber());
            } else {
                pinyin = pinyinDb.getFirstPinyin(characters.get(index).getCharacter());
            }
        }
        textViewPinyin.setText(pinyin);

        TextView textViewIndex = findViewById(R.id.textViewIndex);
        // The label is one-based, so index 0 in a list of 5 reads "1/5".
        textViewIndex.setText(Integer.toString(index + 1) + "/" + characters.size());

        // The word list is rebuilt on every move even while hidden, so toggleWordDisplay only has
        // to change visibility.
        updateWordList();
    }

    /**
     * Display list of words compounded by current character
     */
    private void updateWordList() {
        // Asks for at most 3 words containing the character with its stored pinyin number, which
        // can be null.
        currentWords = wordDb.queryWordsByCharacterAndPinyin(characters.get(index).getCharacter(), characters.get(index).getPinyinNumber(), 3);
        LinearLayout linearLayoutWordList = findViewById(R.id.wordListView);
        // Removes the previous character's rows so that words do not pile up.
        linearLayoutWordList.removeAllViews();

        for (int loop = 0; loop < currentWords.size(); loop++) {
            // Splits the word into one definition per character, each with its own pinyin and
            // text.
            final ArrayList<WordDefinition> definitions = pinyinDb.toPinyinList(currentWords.get(loop));

            LinearLayout linearLayoutWord = new LinearLayout(this);
            linearLayoutWord.setOrientation(LinearLayout.HORIZONTAL);
            // Padding is in pixels and differs between portrait and landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                linearLayoutWord.setPadding(20, 5, 20, 5);
            } else {
                linearLayoutWord.setPadding(5, 10, 5, 10);
            }

            // Each character of the word becomes a vertical column with its pinyin above the
            // character text.
            for (int loopCharacter = 0; loopCharacter < definitions.size(); loopCharacter++) {
                // Use a linear layout to display the pinyin and the character on top of each other.
                LinearLayout linearLayoutWordCharacter = new LinearLayout(this);
                linearLayoutWordCharacter.setOrientation(LinearLayout.VERTICAL);
                linearLayoutWordCharacter.setClickable(true);
                // The column and both of its text views get a listener with the word's position,
                // so tapping any part plays the whole word.
                linearLayoutWordCharacter.setOnClickListener(new WordClickListener(loop));

                TextView pinyinTextView = new TextView(this);
                pinyinTextView.setGravity(Gravity.CENTER);
                pinyinTextView.setText(definitions.get(loopCharacter).getPinyin());
                pinyinTextView.setClickable(true);
                pinyinTextView.setOnClickListener(new WordClickListener(loop));
                pinyinTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.word_pinyin_size));
                pinyinTextView.setPadding(2, 0, 2, 0);
                linearLayoutWordCharacter.addView(pinyinTextView);

                TextView characterTextView = new TextView(this);
                characterTextView.setGravity(Gravity.CENTER);
                characterTextView.setText(definitions.get(loopCharacter).getText());
                characterTextView.setClickable(true);
                characterTextView.setOnClickListener(new WordClickListener(loop));
                characterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.word_char_size));
                characterTextView.setPadding(5, 0, 5, 0);
                linearLayoutWordCharacter.addView(characterTextView);

                linearLayoutWord.addView(linearLayoutWordCharacter);
            }

            linearLayoutWordList.addView(linearLayoutWord);
        }
    }

    /**
     * Called when the user presses the clear button; asks for confirmation and then
     * clears the list of characters.
     * @param v This view.
     */
    public void clearList(View v) {
        // Asks first; yes removes the whole textbook's entries for the all-lessons marker, or only
        // the lesson's entries otherwise, then shows the cleared dialog; no does nothing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.clear_dont_know_characters_title)
                .setMessage(R.string.clear_dont_know_characters_msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("com.dorteza.zibaobao.ALL_LESSON".equals(lesson)) {
                            dontKnowCharacterDb.removeTextbook(textbook);
                        } else {
                            dontKnowCharacterDb.removeLesson(textbook, lesson);
                        }

                        showClearedDialog();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing...
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Called when the user presses the Not sure button to keep the character in the list
     * and proceed to next character.
     * @param v This view.
     */
    public void dontKnow(View v) {
        // Writes the current character through saveCharacter and moves on; at the last character
        // the last-character dialog appears instead.
        dontKnowCharacterDb.saveCharacter(characters.get(index));
        advance();
    }

    /**
     * Called when the user presses the I know button to remove character from the list.
     * @param v This view.
     */
    public void know(View v) {
        // Removes the character from the database by its text only; the in-memory list is
        // untouched, so the count stays and swiping back still reaches it.
        dontKnowCharacterDb.removeCharacter(characters.get(index).getCharacter());

        advance();
    }

    /**
     * Callback for the MediaPlayer
     * @param mediaPlayer The media player.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Chains to the next queued syllable.
        playNextSound();
    }

    /**
     * Called when the activity is created.
     * @param savedInstanceState The saved instance bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the extras are read before the titles are looked up, and the
        // database helpers are opened before loadCharacters uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dont_know_characters);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        gestureDetector = new GestureDetector(this, new DontKnowCharactersActivity.SwipeListener());

        // Get data parcelible from the calling activity.
        String title = null;
        Intent intent = getIntent();
        textbook = intent.getStringExtra("com.dorteza.zibaobao.TEXTBOOK");
        lesson = intent.getStringExtra("com.dorteza.zibaobao.LESSON");
        // A textbook id starting with "G" selects one type and every other id the other; the
        // TEXTBOOK extra has to be present for startsWith.
        textbookType = textbook.startsWith("G") ? "xiaoxuehuawen" : "xiaoxuegaojihuawen";

        lessons = DataLoader.loadLessons(this, textbook);
        textbooks = DataLoader.loadTextbooks(this);

        // With all lessons the title comes from the textbook entry; otherwise it comes from the
        // lesson's name, and an unknown lesson leaves the default title.
        if ("com.dorteza.zibaobao.ALL_LESSON".equals(lesson)) {
            try {
                title = textbooks.get(textbook).getString("title");
            } catch (JSONException je) {
                je.printStackTrace();
            }

            setTitle(getString(R.string.bu_ren_shi_de_zi) + " " + title);
        } else {
            if (lessons != null) {
                try {
                    JSONObject object = lessons.get(lesson);
                    if (object != null) {
                        title = object.getString("name");
                        setTitle(getString(R.string.bu_ren_shi_de_zi) + " " + title);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }

        // Connect to the query database helpers.
        pinyinDb = new PinyinDatabase(this);
        dontKnowCharacterDb = new DontKnowCharacterDb(this);
        wordDb = new WordDatabase(this);

        // A fresh start reads from the database; a recreated activity takes the list, index and
        // flags from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            loadCharacters();
        } else {
            index = savedInstanceState.getInt("index");
            pinyinShown = savedInstanceState.getBoolean("pinyin");
            wordsShown = savedInstanceState.getBoolean("word");
            characters = savedInstanceState.getParcelableArrayList("list");
        }

        TextView textViewCharacter = findViewById(R.id.dontKnowCharacterCharacterDisplay);
        // A font that cannot be loaded is caught and the view keeps its default typeface.
        try {
            Typeface typefaceTtf = Typeface.createFromAsset(getAssets(), "fonts/kaiti.ttf");
            if (typefaceTtf != null) {
                textViewCharacter.setTypeface(typefaceTtf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!pinyinShown) {
            TextView textViewPinyin = findViewById(R.id.textViewPinyin);
            textViewPinyin.setText(" ");
        }

        LinearLayout linearLayoutWordList = findViewById(R.id.wordListView);
        // INVISIBLE keeps the word area's space in the layout, unlike GONE.
        linearLayoutWordList.setVisibility(wordsShown ? View.VISIBLE : View.INVISIBLE);

        // With no characters, updateCharacterView is skipped because characters.get(index) would
        // fail; both OK and cancelling the dialog close the activity.
        if (characters.size() == 0) {
            // No characters to review.  Inform the user and then navigate away from this page.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.no_dont_know_characters_msg))
                    .setMessage(title + getString(R.string.no_dont_know_characters_full_stop_msg))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DontKnowCharactersActivity.this.finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DontKnowCharactersActivity.this.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } else {
            updateCharacterView();
        }
    }

    /**
     * Called when the activity is about to be destroyed.
     */
    @Override
    protected void onDestroy() {
        // Closes the three helpers opened in onCreate and releases any player left from the last
        // sound.
        pinyinDb.close(); pinyinDb = null;
        dontKnowCharacterDb.close(); dontKnowCharacterDb = null;
        wordDb.close(); wordDb = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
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
     * Saves the UI state (current index, pinyin and word display) and the list of characters.
     * @param outState The out state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones onCreate reads when savedInstanceState is not null.
        outState.putInt("index", index);
        outState.putBoolean("pinyin", pinyinShown);
        outState.putBoolean("word", wordsShown);

        outState.putParcelableArrayList("list", characters);
    }

    /**
     * Check the vector of characters and load it up.
     */
    private void loadCharacters() {
        // Starts from the first character; with all lessons the whole textbook's list is read,
        // otherwise only the lesson's.
        index = 0;

        // Input characters
        if ("com.dorteza.zibaobao.ALL_LESSON".equals(lesson)) {
            characters = dontKnowCharacterDb.getCharactersByTextbook(textbook);
        } else {
            characters = dontKnowCharacterDb.getCharactersByTextbookAndLesson(textbook, lesson);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector first so that flings reach SwipeListener.
        if (gestureDetector.onTouchEvent(event))
            return true;
        else
            return super.onTouchEvent(event);
    }

    // Class that lets the user switch to previous/next character by swiping
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Vertical travel over 500 pixels ignores the fling. Otherwise a horizontal travel
                // over 100 with speed over 100 counts: a start at x 600 and an end at x 400 gives
                // diff 200 and shows the next character.
                float diffAbs = Math.abs(e1.getY() - e2.getY());
                float diff = e1.getX() - e2.getX();

                if (diffAbs > 500) {
                    return false;
                }

                if (diff > 100 && Math.abs(velocityX) > 100) {
                    // Swipe right to left
                    showNext();
                } else if (-diff > 100 && Math.abs(velocityX) > 100) {
                    // Swipe left to right
                    showPrevious();
                }
            } catch (Exception e) {
                // Any exception while handling the gesture is logged and the fling is ignored.
                Log.e("YourActivity", "Error on gestures");
            }

            // Always returns false, even after a move, so onTouchEvent falls through to the
            // default handling.
            return false;
        }
    }

    /**
     * Called when the user presses the pronunciation button.
     * @param v This view.
     */
    public void pronounce(View v) {
        // Clearing first drops any remaining syllables of an earlier word; playNextSound then
        // stops whatever is still playing.
        soundQueue.clear();

        String pinyin = null;
        // Uses the stored pinyin number if there is one, otherwise the first reading of the
        // character.
        if (characters.get(index).getPinyinNumber() != null) {
            pinyin = characters.get(index).getPinyinNumber();
        } else {
            pinyin = pinyinDb.getFirstPinyinNumber(characters.get(index).getCharacter());
        }
        soundQueue.add(pinyin);

        playNextSound();
    }

    /**
     * Called when the user presses the dictionary button.
     * @param v This view.
     */
    public void showDictionary(View v) {
        Intent showDictionary = new Intent(this, DictionaryActivity.class);
        // Opens the dictionary on the current character's text.
        showDictionary.putExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS", characters.get(index).getCharacter());
        startActivity(showDictionary);
    }

    /**
     * Called when the user presses the tong yin zi button.
     * @param v This view.
     */
    public void showTongYinZi(View v) {
        Intent showTongYinZi = new Intent(this, TongYinZiActivity.class);
        // Passes the textbook type, the character and its pinyin number, which may be null, to the
        // homophone screen.
        showTongYinZi.putExtra("com.dorteza.zibaobao.TEXTBOOK_TYPE", textbookType);
        showTongYinZi.putExtra("com.dorteza.zibaobao.CHARACTER", characters.get(index).getCharacter());
        showTongYinZi.putExtra("com.dorteza.zibaobao.PINYIN_NUMBER", characters.get(index).getPinyinNumber());

        startActivity(showTongYinZi);
    }

    /**
     * Called when the user presses the xing jin zi button.
     * @param v This view.
     */
    public void showXingJinZi(View v) {
        Intent showXingJinZi = new Intent(this, XingJinZiActivity.class);
        // Passes the same three extras as showTongYinZi, to the similar-character screen.
        showXingJinZi.putExtra("com.dorteza.zibaobao.TEXTBOOK_TYPE", textbookType);
        showXingJinZi.putExtra("com.dorteza.zibaobao.CHARACTER", characters.get(index).getCharacter());
        showXingJinZi.putExtra("com.dorteza.zibaobao.PINYIN_NUMBER", characters.get(index).getPinyinNumber());

        startActivity(showXingJinZi);
    }

    /**
     * Called when the user press the pinyin checkbox.
     * @param v This view.
     */
    public void togglePiyinDisplay(View v) {
        // Flips the flag and redraws only the pinyin line, using the same lookup as
        // updateCharacterView.
        pinyinShown = !pinyinShown;
        TextView textViewPinyin = findViewById(R.id.textViewPinyin);
        String pinyin = " ";
        if (pinyinShown) {
            if (characters.get(index).getPinyinNumber() != null) {
                pinyin = pinyinDb.getPinyinByNumber(characters.get(index).getPinyinNumber());
            } else {
                pinyin = pinyinDb.getFirstPinyin(characters.get(index).getCharacter());
            }
        }
        textViewPinyin.setText(pinyin);
    }

    /**
     * Called when the user press the word checkbox.
     * @param v This view.
     */
    public void toggleWordDisplay(View v) {
        // Only visibility changes; the rows were already built by updateWordList.
        wordsShown = !wordsShown;
        LinearLayout linearLayoutWordList = findViewById(R.id.wordListView);
        linearLayoutWordList.setVisibility(wordsShown ? View.VISIBLE : View.INVISIBLE);
    }

    // Class that declares the behavior when the user taps on one of the words.
    private class WordClickListener implements View.OnClickListener {
        // The index inside the currentWords list of the word to pronounce.
        private int index = 0;

        // Constructor
        public WordClickListener(int index) {
            super();
            this.index = index;
        }

        // The triggered behavior
        @Override
        public void onClick(View view) {
            // Queues the pinyin number of every character in the tapped word, so a two-character
            // word plays two sounds in order, then starts the first.
            CharacterPinyin characterPinyin = currentWords.get(index);

            soundQueue.clear();

            ArrayList<WordDefinition> definitions = pinyinDb.toPinyinList(characterPinyin);

            for (int loop = 0; loop < definitions.size(); loop++) {
                soundQueue.add(definitions.get(loop).getPinyinNumber());
            }

            playNextSound();
        }
    }
}
