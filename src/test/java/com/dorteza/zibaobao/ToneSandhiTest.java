/*
 * Checks PinyinDatabase.toPinyinList, which splits a word into syllables and applies tone changes.
 * Two third tones in a row make the first one second tone in the numbered pinyin only, while the
 * tone mark stays. 不 before a fourth tone changes both its mark and its number to the second tone.
 */
package com.dorteza.zibaobao;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class ToneSandhiTest extends AppTest {

    private String sandhi(String word, String pinyin, String pinyinNumber) {
        // The activity is built but not set up, because it only serves as the Context.
        PinyinDatabase database = new PinyinDatabase(Robolectric.buildActivity(TextbookActivity.class).get());
        ArrayList<WordDefinition> list = database.toPinyinList(new CharacterPinyin(word, pinyin, pinyinNumber));
        database.close();
        StringBuilder result = new StringBuilder();
        for (WordDefinition syllable : list) {
            // Each syllable becomes character, marked pinyin and numbered pinyin run together, for
            // example "你nǐni2", and syllables are separated by single spaces.
            result.append(syllable.getText()).append(syllable.getPinyin()).append(syllable.getPinyinNumber()).append(' ');
        }
        return result.toString().trim();
    }

    @Test
    public void aThirdToneBeforeAThirdToneIsSaidInTheSecond() {
        assertEquals("你nǐni2 好hǎohao3", sandhi("你好", "nǐ'hǎo", "ni3'hao3"));
        // Across three third tones, the first two become tone 2 in the numbered pinyin and the
        // last stays tone 3.
        assertEquals("我wǒwo2 找zhǎozhao2 你nǐni3", sandhi("我找你", "wǒ'zhǎo'nǐ", "wo3'zhao3'ni3"));
        assertEquals("好hǎohao3 人rénren2", sandhi("好人", "hǎo'rén", "hao3'ren2"));
    }

    @Test
    public void buBeforeAFourthToneIsWrittenAndSaidInTheSecond() {
        assertEquals("不búbu2 是shìshi4", sandhi("不是", "bù'shì", "bu4'shi4"));
        assertEquals("不bùbu4 好hǎohao3", sandhi("不好", "bù'hǎo", "bu4'hao3"));
        // A final 不 has nothing after it and keeps bù and bu4.
        assertEquals("大dàda4 不bùbu4", sandhi("大不", "dà'bù", "da4'bu4"));
    }
}
