/*
 * Shows the store screen where textbooks and a full bundle are bought through Google Play Billing.
 * onCreate opens PurchaseDatabase, connects a billing client, maps each product id to its button
 * and disables buttons for products already owned. A button tap runs launchPurchase, which first
 * queries the product's details and then starts the Play purchase flow. The outcome arrives later
 * in purchaseListener. A success is recorded, acknowledged and closes the activity, and any
 * failure shows a dialog. The database and billing connection created in onCreate are released in
 * onDestroy.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseActivity extends AppCompatActivity {
    private PurchaseDatabase purchaseStore = null;
    /**
     * An OK code with a null list fails the first test and falls through to the final else branch,
     * so it also shows the failure dialog. User cancellation and all other codes show that same
     * dialog.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult gResult, List<Purchase> gPurchases) {
            if ((gResult.getResponseCode()==BillingResponseCode.OK)&&(gPurchases!=null)) {
                for (Purchase iterPurchase : gPurchases) {
                    handlePurchase(iterPurchase);
                }
            }
            else if (gResult.getResponseCode()==BillingResponseCode.USER_CANCELED) {
                new AlertDialog.Builder(PurchaseActivity.this)
                        .setTitle(R.string.flashcard_purchase_failed)
                        .setMessage(R.string.flashcard_purchase_failed_msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
            else {
                new AlertDialog.Builder(PurchaseActivity.this)
                        .setTitle(R.string.flashcard_purchase_failed)
                        .setMessage(R.string.flashcard_purchase_failed_msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
        }
    };
    private BillingClient billingClient = null;
    private AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult gResult) {
        }
    };

    /**
     * Runs in two asynchronous steps, a details query for the single product and then the billing
     * flow. It relies on the connection started in onCreate.
     */
    private void launchPurchase(String productID) {
        List<String> productIDs = new ArrayList<String>();
        SkuDetailsParams.Builder queryParamsBuilder;
        SkuDetailsParams queryParams;

        productIDs.add(productID);

        queryParamsBuilder = SkuDetailsParams.newBuilder();
        queryParamsBuilder.setSkusList(productIDs);
        queryParamsBuilder.setType(BillingClient.SkuType.INAPP);
        queryParams = queryParamsBuilder.build();

        billingClient.querySkuDetailsAsync(queryParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                               List<SkuDetails> productDetailsList) {
                BillingFlowParams flowParam;
                BillingResult responseCode;

                // The returned list decides the outcome and billingResult is not inspected. A null
                // or empty list, for example from an unknown product id, shows the failure dialog
                // and never starts a flow.
                if ((productDetailsList!=null)&&(productDetailsList.size()>0)) {
                    BillingFlowParams.Builder flowParamBuilder;

                    flowParamBuilder = BillingFlowParams.newBuilder();
                    flowParamBuilder.setSkuDetails(productDetailsList.get(0));
                    flowParam = flowParamBuilder.build();
                    // A non-OK code here means the Play purchase sheet never opened; when it does
                    // open, the final outcome arrives only through purchaseListener.
                    responseCode = billingClient.launchBillingFlow(PurchaseActivity.this, flowParam);
                    if (responseCode.getResponseCode()!=BillingResponseCode.OK) {
                        new AlertDialog.Builder(PurchaseActivity.this)
                                .setTitle(R.string.flashcard_purchase_failed)
                                .setMessage(R.string.flashcard_purchase_failed_msg)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .show();
                    }
                }
                else {
                    new AlertDialog.Builder(PurchaseActivity.this)
                            .setTitle(R.string.flashcard_purchase_failed)
                            .setMessage(R.string.flashcard_purchase_failed_msg)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }
            }
        });
    }

    /**
     * Filled by mapButtonIds before disablePurchasedButtons reads it. The bundle button is not in
     * this map and is handled separately.
     */
    private HashMap<String, Integer> buttonIdsByProduct = new HashMap<String, Integer>();

    /**
     * Unlike the main screen, the SKU list is null-checked and a completed purchase closes the
     * activity. finish() runs even for an already-acknowledged purchase, while pending purchases
     * leave the screen open.
     */
    private void handlePurchase(Purchase gPurchase) {
        if (gPurchase.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
            ArrayList<String> productIDs = gPurchase.getSkus();

            if (productIDs!=null) {
                for (String productID : productIDs) {
                    purchaseStore.markBought(productID);
                }
            }
            // Purchases that are not acknowledged get refunded by Google Play
            if (!gPurchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParamsBuilder;
                AcknowledgePurchaseParams acknowledgePurchaseParams;

                acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                acknowledgePurchaseParamsBuilder.setPurchaseToken(gPurchase.getPurchaseToken());
                acknowledgePurchaseParams = acknowledgePurchaseParamsBuilder.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
            finish();
        }
    }
    /**
     * Runs once from onCreate; after a purchase the screen closes rather than refreshing. For
     * example, if "g2_1" is owned but the bundle is not, only R.id.buttonG2_1 is disabled.
     */
    private void disablePurchasedButtons() {
        // The full bundle covers every single textbook
        if (purchaseStore.isPurchased("chinese_p1_to_p6")) {
            {
                Button iterButton;

                iterButton = findViewById(R.id.buttonPurchaseP1ToP6);
                iterButton.setEnabled(false);
            }
            // Every mapped button is disabled without checking its own purchase state.
            for (int iterButtonID : buttonIdsByProduct.values()) {
                Button iterButton;

                iterButton = findViewById(iterButtonID);
                iterButton.setEnabled(false);
            }
        }
        else {
            for (Map.Entry<String, Integer> iter : buttonIdsByProduct.entrySet()) {
                String productID = iter.getKey();
                int buttonID = iter.getValue();

                if (purchaseStore.isPurchased(productID)) {
                    Button iterButton;

                    iterButton = findViewById(buttonID);
                    iterButton.setEnabled(false);
                }
            }
        }
    }
    /**
     * The two arrays are parallel, with 24 entries each, and entry i of one pairs with entry i of
     * the other. Their order and length must stay in step, because a longer productIDs array would
     * overrun buttonIDs.
     */
    private void mapButtonIds() {
        {
            String[] productIDs = {
                "g1_1", "g1_2",
                "g2_1", "g2_2",
                "g3_1", "g3_2",
                "g4_1", "g4_2",
                "g5_1", "g5_2",
                "g6_1", "g6_2",
                "ag1_1", "ag1_2",
                "ag2_1", "ag2_2",
                "ag3_1", "ag3_2",
                "ag4_1", "ag4_2",
                "ag5_1", "ag5_2",
                "ag6_1", "ag6_2",
            };
            int[] buttonIDs = {
                    R.id.buttonG1_1, R.id.buttonG1_2,
                    R.id.buttonG2_1, R.id.buttonG2_2,
                    R.id.buttonG3_1, R.id.buttonG3_2,
                    R.id.buttonG4_1, R.id.buttonG4_2,
                    R.id.buttonG5_1, R.id.buttonG5_2,
                    R.id.buttonG6_1, R.id.buttonG6_2,
                    R.id.buttonAG1_1, R.id.buttonAG1_2,
                    R.id.buttonAG2_1, R.id.buttonAG2_2,
                    R.id.buttonAG3_1, R.id.buttonAG3_2,
                    R.id.buttonAG4_1, R.id.buttonAG4_2,
                    R.id.buttonAG5_1, R.id.buttonAG5_2,
                    R.id.buttonAG6_1, R.id.buttonAG6_2,
            };

            // For example, index 13 pairs "ag1_2" with R.id.buttonAG1_2.
            for (int index=0;index<productIDs.length;index++) {
                buttonIdsByProduct.put(productIDs[index],buttonIDs[index]);
            }
        }
    }
    public void buyP1toP6(View view) {
        launchPurchase("chinese_p1_to_p6");
    }
    /**
     * The view's tag is sent to Play as the product id. A tag Play does not know yields an empty
     * details list and so the failure dialog.
     */
    public void buyTextbook(View view) {
        String productID;

        productID = view.getTag().toString();
        launchPurchase(productID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs; purchase results reach this screen through purchaseListener, not through this
        // callback.
        Log.d("PurchaseActivity","onActivityResult("+requestCode+","+resultCode+","+data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        purchaseStore = new PurchaseDatabase(this);

        {
            BillingClient.Builder purchaseClientBuilder;

            purchaseClientBuilder = BillingClient.newBuilder(this);
            purchaseClientBuilder.setListener(purchaseListener);
            purchaseClientBuilder.enablePendingPurchases();
            billingClient = purchaseClientBuilder.build();
            // The setup result is not used here, since nothing is queried until the user taps a
            // purchase button.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                }
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                }
            });
        }

        // Must run before disablePurchasedButtons; otherwise the map is empty and only the bundle
        // case would take effect.
        mapButtonIds();
        disablePurchasedButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id==android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (purchaseStore!=null) {
            purchaseStore.close();
        }
        purchaseStore = null;
        // billingClient is always built in onCreate, so it is ended without a null check.
        billingClient.endConnection();
    }
}
