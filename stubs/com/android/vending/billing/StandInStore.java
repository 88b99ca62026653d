package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the store app's billing service (a host, not rebuilt). It answers unpaid: it owns
 * no purchase, and a checkout comes back cancelled, unless a test's own call to pay() has made
 * that purchase paid. A paid checkout makes the store own the item until it is consumed.
 */
public class StandInStore extends IInAppBillingService.Stub {

    private static final String ACTION_CHECKOUT = "com.android.vending.billing.CHECKOUT";

    private final Context mContext;
    private final Set<String> mPaidSkus = new HashSet<String>();
    /** Owned purchases by token: purchase JSON and signature. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
    private int mOrderCount = 0;

    public StandInStore(Context context) {
        mContext = context;
    }

    /** Called by tests only: the next checkout of sku is paid. */
    public void pay(String sku) {
        mPaidSkus.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Intent checkout = new Intent(ACTION_CHECKOUT)
                .putExtra("packageName", packageName)
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle bundle = new Bundle();
        // Always answers 0 with a buy intent, even for an item already owned, where the real
        // service answers 7, item already owned.
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, checkout,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** The buy screen: the result that the checkout of a buy intent gives back. */
    public ActivityResult checkout(Intent checkout) throws JSONException {
        String sku = checkout.getStringExtra("sku");
        if (!mPaidSkus.remove(sku)) {
            return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        mOrderCount++;
        String token = checkout.getStringExtra("packageName") + ".token." + mOrderCount;
        String json = new JSONObject()
                .put("orderId", "order." + mOrderCount)
                .put("packageName", checkout.getStringExtra("packageName"))
                .put("productId", sku)
                .put("purchaseToken", token)
                .put("developerPayload", checkout.getStringExtra("developerPayload"))
                .toString();
        // Plain text, not the Base64 RSA signature the real service sends, so it cannot pass a
        // public-key check.
        String signature = "signed:" + token;
        mOwned.put(token, new String[] {json, signature});
        return new ActivityResult(Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature));
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : mOwned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? 0 : 8;
    }
}
