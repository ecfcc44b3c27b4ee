/*
 * Opens the read screen on the third character of a lesson and starts the homophone or look-alike
 * screen from it. The tests check the list rows and which characters a tapped row sends to the
 * dictionary. Each row is read through the adapter's CharacterPinyin item as character, pinyin and
 * words.
 */
package com.dorteza.zibaobao;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomophoneAndLookAlikeTest extends AppTest {

    private ReadCharacterActivity readThirdCharacterOf(String textbook, String lesson) {
        Intent intent = new Intent(app, ReadCharacterActivity.class)
                .putExtra("com.dorteza.zibaobao.TEXTBOOK", textbook)
                .putExtra("com.dorteza.zibaobao.LESSON", lesson);
        ReadCharacterActivity reader = Robolectric.buildActivity(ReadCharacterActivity.class, intent).setup().get();
        // Two steps forward from the first character reach the third.
        reader.showNextCharacter(null);
        reader.showNextCharacter(null);
        return reader;
    }

    private static String row(ListView list, int position) {
        CharacterPinyin item = (CharacterPinyin) list.getAdapter().getItem(position);
        // getAltPinyin carries the row's words, one "word pinyin" pair per line, as the assertions
        // show.
        return item.getCharacter() + " " + item.getPinyin() + " " + item.getAltPinyin();
    }

    private static String openedCharacters(Activity activity, ListView list, int position) {
        // No view is passed, so only the position identifies the tapped row.
        list.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity().getStringExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS");
    }

    @Test
    public void listsHomophonesOfTheTextbookSeriesWithTheirWords() {
        // The third character of G1_1 lesson 03 is 下.
        ReadCharacterActivity reader = readThirdCharacterOf("G1_1", "03");
        reader.showTongYinZi(null);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        TongYinZiActivity activity = Robolectric.buildActivity(TongYinZiActivity.class, intent).setup().get();
        assertEquals("下 的同音字", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.listview);
        // Two homophones are listed: 下 itself and 夏, each with its words.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("下 xià 上下 shàng xià\n下山 xià shān", row(list, 0));
        assertEquals("夏 xià 夏天 xià tiān", row(list, 1));
        assertEquals("夏", openedCharacters(activity, list, 1));
    }

    @Test
    public void listsLookAlikesForEachReadingThatHasWords() {
        // The third character of AG1_1 lesson 01 is 水; it and its look-alike 永 are listed.
        ReadCharacterActivity reader = readThirdCharacterOf("AG1_1", "01");
        reader.showXingJinZi(null);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        XingJinZiActivity activity = Robolectric.buildActivity(XingJinZiActivity.class, intent).setup().get();
        assertEquals("水 的形近字", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("水 shuǐ 山水 shān shuǐ\n水火 shuǐ huǒ\n河水 hé shuǐ", row(list, 0));
        assertEquals("永 yǒng 永远 yǒng yuǎn", row(list, 1));
        assertEquals("永", openedCharacters(activity, list, 1));
    }
}
