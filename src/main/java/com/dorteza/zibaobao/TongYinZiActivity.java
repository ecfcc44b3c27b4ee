/*
 * Lists characters from one textbook that share the pinyin of a given character, each with a few
 * example words and their pinyin. The character, its pinyin number and the textbook type come in
 * as intent extras. onCreate opens the three databases and binds the adapter to the shared
 * characters list before loadCharacterList fills it. Tapping a row opens DictionaryActivity for
 * that row's character, found by the same list position the adapter shows. onDestroy closes the
 * databases.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class TongYinZiActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private String textbookType = "";
    private String character = "";
    private String pinyinNumber = "";
    private PinyinDatabase pinyinDb = null;
    private CharacterIndex characterIndex = null;
    private WordDatabase wordDb = null;
    private ListView listView;
    /**
     * This list object backs the adapter, so it is cleared and refilled in place, never replaced,
     * and positions in it match the rows on screen.
     */
    private ArrayList<CharacterPinyin> characters = new ArrayList<>();
    SearchResultAdapter adapter = null;


    /**
     * Rebuilds the list with the queried character first, then each other character with the same
     * textbook type and pinyin number. A word's line is its text, a space, then each syllable's
     * pinyin joined by spaces, and lines are joined with newlines; for example, a word "AB" with
     * syllables x and y gives "AB x y". The queried character is always added, even with no words.
     * Any other character is added only when its word query returns at least one word.
     */
    private void loadCharacterList() {
        ArrayList<CharacterPinyin> results = characterIndex
                .findCharactersByTextbookAndPinyin(this.textbookType, this.pinyinNumber);

        characters.clear();

        // The queried character's pinyin number is passed, so only words matching that reading are
        // returned; 3 is passed as the last argument.
        ArrayList<CharacterPinyin> words = wordDb.queryWordsByCharacter(this.character, this.pinyinNumber, 3);

        // 查詢的字優先顯示
        String definition = "";

        CharacterPinyin item = new CharacterPinyin(character
                , pinyinDb.getPinyinByNumber(this.pinyinNumber)
                , this.pinyinNumber);

        if (words.size() > 0) {
            for (int i = 0; i < words.size(); i++) {
                ArrayList<WordDefinition> wordDefinitions = pinyinDb
                        .toPinyinList(words.get(i));

                String wordDefinitionString = "";

                for (int j = 0; j < wordDefinitions.size(); j++) {
                    if (j == 0) {
                        wordDefinitionString = wordDefinitions.get(j).getPinyin();
                    } else {
                        wordDefinitionString += " " + wordDefinitions.get(j).getPinyin();
                    }
                }

                if (i == 0) {
                    definition = words.get(i).getCharacter() + " " + wordDefinitionString;
                } else {
                    definition += "\n" + words.get(i).getCharacter() + " " + wordDefinitionString;
                }
            }

            // The altPinyin slot carries the example-word text rather than a second pinyin, and it
            // stays unset when no words are found.
            item.setAltPinyin(definition);
        }

        characters.add(item);

        for (CharacterPinyin result : results) {

            // Skips the queried character so it does not appear twice in the list.
            if (!character.equals(result.getCharacter())) {
                ArrayList<CharacterPinyin> similarWords = wordDb.queryWordsByCharacter(result.getCharacter(), result.getPinyinNumber(), 3);

                if (similarWords.size() > 0) {
                    String similarDefinition = "";

                    for (int i = 0; i < similarWords.size(); i++) {
                        ArrayList<WordDefinition> wordDefinitions = pinyinDb
                                .toPinyinList(similarWords.get(i));

                        String wordDefinitionString = "";

                        for (int j = 0; j < wordDefinitions.size(); j++) {
                            if (j == 0) {
                                wordDefinitionString = wordDefinitions.get(j).getPinyin();
                            } else {
                                wordDefinitionString += " " + wordDefinitions.get(j).getPinyin();
                            }
                        }

                        if (i == 0) {
                            similarDefinition = similarWords.get(i).getCharacter() + " "
                                    + wordDefinitionString;
                        } else {
                            similarDefinition += "\n" + similarWords.get(i).getCharacter() + " "
                                    + wordDefinitionString;
                        }
                    }

                    // 以同音字的詞語及其解釋做為說明
                    result.setAltPinyin(similarDefinition);

                    characters.add(result);
                }
            }
        }

        // Needed because the list was changed directly and not through the adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tong_yin_zi);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.listview);

        pinyinDb = new PinyinDatabase(this);

        characterIndex = new CharacterIndex(this);

        wordDb = new WordDatabase(this);

        // The adapter must exist before loadCharacterList runs, since that method ends by
        // notifying it.
        adapter = new SearchResultAdapter(this, characters);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        Intent intent = getIntent();

        this.textbookType = intent.getStringExtra("com.dorteza.zibaobao.TEXTBOOK_TYPE");

        this.character = intent.getStringExtra("com.dorteza.zibaobao.CHARACTER");

        this.pinyinNumber = intent.getStringExtra("com.dorteza.zibaobao.PINYIN_NUMBER");

        setTitle(this.character + " " + getString(R.string.de_tong_yin_zi));

        loadCharacterList();
    }

    @Override
    protected void onDestroy() {
        if (pinyinDb != null) {
            pinyinDb.close();
        }

        pinyinDb = null;

        if (characterIndex != null) {
            characterIndex.close();
        }

        characterIndex = null;

        if (wordDb != null) {
            wordDb.close();
        }

        wordDb = null;

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent(this, DictionaryActivity.class);

        intent.putExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS", characters.get(position).getCharacter());

        // With CLEAR_TOP, if a DictionaryActivity is already in the task, the activities above it
        // are cleared and that instance receives the intent rather than a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        this.startActivity(intent);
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
}
