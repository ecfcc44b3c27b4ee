/*
 * Tests the rating prompt through its state in the "apprater" preferences. The helpers seed a
 * launch count and a first-launch time some days back. Each test then calls AppRater.rateIfDue,
 * either directly or through the end of a lesson, and checks the dialog shown and what its buttons
 * write back. Dialogs are found through Robolectric's latest-dialog record, which a test resets
 * before expecting none.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppRaterTest extends AppTest {
    /**
     * One day in milliseconds; the L suffix makes the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private SharedPreferences prefs() {
        return app.getSharedPreferences("apprater", 0);
    }

    private void launched(long count, long daysAgo) {
        // commit writes synchronously, so the values are in place before the next rateIfDue reads
        // them.
        prefs().edit().putLong("launch_count", count)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    private static AlertDialog prompt() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        prompt().getButton(button).performClick();
        // Runs posted main-looper work so the click's effects, such as a follow-up dialog, exist
        // before the next assertion.
        idle();
    }

    @Test
    public void theEndOfABoughtLessonAsksForARatingOnceDueAndNoThanksIsRemembered() {
        // Two launches, four days back. The lesson end adds a third launch, which meets both
        // limits.
        launched(2, 4);
        Intent intent = new Intent(app, ReadCharacterActivity.class)
                .putExtra("com.dorteza.zibaobao.TEXTBOOK", "G1_1").putExtra("com.dorteza.zibaobao.LESSON", "03");
        ReadCharacterActivity activity = Robolectric.buildActivity(ReadCharacterActivity.class, intent).setup().get();
        PurchaseDatabase purchases = new PurchaseDatabase(activity);
        // The textbook is marked bought after setup but before the screen reaches its last
        // character.
        purchases.markBought("g1_1");
        purchases.close();
        for (int i = 0; i < 5; i++) {
            activity.showNextCharacter(null);
        }
        // The first dialog's positive button leads to a prompt whose title starts with "Rate".
        // That prompt's neutral button sets dontshowagain.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(prompt()).getTitle().toString().startsWith("Rate"));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs().getBoolean("dontshowagain", false));

        ShadowAlertDialog.reset();
        // With dontshowagain set, nothing is shown and the count stays at the 3 reached at the
        // lesson end.
        AppRater.rateIfDue(activity);
        assertNull(prompt());
        assertEquals(3, prefs().getLong("launch_count", 0));
    }

    @Test
    public void asksOnlyAfterThreeLaunchesAndThreeDays() {
        // On empty preferences the first call records one launch and a first-launch time.
        AppRater.rateIfDue(app);
        assertEquals(1, prefs().getLong("launch_count", 0));
        assertTrue(prefs().getLong("date_firstlaunch", 0) > 0);
        // Ten days back but too few launches gives no prompt; five launches but only two days back
        // gives none either.
        launched(1, 10);
        AppRater.rateIfDue(app);
        assertNull(prompt());
        launched(5, 2);
        AppRater.rateIfDue(app);
        assertNull(prompt());
    }

    @Test
    public void laterAsksAgainAndRatingOpensTheStorePage() {
        android.app.Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two launches, three days back: this call counts the third launch and the prompt appears.
        launched(2, 3);
        AppRater.rateIfDue(activity);
        // The negative button leaves dontshowagain false, so the next call prompts again. The
        // positive button sets it and starts the app's store page.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("dontshowagain", false));

        ShadowAlertDialog.reset();
        AppRater.rateIfDue(activity);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("dontshowagain", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dorteza.zibaobao", store.getDataString());
    }
}
