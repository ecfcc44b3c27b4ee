/*
 * Checks the main screen's bottom navigation and textbook buttons, and that a purchase reported
 * through the billing library is stored. Textbook buttons are found by a tag holding the textbook
 * id. On the Study tab a button starts the textbook screen, and on the Test tab it starts the test
 * textbook screen. The selected tab must survive recreation.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnStudyTabSwitchesToTestAndKeepsItOnRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs posted work from setup before the views are searched.
        idle();
        assertEquals(app.getString(R.string.title_study), activity.getTitle());
        View textbookButton = activity.findViewById(R.id.content).findViewWithTag("G1_1");
        assertNotNull(textbookButton);
        textbookButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextbookActivity.class.getName(), next.getComponent().getClassName());
        // The tapped button's textbook id is passed in the TEXTBOOK extra.
        assertEquals("G1_1", next.getStringExtra("com.dorteza.zibaobao.TEXTBOOK"));

        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_test);
        idle();
        // The Test tab's fragment is added under the tag "test".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("test") instanceof IntroFragment);

        // Recreation must keep the Test tab, its title and its fragment, not fall back to Study.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(app.getString(R.string.title_test), activity.getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("test") instanceof IntroFragment);
        activity.findViewById(R.id.content).findViewWithTag("AG1_1").performClick();
        assertEquals(TestTextbookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordsAPurchaseTheBillingClientReports() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // This second activity is only built, not set up, to give PurchaseDatabase a context; the
        // first one receives the report.
        PurchaseDatabase purchases = new PurchaseDatabase(Robolectric.buildActivity(MainActivity.class).get());
        assertFalse(purchases.isGroupPurchased("G1_1"));
        // Product g1_1 must mark textbook G1_1 purchased.
        Billing.reportPurchase(app, "g1_1");
        assertTrue(purchases.isGroupPurchased("G1_1"));
        purchases.close();
    }
}
