/*
 * Lets tests act as the store. It broadcasts the purchases-updated intent carrying one
 * unacknowledged purchase of productId with the chosen response code. It then idles the main
 * looper so the app's listener has handled the purchase before the call returns.
 */
package com.dorteza.zibaobao;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Hands a purchase to the app's PurchasesUpdatedListener through the real billing library, as
 * the store would after a paid purchase.
 */
final class Billing {
    private Billing() {
    }

    static void reportPurchase(Context context, String productId) {
        // Response code 0 is the code these tests use for a successful purchase.
        report(context, 0, productId);
    }

    /** Reports the purchase of productId with the given billing response code. */
    static void report(Context context, int responseCode, String productId) {
        ArrayList<String> data = new ArrayList<>();
        // The JSON is built by concatenation, so productId must contain no quotes. The token is
        // derived from the id, e.g. "token-g1_1".
        data.add("{\"productId\":\"" + productId + "\",\"purchaseState\":0,\"purchaseToken\":\"token-"
                + productId + "\",\"acknowledged\":false}");
        ArrayList<String> signatures = new ArrayList<>();
        signatures.add("");
        Intent intent = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        intent.putExtra("RESPONSE_CODE", responseCode);
        intent.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", data);
        intent.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", signatures);
        context.sendBroadcast(intent);
        // Without this idle the receiver would not have run when the caller asserts.
        shadowOf(getMainLooper()).idle();
    }
}
