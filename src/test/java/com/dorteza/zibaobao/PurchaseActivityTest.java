/*
 * Tests the purchase screen with purchases reported through Billing. A buy button whose flow
 * cannot start shows a failure dialog, and a failing response code shows it again. A successful
 * report records the textbook and finishes the screen, and when the screen reopens that textbook's
 * button is disabled. Other tests check that the full set disables every button, and that a report
 * is still recorded after screens were destroyed and recreated.
 */
package com.dorteza.zibaobao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseActivityTest extends AppTest {

    private static String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void buyingStartsTheBillingFlowAndRecordsWhatTheStoreReports() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.buttonG1_1).isEnabled());

        // No store answers here, so the billing flow cannot start and a dialog says so.
        activity.findViewById(R.id.buttonAG1_1).performClick();
        idle();
        assertEquals(app.getString(R.string.flashcard_purchase_failed), latestDialogTitle());
        ShadowAlertDialog.reset();
        // Response code 1 counts as a failure, so the failure dialog appears again.
        Billing.report(app, 1, "ag1_1");
        assertEquals(app.getString(R.string.flashcard_purchase_failed), latestDialogTitle());

        Billing.report(app, 0, "ag1_1");
        // Code 0 for ag1_1 records textbook AG1_1 and closes the screen.
        assertTrue(activity.isFinishing());
        PurchaseDatabase purchases = new PurchaseDatabase(activity);
        assertTrue(purchases.isGroupPurchased("AG1_1"));
        purchases.close();

        activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Only the bought textbook's button is disabled; other textbooks and the full set stay
        // available.
        assertFalse(activity.findViewById(R.id.buttonAG1_1).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonG1_1).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonPurchaseP1ToP6).isEnabled());
    }

    @Test
    public void theFullSetDisablesEveryButton() {
        PurchaseDatabase purchases = new PurchaseDatabase(Robolectric.buildActivity(PurchaseActivity.class).get());
        // chinese_p1_to_p6 covers every textbook, so every button, including the full set's own,
        // is disabled.
        purchases.markBought("chinese_p1_to_p6");
        purchases.close();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.buttonPurchaseP1ToP6).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonG6_2).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonAG1_1).isEnabled());
    }

    @Test
    public void aPurchaseAfterClosedAndRecreatedScreensIsRecorded() {
        // An earlier purchase screen is destroyed and the main screen recreated first. The report
        // must still reach the newest purchase screen and be recorded.
        Robolectric.buildActivity(PurchaseActivity.class).setup().destroy();
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();

        Billing.reportPurchase(app, "g1_1");
        assertTrue(activity.isFinishing());
        PurchaseDatabase purchases = new PurchaseDatabase(activity);
        assertTrue(purchases.isGroupPurchased("G1_1"));
        purchases.close();
    }
}
