/*
 * Runs a flash-card screen for the characters of one lesson, or of every lesson in a textbook.
 * onCreate reads the textbook and lesson ids from the intent and opens the databases. It then
 * builds the character list, either fresh through loadCharacters or from the saved bundle. The
 * shared index into that list drives every update: buttons and horizontal flings move it through
 * advance and retreat, and both end in refreshCharacter, which redraws the character, pinyin,
 * counter, arrows and word list. Sounds play through one MediaPlayer at a time, fed from a queue
 * that the completion callback drains.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User interface showing pinyin and frequently used words of a Chinese
 * character.
 * 
 * Clicking on a word plays its pronunciation.
 */
public class ReadCharacterActivity extends AppCompatActivity implements
        MediaPlayer.OnCompletionListener
{
    /**
     * onCreate picks TEXTBOOK_TYPE_XIAO for textbook ids starting with "G" and TEXTBOOK_TYPE_DA
     * for all others; the choice is only passed on to the Tong Yin Zi and Xing Jin Zi screens.
     */
    private static final String TEXTBOOK_TYPE_DA = "xiaoxuegaojihuawen";
    private static final String TEXTBOOK_TYPE_XIAO = "xiaoxuehuawen";
    private String textbookId = null;
    private String textbookType = null;
    private String lesson = null;
    /**
     * Textbook metadata keyed by textbook id; only its "title" field is read, to build the
     * all-lesson title.
     */
    private HashMap<String, JSONObject> textbookTitles = null;
    /**
     * Lesson objects of the current textbook keyed by lesson id; "id" and "read" are read to build
     * entries, and "name" is read for the title.
     */
    private HashMap<String, JSONObject> lessons = null;
    /**
     * Cards in display order, either lesson order or shuffled; index points into it, and the whole
     * list is saved so a shuffled order survives recreation.
     */
    private ArrayList<CharacterEntry> characters = null;

    private PinyinDatabase pinyinDb = null;
    private DontKnowCharacterDb dontKnowCharacterDb = null;
    private WordDatabase wordDb = null;
    private PurchaseDatabase progress = null;
    /**
     * Position of the card on screen; retreat clamps it at 0 and advance clamps it at the last
     * position.
     */
    private int index = 0;
    /**
     * Up to three words for the current card as fetched by showWordList; WordClickListener looks
     * its word up here by position.
     */
    private ArrayList<CharacterPinyin> wordGroups = null;
    /**
     * The display flags below are saved in onSaveInstanceState and restored in onCreate under the
     * keys "pinyin", "order" and "word".
     */
    private boolean showPinyin = true;
    private boolean inOrder = true;
    private boolean showWords = true;

    /**
     * At most one player exists at a time: playNextSound releases the old one before playSound
     * creates the next, and onDestroy releases whatever is left.
     */
    private MediaPlayer player = null;
    /**
     * Sound names waiting to play; the head is taken off after each start, and each completion
     * plays the next one.
     */
    private ArrayList<String> pronunciationQueue = new ArrayList<String>();
    private GestureDetector gestureDetector;

    /**
     * Adds the characters of a lesson to the list.
     * 
     * @param targets
     *            target list where the characters will be added.
     * @param lesson
     *            lesson object.
     */
    private void addCharactersFrom(ArrayList<CharacterEntry> targets,
            JSONObject lesson)
    {
        try
        {
            // "read" holds space-separated tokens. A one-character token is a bare character whose
            // pinyin number is its first reading from pinyinDb. A longer token carries the
            // character first and an explicit pinyin number after it, so a four-character token
            // yields its first character and its last three.
            String lessonId = lesson.getString("id");
            String readCharacters = lesson.getString("read");
            StringTokenizer tokens = new StringTokenizer(readCharacters, " ");
            String token = null;
            String pinyinNumber = null;
            String character = null;
            CharacterEntry entry = null;
            while (tokens.hasMoreTokens())
            {
                token = tokens.nextToken();
                if (token.length() == 1)
                {
                    pinyinNumber = pinyinDb.getFirstPinyinNumber(token);
                    character = token;
                }
                else
                {
                    character = token.substring(0, 1);
                    pinyinNumber = token.substring(1);
                }
                entry = new CharacterEntry(character, lessonId,
                        textbookId, pinyinNumber);
                targets.add(entry);
            }
        }
        catch (JSONException e)
        {
            // Both getString calls run before the loop, so a lesson missing "id" or "read" adds no
            // entries; the exception is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Fills the character list. If the lesson id is the all-lesson id, then
     * all characters from all lessons will be added into the array list.
     */
    private void loadCharacters()
    {
        // Resets the position so a rebuilt list always starts at its first card.
        index = 0;
        ArrayList<CharacterEntry> entries = new ArrayList<CharacterEntry>();
        // In all-lesson mode, the characters of every lesson are concatenated in the order of
        // their lesson ids, sorted by plain string comparison.
        if ("com.dorteza.zibaobao.ALL_LESSON".equals(lesson))
        {
            Set<String> lessonIds = this.lessons.keySet();
            String[] sortedLessonId = lessonIds.toArray(new String[lessonIds
                    .size()]);
            Arrays.sort(sortedLessonId);
            for (int i = 0; i < sortedLessonId.length; i++)
            {
                addCharactersFrom(entries,
                        this.lessons.get(sortedLessonId[i]));
            }
        }
        else
        {
            addCharactersFrom(entries, this.lessons.get(this.lesson));          
        }
        if (inOrder)
        {
            characters = new ArrayList<CharacterEntry>(entries);
        }
        else
        {
            characters = new ArrayList<CharacterEntry>();
            int randomPos = 0;
            // Each pass picks a uniform position in [0, size) among the entries left and moves
            // that entry over, so every entry appears exactly once. For example, with 4 left,
            // floor(Math.random() * 4) gives 0 to 3.
            while (entries.size() > 0)
            {
                randomPos = (int) Math.floor(Math.random()
                        * entries.size());
                characters.add(entries.get(randomPos));
                entries.remove(randomPos);
            }
        }
    }

    /**
     * check whether the current textbook is fully purchased or not.
     *  
     * @return true if the textbook has been fully purchased; false if not. 
     */
    private boolean isLessonComplete()
    {
        // Purchase state is checked for the whole textbook, so single-lesson and all-lesson modes
        // share it.
        return this.progress.isGroupPurchased(this.textbookId);
    }

    /**
     * goes to next character.
     */
    private void goNext()
    {
        advance();
    }

    /**
     * goes to previous character.
     */
    private void goPrevious()
    {
        retreat();
    }

    /**
     * plays the next sound in the queue.
     */
    private void playNextSound()
    {
        // Any previous player is stopped if still playing and then released. Next the head of the
        // queue is started and dropped, so completion callbacks walk the queue until it is empty.
        if (this.player != null)
        {
            if (this.player.isPlaying())
            {
                this.player.stop();
            }
            this.player.release();
            this.player = null;
        }
        if (!this.pronunciationQueue.isEmpty())
        {
            playSound(this.pronunciationQueue.get(0));
            pronunciationQueue.remove(0);
        }
    }

    /**
     * play certain sound.
     * 
     * @param newSound
     *            the asset file name excluding .mp3.
     */
    private void playSound(String newSound)
    {
        try
        {
            // The completion listener is set before start so that finishing this sound chains into
            // playNextSound.
            this.player = new MediaPlayer();
            this.player.setOnCompletionListener(this);
            AssetFileDescriptor soundFile = null;
            // The asset path is "sound/" + name + ".mp3". If it is missing, the last character of
            // the name is replaced by "1", so a name ending in 4 retries the same name ending in
            // 1. If that also fails, the IOException is caught below and nothing plays.
            try
            {
                soundFile = getAssets().openFd("sound/" + newSound + ".mp3");
            }
            catch (FileNotFoundException e)
            {
                // fall back to the first tone in case of error.
                soundFile = getAssets().openFd(
                        "sound/" + newSound.substring(0, newSound.length() - 1)
                                + "1" + ".mp3");
            }
            this.player.setDataSource(soundFile.getFileDescriptor(),
                    soundFile.getStartOffset(), soundFile.getLength());
            // setDataSource has already taken the file offset and length, so closing the asset
            // descriptor here does not stop playback.
            soundFile.close();
            // prepare blocks until the player is ready, so start can follow directly.
            this.player.prepare();
            this.player.start();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * opens the purchase dialog.
     */
    private void openPurchase()
    {
        // The purchase screen receives the textbook id under the same extra key this activity
        // reads.
        Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
        purchaseIntent.putExtra("com.dorteza.zibaobao.TEXTBOOK",
                this.textbookId);
        startActivity(purchaseIntent);
    }

    /**
     * moves on to the next character.
     */
    private void advance()
    {
        // In all-lesson mode, with the textbook not purchased, moving past a third of the list
        // opens the purchase screen and returns without redrawing. With 30 characters, 30 / 3 =
        // 10, so the step that makes index 11 opens it.
        this.index++;
        
        // check if free lesson ended
        // if so, show the purchase dialog.
        if ("com.dorteza.zibaobao.ALL_LESSON".equals(this.lesson) && 
            !this.isLessonComplete() && 
            (this.index > characters.size() / 3))
        {
            this.openPurchase();
            return;
        }

        // Past the end, the index is clamped to the last card, the next arrow is disabled and
        // greyed (refreshCharacter only ever re-enables it), and the end-of-list dialog shows; the
        // last card is still redrawn below.
        if (index >= characters.size())
        {
            index = characters.size() - 1;
            ImageButton nextButton = findViewById(R.id.readCharacterNextButton);
            nextButton.setEnabled(false);
            nextButton.setColorFilter(Color.argb(255, 192, 192, 192));
            // show alert dialog
            new AlertDialog.Builder(ReadCharacterActivity.this)
                    .setTitle(R.string.last_character_title)
                    .setMessage(R.string.last_character_content)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener()
                            {
                                // isFinishing is checked because the dialog can be confirmed while
                                // the activity is already closing.
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    // only when the textbook has been fully
                                    // purchased, we consider asking user to
                                    // rate the app.
                                    if (isLessonComplete() && !isFinishing())
                                    {
                                        AppRater.rateIfDue(ReadCharacterActivity.this);
                                    }
                                }
                            }).setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
        refreshCharacter();
    }

    /**
     * moves to the previous character.
     */
    private void retreat()
    {
        // At the first card this just redraws the same card.
        index--;
        if (index < 0)
        {
            index = 0;
        }
        refreshCharacter();
    }

    /**
     * updates the screen with new character information.
     */
    private void refreshCharacter()
    {
        // Needs a non-empty list and an index in range; onCreate skips this call for an empty
        // lesson.
        TextView characterDisplay = this
                .findViewById(R.id.readCharacterCharacterDisplay);
        characterDisplay.setText(characters.get(index).getCharacter());
        TextView pinyinHeader = this
                .findViewById(R.id.textViewPinyin);
        String pinyinText = " ";
        if (showPinyin)
        {
            // An explicit pinyin number from the lesson data wins; without one, the character's
            // first pinyin is shown. While pinyin is hidden, a single space is written instead.
            pinyinText = characters.get(index).getPinyinNumber() != null ? pinyinDb
                    .getPinyinByNumber(characters.get(index).getPinyinNumber()) : pinyinDb
                    .getFirstPinyin(characters.get(index).getCharacter());
        }
        pinyinHeader.setText(pinyinText);

        TextView indexDisplay = this
                .findViewById(R.id.textViewIndex);
        // The counter is 1-based, so index 0 of 25 cards shows "1/25".
        indexDisplay.setText((index + 1) + "/" + characters.size());
        int arrowColor = Color.argb(255, 0, 0, 0);
        ImageButton prevButton = findViewById(R.id.readCharacterPreviousButton);
        ImageButton nextButton = findViewById(R.id.readCharacterNextButton);
        // Previous is disabled and grey only at index 0. Next is re-enabled and black everywhere
        // except the last card, but it is never disabled here; advance does that when the end is
        // reached.
        if (this.index == 0)
        {
            prevButton.setEnabled(false);
            arrowColor = Color.argb(255, 192, 192, 192);
        }
        else
        {
            prevButton.setEnabled(true);
        }
        prevButton.setColorFilter(arrowColor);
        if (this.index != characters.size() - 1)
        {
            nextButton.setEnabled(true);
            nextButton.setColorFilter(Color.argb(255, 0, 0, 0));
        }
        // The word list is rebuilt on every refresh even while hidden, so toggling visibility
        // always shows words for the current card.
        showWordList();
    }

    /**
     * refreshes the character count on the don't know button.
     */
    private void updateDontKnowCount()
    {
        // The count covers the whole textbook in all-lesson mode and only this lesson otherwise.
        // The button shows the label followed by the count in parentheses, such as "(3)".
        int dontKnownCount = 0;
        Button dontKnowButton = findViewById(R.id.lessonDontKnowCharacterButton);
        if ("com.dorteza.zibaobao.ALL_LESSON".equals(this.lesson))
        {
            dontKnownCount = this.dontKnowCharacterDb.countByTextbook(this.textbookId);
        }
        else
        {
            dontKnownCount = this.dontKnowCharacterDb.countByTextbookAndLesson(
                    this.textbookId, this.lesson);
        }
        dontKnowButton.setText(getString(R.string.bu_ren_shi_de_zi) + "("
                + dontKnownCount + ")");
    }

    /**
     * shows up to 3 words containing the character.
     */
    private void showWordList()
    {
        // Words are fetched for this character and its pinyin number, which may be null, with a
        // limit of 3. The old views are removed first so groups do not pile up across refreshes.
        wordGroups = wordDb.queryWordsByCharacterAndPinyin(characters
                .get(index).getCharacter(), characters.get(index).getPinyinNumber(),
                3);
        LinearLayout wordListView = findViewById(R.id.wordListView);
        wordListView.removeAllViews();

        for (int i = 0; i < wordGroups.size(); i++)
        {
            // for each group of words, we get the pinyin so that each
            // character has a pinyin.
            ArrayList<WordDefinition> pinyinGroups = pinyinDb
                    .toPinyinList(wordGroups.get(i));
            LinearLayout wordGroupView = new LinearLayout(this);
            wordGroupView.setOrientation(LinearLayout.HORIZONTAL);
            // Padding depends on orientation: 20 px sideways in portrait, 10 px above and below in
            // landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                wordGroupView.setPadding(20, 5, 20, 5);
            }
            else
            {
                wordGroupView.setPadding(5, 10, 5, 10);
            }

            for (int j = 0; j < pinyinGroups.size(); j++)
            {
                LinearLayout wordLayout = new LinearLayout(this);
                wordLayout.setOrientation(LinearLayout.VERTICAL);
                wordLayout.setClickable(true);
                // The column and both of its text views each get a listener with the same group
                // index i, so tapping any syllable plays the whole word.
                wordLayout.setOnClickListener(new WordClickListener(i));

                TextView pinyinTextView = new TextView(this);
                pinyinTextView.setGravity(Gravity.CENTER);
                pinyinTextView.setText(pinyinGroups.get(j).getPinyin());
                pinyinTextView.setClickable(true);
                pinyinTextView.setOnClickListener(new WordClickListener(i));
                pinyinTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.word_pinyin_size));
                pinyinTextView.setPadding(2, 0, 2, 0);
                wordLayout.addView(pinyinTextView);

                TextView charTextView = new TextView(this);
                charTextView.setGravity(Gravity.CENTER);
                charTextView.setText(pinyinGroups.get(j).getText());
                charTextView.setClickable(true);
                charTextView.setOnClickListener(new WordClickListener(i));
                charTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.word_char_size));
                charTextView.setPadding(5, 0, 5, 0);
                wordLayout.addView(charTextView);
                wordGroupView.addView(wordLayout);
            }
            wordListView.addView(wordGroupView);
        }
    }

    /**
     * when the don't know button is clicked.
     * 
     * @param v
     *            the clicked object.
     */
    public void dontKnow(View v)
    {
        // The entry is saved before advance changes index, and the count is redrawn before moving
        // on, so the button reflects the new state.
        this.dontKnowCharacterDb.saveCharacter(this.characters.get(this.index));
        this.updateDontKnowCount();
        advance();
    }

    /**
     * when the know this character button is clicked.
     * 
     * @param v
     *            the clicked view.
     */
    public void know(View v)
    {
        // Only the character string is passed here, whereas saveCharacter receives the full entry
        // with lesson, textbook and pinyin.
        this.dontKnowCharacterDb.removeCharacter(this.characters.get(this.index).getCharacter());
        this.updateDontKnowCount();
        advance();
    }

    /**
     * hook into the media player stop event to play the queued sound if there
     * is any.
     */
    @Override
    public void onCompletion(MediaPlayer player)
    {
        // Each finished sound triggers the next queued one; this chaining is what plays the
        // syllables of a word in order.
        this.playNextSound();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_character);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = null;
        this.gestureDetector = new GestureDetector(this,
                new FlingListener());

        Intent callerIntent = this.getIntent();
        // Both extras are expected; textbookId is used right away for the type, the lessons and
        // the purchase lookups.
        this.textbookId = callerIntent
                .getStringExtra("com.dorteza.zibaobao.TEXTBOOK");
        this.lesson = callerIntent
                .getStringExtra("com.dorteza.zibaobao.LESSON");
        this.textbookType = this.textbookId.startsWith("G") ? TEXTBOOK_TYPE_XIAO
                : TEXTBOOK_TYPE_DA;
        this.lessons = DataLoader.loadLessons(this,
                this.textbookId);
        this.textbookTitles = DataLoader.loadTextbooks(this);
        this.progress = new PurchaseDatabase(this);
        // set the activity title.
        if ("com.dorteza.zibaobao.ALL_LESSON".equals(this.lesson))
        {
            // special treatment for the all lesson case.
            try
            {
                title = this.textbookTitles.get(this.textbookId)
                        .getString("title");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            this.setTitle(title + this.getString(R.string.shi_du_zi));
        }
        else
        {
            if (this.lessons != null)
            {
                try
                {
                    JSONObject lesson = this.lessons.get(this.lesson);
                    if (lesson != null)
                    {
                        title = lesson
                                .getString("name");
                        this.setTitle(title
                                + this.getString(R.string.shi_du_zi));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Open database
        this.pinyinDb = new PinyinDatabase(this);
        this.dontKnowCharacterDb = new DontKnowCharacterDb(this);
        this.wordDb = new WordDatabase(this);
        // The databases above must be open before loadCharacters, because bare-character tokens
        // need pinyinDb. On recreation, index, flags and the saved list are restored instead, so
        // position and shuffled order survive rotation.
        if (savedInstanceState == null)
        {
            this.loadCharacters();
        }
        else
        {
            this.index = savedInstanceState.getInt("index");
            this.showPinyin = savedInstanceState.getBoolean("pinyin");
            this.showWords = savedInstanceState.getBoolean("word");
            this.inOrder = savedInstanceState.getBoolean("order");
            this.characters = savedInstanceState.getParcelableArrayList("list");
        }
        Switch orderSwitch = findViewById(R.id.orderSwitch);
        // The switch is set from the possibly restored inOrder so it matches the list order.
        orderSwitch.setChecked(this.inOrder);
        // set Kaiti font for the character display
        TextView characterDisplay = this
                .findViewById(R.id.readCharacterCharacterDisplay);
        // set Kai Ti font for the big character display
        try
        {
            Typeface kaitiFont = Typeface.createFromAsset(this.getAssets(),
                    "fonts/kaiti.ttf");
            // If loading the font fails, the exception is printed and the default typeface stays.
            if (kaitiFont != null)
            {
                characterDisplay.setTypeface(kaitiFont);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!this.showPinyin)
        {
            TextView pinyinHeader = this
                    .findViewById(R.id.textViewPinyin);
            pinyinHeader.setText(" ");
        }
        LinearLayout wordListView = findViewById(R.id.wordListView);
        // INVISIBLE rather than GONE keeps the list's layout space while the words are hidden.
        wordListView.setVisibility(this.showWords ? View.VISIBLE
                : View.INVISIBLE);
        // An empty lesson would make refreshCharacter fail on get(0), so a dialog naming the
        // lesson appears instead, and its OK button finishes the activity.
        if (this.characters.size() == 0)
        {
            // no read character in the lesson, inform the user and finish.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.no_read_characters_msg)
                    .setMessage(
                            title
                                    + this.getString(R.string.no_read_characters_full_stop_msg))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
        else
        {
            this.refreshCharacter();
        }
        // The count is drawn in both branches, including for an empty lesson.
        this.updateDontKnowCount();
    }

    @Override
    protected void onDestroy()
    {
        // Each database is closed and its field nulled, and the player is released even if it is
        // still playing.
        if (this.pinyinDb != null)
        {
            this.pinyinDb.close();
        }
        this.pinyinDb = null;
        if (this.dontKnowCharacterDb != null)
        {
            this.dontKnowCharacterDb.close();
        }
        this.dontKnowCharacterDb = null;
        if (this.wordDb != null)
        {
            this.wordDb.close();
        }
        this.wordDb = null;
        if (this.player != null)
        {
            this.player.release();
        }
        this.player = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case android.R.id.home:
            // The toolbar's up arrow behaves like the back button.
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        // The count is redrawn on every resume so that changes made while other screens were on
        // top are shown.
        this.updateDontKnowCount();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("index", this.index);
        outState.putBoolean("pinyin", this.showPinyin);
        outState.putBoolean("word", this.showWords);
        outState.putBoolean("order", this.inOrder);
        // serialize all characters in this lesson.
        outState.putParcelableArrayList("list", this.characters);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches go to the fling detector first and reach the default handling only when it
        // reports them as not consumed.
        if (this.gestureDetector.onTouchEvent(event))
        {
            return true;
        }
        else
        {
            return super.onTouchEvent(event);
        }
    }

    /**
     * plays the pronunciation of the current character.
     * 
     * @param v
     *            the view which caused the event.
     */
    public void pronounce(View v)
    {
        // Clearing first drops any pending word syllables so only this character is heard. Without
        // an explicit pinyin number, the character's first pinyin number is used.
        this.pronunciationQueue.clear();
        String pinyinNumber = characters.get(this.index).getPinyinNumber() != null ? characters
                .get(this.index).getPinyinNumber() : this.pinyinDb
                .getFirstPinyinNumber(characters.get(this.index).getCharacter());
        this.pronunciationQueue.add(pinyinNumber);
        this.playNextSound();
    }

    /**
     * call the dictionary activity.
     * 
     * @param v
     *            the source view.
     */
    public void showDictionary(View v)
    {
        Intent intent = new Intent(this, DictionaryActivity.class);
        // The dictionary receives only the current character.
        intent.putExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS",
                characters.get(this.index).getCharacter());
        this.startActivity(intent);
    }

    /**
     * move from this activity to the character activity to display characters
     * that the user does not know.
     * 
     * @param v
     *            the display that has been clicked.
     */
    public void showDontKnownCharacters(View v)
    {
        // the list is only available for a purchased textbook; otherwise open
        // the purchase screen.
        if (this.isLessonComplete())
        {
            Intent callerIntent = new Intent(this,
                    DontKnowCharactersActivity.class);
            callerIntent.putExtra("com.dorteza.zibaobao.TEXTBOOK",
                    this.textbookId);
            callerIntent.putExtra("com.dorteza.zibaobao.LESSON",
                    this.lesson);
            this.startActivity(callerIntent);
        }
        else
        {
            this.openPurchase();
        }
    }

    /**
     * display next character.
     * 
     * @param v
     *            the clicked view.
     */
    public void showNextCharacter(View v)
    {
        advance();
    }

    /**
     * display previous character.
     * 
     * @param v
     *            the view that was clicked.
     */
    public void showPreviousCharacter(View v)
    {
        retreat();
    }

    /**
     * navigate to the Tong Yin Zi activity.
     * 
     * @param v
     *            the clicked view.
     */
    public void showTongYinZi(View v)
    {
        Intent callerIntent = new Intent(this, TongYinZiActivity.class);
        // The target screen receives the textbook type, the current character and its pinyin
        // number, which may be null.
        callerIntent.putExtra("com.dorteza.zibaobao.TEXTBOOK_TYPE",
                this.textbookType);
        callerIntent.putExtra("com.dorteza.zibaobao.CHARACTER", characters
                .get(this.index).getCharacter());
        callerIntent.putExtra("com.dorteza.zibaobao.PINYIN_NUMBER", characters.get(
                this.index).getPinyinNumber());
        this.startActivity(callerIntent);
    }

    /**
     * navigate to the xing jin zi activity.
     * 
     * @param v
     *            the clicked view.
     */
    public void showXingJinZi(View v)
    {
        Intent callerIntent = new Intent(this, XingJinZiActivity.class);
        // Same extras as showTongYinZi, sent to the Xing Jin Zi screen.
        callerIntent.putExtra("com.dorteza.zibaobao.TEXTBOOK_TYPE",
                this.textbookType);
        callerIntent.putExtra("com.dorteza.zibaobao.CHARACTER", characters
                .get(this.index).getCharacter());
        callerIntent.putExtra("com.dorteza.zibaobao.PINYIN_NUMBER", characters.get(
                this.index).getPinyinNumber());
        this.startActivity(callerIntent);
    }

    /**
     * re-organizes the content of the activity based on whether user changes
     * the order.
     * 
     * @param v
     *            the view that is clicked.
     */
    public void toggleOrder(View v)
    {
        Switch orderSwitch = findViewById(R.id.orderSwitch);
        // loadCharacters rebuilds the list from the lesson data, reshuffling when the switch is
        // off, and already resets index, so the user starts over at the first card.
        this.inOrder = orderSwitch.isChecked();
        this.loadCharacters();
        this.index = 0;
        this.refreshCharacter();
    }

    /**
     * this method is called when the user wants to toggle the pinyin display.
     * 
     * @param v
     *            the source view.
     */
    public void togglePiyinDisplay(View v)
    {
        // Uses the same pinyin rule as refreshCharacter but leaves the word list and arrows
        // untouched.
        this.showPinyin = !this.showPinyin;
        TextView pinyinHeader = this
                .findViewById(R.id.textViewPinyin);
        String pinyinText = " ";
        if (this.showPinyin)
        {
            pinyinText = characters.get(index).getPinyinNumber() != null ? pinyinDb
                    .getPinyinByNumber(characters.get(index).getPinyinNumber()) : pinyinDb
                    .getFirstPinyin(characters.get(index).getCharacter());
        }
        pinyinHeader.setText(pinyinText);
    }

    /**
     * this method is called when the user wants to toggle the word display.
     * 
     * @param v
     *            the view that the user clicks to trigger the event.
     */
    public void toggleWordDisplay(View v)
    {
        // Only visibility changes; the words themselves are rebuilt on each refresh.
        this.showWords = !this.showWords;
        LinearLayout wordListView = findViewById(R.id.wordListView);
        wordListView.setVisibility(this.showWords ? View.VISIBLE
                : View.INVISIBLE);
    }

    /**
     * Swipe handler that moves to the next or previous character.
     */
    private class FlingListener extends
            GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY)
        {

            try
            {
                // A start x of 600 and an end x of 450 give diff 150 > 100, so a horizontal speed
                // over 100 moves to the next card; a negative diff below -100 goes back. Vertical
                // travel over 500 px ignores the gesture, and the method always returns false.
                float diffAbs = Math.abs(e1.getY() - e2.getY());
                float diff = e1.getX() - e2.getX();

                if (diffAbs > 500)
                {
                    // Too steep
                    return false;
                }
                if ((diff > 100) && (Math.abs(velocityX) > 100))
                {
                    // Right to left swipe
                    goNext();
                }
                else if ((-diff > 100) && (Math.abs(velocityX) > 100))
                {
                    // Left to right swipe
                    goPrevious();
                }
            }
            catch (Exception ex)
            {
                // Any exception while reading the events is logged, and the fling is ignored.
                Log.e("YourActivity", "Error on gestures");
            }
            return false;
        }
    }

    /**
     * plays the pronunciation of a clicked word.
     */
    private class WordClickListener implements View.OnClickListener
    {
        /**
         * Index into wordGroups of the word to play. The listeners are recreated every time
         * showWordList rebuilds the views, so the index stays in step with the current wordGroups.
         */
        private int position = 0;

        /**
         * Creates a new word click handler.
         * 
         * @param position
         *            position of the word in the list.
         */
        public WordClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // The previous queue is dropped, and each syllable's pinyin number is queued as a
            // sound name to play in order.
            CharacterPinyin word = wordGroups.get(this.position);
            pronunciationQueue.clear();
            // Each syllable's pinyin entry becomes one queued sound name, and playNextSound starts
            // the first.
            ArrayList<WordDefinition> pinyinWords = pinyinDb
                    .toPinyinList(word);
            for (int i = 0; i < pinyinWords.size(); i++)
            {
                pronunciationQueue.add(pinyinWords.get(i).getPinyinNumber());
            }
            playNextSound();
        }
    }

}
