/*
 * Opens WriteCharacterActivity on G1_1 and checks the stroke-order screen. It shows the list of
 * characters to write, the index, the stroke count and the pinyin. It also draws the stroke strip,
 * grid and grey guide, starts the stroke animation after the main looper runs, and plays the
 * character's sound. In all-lessons mode, picking a character past the third starts
 * PurchaseActivity.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class WriteCharacterActivityTest extends AppTest {

    private WriteCharacterActivity start(String lesson) {
        Intent intent = new Intent(app, WriteCharacterActivity.class)
                .putExtra("com.dorteza.zibaobao.TEXTBOOK", "G1_1")
                .putExtra("com.dorteza.zibaobao.LESSON", lesson);
        return Robolectric.buildActivity(WriteCharacterActivity.class, intent).setup().get();
    }

    @Test
    public void showsStrokeOrderCountPinyinAndSound() throws Exception {
        Sounds.register();
        // Lesson 02 has two characters to write, 我 and 不.
        WriteCharacterActivity activity = start("02");
        ViewGroup list = activity.findViewById(R.id.writeCharactersListView);
        assertEquals(2, list.getChildCount());
        assertEquals("我", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("1/2", text(activity, R.id.textViewCharacterIndex));
        assertEquals("我：共7 画", text(activity, R.id.textViewNumStokes));
        assertEquals("拼音：wǒ", text(activity, R.id.textViewPinyin));
        // The strip has one 100 px cell a stroke; the grid and the grey guide are drawn.
        ImageView strip = activity.findViewById(R.id.imageViewBiShunFull);
        // 我 has 7 strokes, so the strip is 7 × 100 = 700 px wide.
        assertEquals(700, ((BitmapDrawable) strip.getDrawable()).getBitmap().getWidth());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewBiShunBackground)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewFullBiShunGray)).getDrawable());

        ImageView animation = activity.findViewById(R.id.imageViewBiShunAnimation);
        // The drawable exists from the start, but its bitmap stays null until the looper has run.
        assertNull(((BitmapDrawable) animation.getDrawable()).getBitmap());
        // Running the main looper for 1000 ms lets the animation draw its first frame.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotNull(((BitmapDrawable) animation.getDrawable()).getBitmap());

        activity.writeCharacterPronounce(null);
        assertEquals(Sounds.sound(app, "wo3"), Sounds.played.get(0));

        // Choosing the second entry shows 不 with 4 strokes and the pinyin bù.
        list.getChildAt(1).performClick();
        assertEquals("2/2", text(activity, R.id.textViewCharacterIndex));
        assertEquals("不：共4 画", text(activity, R.id.textViewNumStokes));
        assertEquals("拼音：bù", text(activity, R.id.textViewPinyin));
    }

    @Test
    public void allLessonsModeOpensPurchaseAfterTheFreeThird() {
        WriteCharacterActivity activity = start("com.dorteza.zibaobao.ALL_LESSON");
        ViewGroup list = activity.findViewById(R.id.writeCharactersListView);
        // The ALL_LESSON value lists the seven characters of all lessons.
        assertEquals(7, list.getChildCount());
        list.getChildAt(2).performClick();
        assertEquals("3/7", text(activity, R.id.textViewCharacterIndex));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The third entry stays free; choosing the fourth starts PurchaseActivity.
        list.getChildAt(3).performClick();
        assertEquals(".PurchaseActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
    }
}
