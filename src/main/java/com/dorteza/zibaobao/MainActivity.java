/*
 * Hosts the app's two main tabs and keeps owned purchases in sync with Google Play. A bottom
 * navigation bar swaps a StudyFragment or IntroFragment into R.id.content and tracks the selected
 * tab id and fragment tag, which survive recreation through the saved-state bundle. On every
 * creation a billing client is connected. Once setup succeeds it queries owned in-app purchases,
 * and each completed one is recorded in PurchaseDatabase and acknowledged. View click handlers
 * start the textbook, textbook test and dictionary search activities. onDestroy closes the
 * database and ends the billing connection.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class MainActivity extends AppCompatActivity implements StudyFragment.OnFragmentInteractionListener, IntroFragment.OnFragmentInteractionListener {
    /**
     * Stored under "tab_id" in onSaveInstanceState and read back on recreation to choose the
     * window title.
     */
    private int selectedTabId = R.id.navigation_study;
    /**
     * Serves as both the tag the fragment is added with and the key used to find it again after
     * recreation; it holds either "study" or "test".
     */
    private String currentFragmentTag = "study";
    private Fragment currentFragment = null;
    private PurchaseDatabase purchaseStore = null;
    /**
     * Only an OK result with a non-null list is handled; cancellations and errors are ignored
     * silently on this screen.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult gResult, List<Purchase> gPurchases) {
            if ((gResult.getResponseCode()==BillingResponseCode.OK)&&(gPurchases!=null)) {
                for (Purchase iterPurchase : gPurchases) {
                    handlePurchase(iterPurchase);
                }
            }
        }
    };
    private BillingClient billingClient = null;
    /**
     * Receives the owned-purchase query issued once billing setup finishes, and applies the same
     * OK and non-null filter as purchaseListener.
     */
    private PurchasesResponseListener queryPurchasesListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult gResult, List<Purchase> gPurchases) {
            if ((gResult.getResponseCode()==BillingResponseCode.OK)&&(gPurchases!=null)) {
                for (Purchase iterPurchase : gPurchases) {
                    handlePurchase(iterPurchase);
                }
            }
        }
    };
    private AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult gResult) {
        }
    };

    /**
     * Only PURCHASED entries are handled, so pending purchases are skipped until a later update or
     * query reports them as purchased. purchaseStore must be open, which holds between onCreate
     * and onDestroy.
     */
    private void handlePurchase(Purchase gPurchase) {
        if (gPurchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
            // Every SKU in the purchase is marked, so a purchase covering several products records
            // each one. Already-acknowledged purchases are marked again on every launch.
            for (String productID : gPurchase.getSkus()) {
                purchaseStore.markBought(productID);
            }
            // Purchases that are not acknowledged get refunded by Google Play
            if (!gPurchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParamsBuilder;
                AcknowledgePurchaseParams acknowledgePurchaseParams;

                acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                acknowledgePurchaseParamsBuilder.setPurchaseToken(gPurchase.getPurchaseToken());
                acknowledgePurchaseParams = acknowledgePurchaseParamsBuilder.build();
                // The result goes to acknowledgeListener, which ignores it; if acknowledgement
                // fails, the next launch's query sees isAcknowledged() false and sends it again.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
        }
    }
    /**
     * The clicked view must carry a tag; its string names the textbook and is passed under the
     * "com.dorteza.zibaobao.TEXTBOOK" extra.
     */
    public void loadTextbook(View view) {
        Intent textbookIntent = new Intent(this, TextbookActivity.class);
        textbookIntent.putExtra("com.dorteza.zibaobao.TEXTBOOK", view.getTag().toString());
        startActivity(textbookIntent);
    }
    /**
     * Uses the same extra key as loadTextbook but opens the test activity instead.
     */
    public void loadTextbookTest(View view) {
        Intent textbookIntent = new Intent(this, TestTextbookActivity.class);
        textbookIntent.putExtra("com.dorteza.zibaobao.TEXTBOOK", view.getTag().toString());
        startActivity(textbookIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
        // Only a fresh start adds a fragment; after recreation the fragment manager has already
        // restored it, so it is looked up by tag rather than replaced again.
        if (savedInstanceState==null) {
            FragmentTransaction fragmentTransaction;

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            selectedTabId = R.id.navigation_study;
            currentFragmentTag = "study";
            currentFragment = StudyFragment.newInstance();
            fragmentTransaction.replace(R.id.content, currentFragment, currentFragmentTag);
            fragmentTransaction.commit();
            setTitle(R.string.title_study);
        }
        else {
            // Restore the tab and fragment that were shown before recreation
            selectedTabId = savedInstanceState.getInt("tab_id");
            currentFragmentTag = savedInstanceState.getString("fragment_tag");
            currentFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
            // Only the two known tab ids set a title; any other id leaves the default one.
            switch (selectedTabId) {
                case R.id.navigation_study:
                    setTitle(R.string.title_study);
                    break;
                case R.id.navigation_test:
                    setTitle(R.string.title_test);
                    break;
            }
        }

        // Opened before the billing client is built, so purchase callbacks that call
        // handlePurchase find the store ready.
        purchaseStore = new PurchaseDatabase(this);

        {
            BillingClient.Builder purchaseClientBuilder;

            purchaseClientBuilder = BillingClient.newBuilder(this);
            purchaseClientBuilder.setListener(purchaseListener);
            // Play Billing requires pending purchases to be enabled before build().
            purchaseClientBuilder.enablePendingPurchases();
            billingClient = purchaseClientBuilder.build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                }
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode()==BillingResponseCode.OK) {
                        // "inapp" is the one-time product type, so each launch re-records every
                        // owned product and acknowledges any purchase still unacknowledged.
                        billingClient.queryPurchasesAsync("inapp", queryPurchasesListener);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (purchaseStore!=null) {
            purchaseStore.close();
        }
        purchaseStore = null;
        // billingClient is always assigned in onCreate, so it is ended without a null check.
        billingClient.endConnection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate's restore branch.
        outState.putInt("tab_id", selectedTabId);
        outState.putString("fragment_tag", currentFragmentTag);
    }

    /**
     * Each selection builds a new fragment instance instead of reusing one found by tag. Returning
     * true lets the navigation bar show the item as selected.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            FragmentTransaction fragmentTransaction;

            selectedTabId = item.getItemId();
            switch (item.getItemId()) {
                case R.id.navigation_study:
                    setTitle(R.string.title_study);
                    currentFragment = StudyFragment.newInstance();
                    currentFragmentTag = "study";
                    break;
                case R.id.navigation_test:
                    setTitle(R.string.title_test);
                    currentFragment = IntroFragment.newInstance();
                    currentFragmentTag = "test";
                    break;
            }
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content, currentFragment, currentFragmentTag);
            fragmentTransaction.commit();
            // Rebuilds the options menu so it reflects the fragment now shown.
            invalidateOptionsMenu();
            return true;
        }
    };

    public void searchDictionary(View view) {
        Intent dictionaryIntent = new Intent(this, SearchActivity.class);
        startActivity(dictionaryIntent);
    }
}
