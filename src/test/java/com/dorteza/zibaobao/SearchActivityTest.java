/*
 * Types queries into the toolbar SearchView of SearchActivity and checks the rows in the list
 * adapter and the intents the activity starts. Pinyin queries match regardless of case and a
 * trailing space, and initials match words. A chosen word or Chinese text opens DictionaryActivity
 * with its characters, and a query with no match shows a dialog. The test must assign the activity
 * field before calling any helper.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTest {

    private SearchActivity activity;

    /**
     * setQuery with submit true runs the submit listener at once, so the returned list already
     * holds that query's results.
     */
    private ListView search(String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery(query, true);
        return activity.findViewById(R.id.listview);
    }

    private static String row(ListView list, int position) {
        CharacterPinyin item = (CharacterPinyin) list.getAdapter().getItem(position);
        // For a character row, the third field holds its words separated by newlines; for a word
        // row it is empty, which leaves a trailing space, as in "大人 dà'rén ".
        return item.getCharacter() + " " + item.getPinyin() + " " + item.getAltPinyin();
    }

    private Intent started() {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // next started activity, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void findsCharactersAndWordsByPinyinAndOpensTheDictionary() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        // Upper case and a trailing space still match rén, which yields the two characters 人 and 仁
        // with their words.
        ListView list = search("REN ");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("人 rén 大人 dà rén\n人口 rén kǒu\n好人 hǎo rén", row(list, 0));
        assertEquals("仁 rén 仁爱 rén ài", row(list, 1));

        // "dr" matches the initials of dà rén, and the word's pinyin keeps its apostrophe
        // separator.
        list = search("dr");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("大人 dà'rén ", row(list, 0));
        list.performItemClick(null, 0, 0);
        Intent dictionary = started();
        assertEquals(".DictionaryActivity", dictionary.getComponent().getShortClassName());
        assertEquals("大人", dictionary.getStringExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS"));

        // Chinese text opens the dictionary of the characters it knows.
        search("我们");
        assertEquals("我", started().getStringExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS"));

        search("xyz");
        assertEquals(app.getString(R.string.character_not_found_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
