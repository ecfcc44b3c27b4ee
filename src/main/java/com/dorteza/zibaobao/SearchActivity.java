/*
 * Searches characters and words by toneless pinyin typed into a toolbar SearchView and lists the
 * matches; tapping a result opens the dictionary for it. When neither the character index nor the
 * word database matches, the text is cut down to characters the index knows. If any remain, they
 * go straight to the dictionary; otherwise a not-found dialog returns focus to the search box. The
 * query and whether the box had focus survive recreation, and a stored query is searched again
 * once onCreateOptionsMenu has set up the SearchView that performSearch uses.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, 
                                    AdapterView.OnItemClickListener{
    
    /**
     * Latest text in the search box, updated on every edit; it is saved and replayed in
     * onCreateOptionsMenu.
     */
    private String query = "";
    /**
     * Whether the box had focus when state was saved; a fresh start keeps it focused.
     */
    private boolean searchFocused = true;
    private SearchView searchView = null;
    private PinyinDatabase pinyinDb = null;
    private CharacterIndex characterIndex = null;
    private WordDatabase wordDb = null;
    private ListView resultList = null;
    /**
     * Backing list of resultAdapter; it is changed in place and followed by notifyDataSetChanged,
     * so the adapter keeps this same instance.
     */
    private ArrayList<CharacterPinyin> results = new ArrayList<CharacterPinyin>();
    SearchResultAdapter resultAdapter = null;
    
    /**
     * filter out non Chinese characters from the string.
     * 
     * @param value
     *            the string to be filtered,
     * @return the filtered string or empty string if the input string does not
     *         have any Chinese character.
     */
    private String filterCharacters(String value)
    {
        // Checks one UTF-16 char at a time against the character index, so "x" followed by two
        // indexed characters returns just those two, and text with none returns "".
        StringBuilder resultBuilder = new StringBuilder();
        int position = 0;
        String subString = null;
        while (position < value.length())
        {
            subString = value.substring(position, position + 1);
            if (this.characterIndex.hasCharacter(subString))
            {
                resultBuilder.append(subString);
            }
            position++;
        }
        return resultBuilder.toString();
    }
    
    /**
     * performs pinyin search.
     * 
     * @param query
     *            the query string entered by the user.
     * @return true if the query has been performed; false otherwise.
     */
    private boolean performSearch(String query)
    {
        if (query == null)
        {
            return false;
        }
        // The query is lowercased and then trimmed, and both lookups use the same normalized text.
        query = query.toLowerCase();
        query = query.trim();
        ArrayList<CharacterPinyin> searchResult = characterIndex.findCharactersByPinyinNoTone(query);
        ArrayList<CharacterPinyin> wordResult = wordDb.queryWordsByPinyin(query);
        
        // Any non-null query makes this method return true, even when nothing is found.
        if (searchResult.isEmpty() && wordResult.isEmpty())
        {
            // nothing matched the input as pinyin; look for Chinese
            // characters in the text instead.
            String filteredQuery = filterCharacters(query);
            if (filteredQuery.length() > 0)
            {
                Intent intent = new Intent(SearchActivity.this,
                        DictionaryActivity.class);
                intent.putExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS",
                        filteredQuery);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else
            {
                new AlertDialog.Builder(SearchActivity.this)
                        .setTitle(R.string.character_not_found_title)
                        .setMessage(R.string.character_not_found_text)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        searchView.requestFocus();
                                    }
                                })
                        .setIcon(android.R.drawable.ic_dialog_info).show();
            }
        }
        else
        {
            TextView searchDescTextView = findViewById(R.id.searchDescTextView);
            searchDescTextView.setVisibility(View.GONE);
            
            // The results are cleared only on a match, so a failed search leaves the previous
            // results on screen.
            this.results.clear();
            
            for (CharacterPinyin item : searchResult)
            {
                ArrayList<CharacterPinyin> words = wordDb.queryWordsByCharacter(
                        item.getCharacter(), item.getPinyinNumber(),
                        3);
                // Characters with no sample word are left out. Otherwise up to three words become
                // lines of the word followed by its space-separated pinyin, joined by newlines,
                // such as "W1 p1 p2\nW2 p3 p4", stored as the item's alternate pinyin.
                if (words.size() > 0)
                {
                    String pinyin = "";
                    for (int i = 0; i < words.size(); i++)
                    {
                        ArrayList<WordDefinition> pinyinItems = this.pinyinDb
                                .toPinyinList(words.get(i));
                        String wordPinyin = "";
                        for (int j = 0; j < pinyinItems.size(); j++)
                        {
                            if (j == 0)
                            {
                                wordPinyin = pinyinItems.get(j).getPinyin();
                            }
                            else
                            {
                                wordPinyin += " "
                                        + pinyinItems.get(j).getPinyin();
                            }
                        }
                        if (i == 0)
                        {
                            pinyin = words.get(i).getCharacter() + " "
                                    + wordPinyin;
                        }
                        else
                        {
                            pinyin += "\n" + words.get(i).getCharacter()
                                    + " " + wordPinyin;
                        }
                    }
                    item.setAltPinyin(pinyin);
                    this.results.add(item);
                }
            }
            
            // Word matches are listed after all character matches.
            for (CharacterPinyin item : wordResult)
            {
                results.add(item);
            }
            resultAdapter.notifyDataSetChanged();
            searchView.clearFocus();
        }
        return true;
    }
    
    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Each edit is only stored; searching waits for a submit.
        this.query = newText;
        return true;
    }
    
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        return performSearch(query);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        if (savedInstanceState != null)
        {
            // The restored query can replay a search once the menu and SearchView exist.
            query = savedInstanceState.getString("query");
            searchFocused = savedInstanceState
                    .getBoolean("search_focused");
            
        }
        this.resultList = findViewById(R.id.listview);
        this.pinyinDb = new PinyinDatabase(this);
        this.characterIndex = new CharacterIndex(this);
        this.wordDb = new WordDatabase(this);
        // The adapter receives the results list itself, which performSearch later refills.
        resultAdapter = new SearchResultAdapter(this, results);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        this.searchView = (SearchView) item.getActionView();
        if (this.searchView != null)
        {
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(getString(R.string.search_hint));
            if (this.query != null && this.query.length() > 0)
            {
                this.searchView.setQuery(query, false);
            }
            searchView.setFocusable(true);
            searchView.setSubmitButtonEnabled(true);
            searchView.setIconified(false);
            // The box is first given focus, then cleared again if the restored state says it was
            // unfocused.
            searchView.requestFocusFromTouch();
            if (!this.searchFocused)
            {
                searchView.clearFocus();
            }
        }
        // The search reruns only here, after searchView is assigned, because performSearch calls
        // methods on it.
        if (this.query.length() > 0)
        {
            this.performSearch(query);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy()
    {
        // The three databases are each closed and their fields nulled.
        if (this.pinyinDb != null)
        {
            this.pinyinDb.close();
        }
        this.pinyinDb = null;
        if (this.characterIndex != null)
        {
            this.characterIndex.close();
        }
        this.characterIndex = null;
        if (this.wordDb != null)
        {
            this.wordDb.close();
        }
        this.wordDb = null;
        super.onDestroy();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        Intent intent = new Intent(SearchActivity.this,
                DictionaryActivity.class);
        // position indexes results in the same order the adapter displays them.
        intent.putExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS",
                results.get(position).getCharacter());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("query", this.query);
        // Focus is saved only when the SearchView exists; otherwise getBoolean yields false on
        // restore.
        if (this.searchView != null)
        {
            outState.putBoolean("search_focused",
                    this.searchView.hasFocus());
        }
    }
    
}
