/*
 * Opens the dictionary screen for two characters and checks what it shows for each. The first
 * character is selected at start, and tapping the second row switches the readings, word lists and
 * stroke panels. Tapping a reading plays its sound, and the search menu item starts the search
 * screen. Sounds.register is called before the activity is built, and the test reads the played
 * sounds from Sounds.played.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DictionaryActivityTest extends AppTest {

    @Test
    public void showsEachReadingWithItsWordsStrokesAndSound() throws Exception {
        Sounds.register();
        Intent intent = new Intent(app, DictionaryActivity.class)
                .putExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS", "上长");
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
        assertEquals("上长", activity.getTitle().toString());
        // The stroke line is the character, a full-width colon and "共3 画" for 上.
        assertEquals("上：共3 画", text(activity, R.id.textViewNumStokes));
        assertEquals("shàng", text(activity, R.id.pinyinListTextView));
        assertEquals("1. 上山 (shàng shān)；2. 上下 (shàng xià)；3. 天上 (tiān shàng)；4. 地上 (dì shàng)；5. 马上 (mǎ shàng)",
                text(activity, R.id.wordList1));
        // 上 has one reading, so the second reading's block is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pinyinWords2).getVisibility());

        ((ViewGroup) activity.findViewById(R.id.writeCharactersListView)).getChildAt(1).performClick();
        // 长 has two readings, joined by a full-width comma, each with its own word list; the third
        // block stays hidden.
        assertEquals("cháng，zhǎng", text(activity, R.id.pinyinListTextView));
        assertEquals("zhǎng", text(activity, R.id.pinyin2));
        assertEquals("1. 长短 (cháng duǎn)；2. 长江 (cháng jiāng)", text(activity, R.id.wordList1));
        assertEquals("1. 长大 (zhǎng dà)；2. 家长 (jiā zhǎng)", text(activity, R.id.wordList2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pinyinWords2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pinyinWords3).getVisibility());
        // 长 has no stroke image, so 上's strokes are cleared
        assertEquals("", text(activity, R.id.textViewNumStokes));
        assertNull(bitmap(activity, R.id.imageViewFullBiShunGray));
        // Advances the clock two seconds so a stroke animation would have had time to run; the
        // animation view still has no bitmap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(bitmap(activity, R.id.imageViewBiShunAnimation));

        activity.findViewById(R.id.pinyin2).performClick();
        // Tapping zhǎng is expected to play the sound for "zhang3", the tone-numbered form of the
        // reading.
        assertEquals(Sounds.sound(app, "zhang3"), Sounds.played.get(0));

        shadowOf(activity).clickMenuItem(R.id.action_search_button);
        assertEquals(".SearchActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
    }

    private static Bitmap bitmap(DictionaryActivity activity, int id) {
        // Casts to BitmapDrawable, so the view must hold one even when its strokes are cleared.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }
}
