/*
 * Wraps the bound billing service in listener-based calls: startSetup binds it, after which
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync call it and report through their
 * listeners. All of them share mService and the single mAsyncInProgress flag, so only one
 * operation may be open at a time and a second throws IllegalStateException. Inventory and consume
 * work is posted to the main looper, while a purchase stays open until handleActivityResult
 * receives its request code. dispose drops pending posts, unbinds and resets the flag.
 */
package org.cocos2dx.lua.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the device's billing service (in-app billing API 3). Async calls run after the caller
 * returns, on the main thread; each is flagged in progress until just before its listener is called.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Helper codes are negative so they never collide with service codes, which start at 0.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1004;

    /**
     * Indexed directly by service response code, so its order must follow codes 0 to 8.
     */
    private static final String[] BILLING_RESPONSE_DESC = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};
    private static final String[] IABHELPER_DESC = {"Remote exception", "Bad response received",
            "Send intent failed", "User cancelled"};

    private static final String LOGTAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private final Context mContext;
    /**
     * Tied to the main looper whatever thread builds the helper, so posted work and the listeners
     * it calls run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Cleared only when an operation ends or by dispose, and always before that operation's
     * listener runs, so a listener may start the next operation.
     */
    private boolean mAsyncInProgress = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code of the open purchase; with mPurchaseListener it lets handleActivityResult claim
     * only its own result.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context outlives any activity, so binding and package lookups don't keep
        // one alive.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < BILLING_RESPONSE_DESC.length) {
            return BILLING_RESPONSE_DESC[code];
        }
        // Example: -1004 gives index -1001 - (-1004) = 3, User cancelled; -1005 gives index 4,
        // past the table, so Unknown response -1005.
        int helperIndex = IABHELPER_REMOTE_EXCEPTION - code;
        if (helperIndex >= 0 && helperIndex < IABHELPER_DESC.length) {
            return IABHELPER_DESC[helperIndex];
        }
        return "Unknown response " + code;
    }

    /** Binds the billing service; setup fails where no service answers. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The listener is called from onServiceConnected, not from this call, and again on each
        // reconnection, since Android calls onServiceConnected each time the binding comes back.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        // API version 3 and in-app items only; any non-zero answer goes to the
                        // listener unchanged.
                        response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                logDebug("setup response: " + response);
                listener.onIabSetupFinished(new IabResult(response, null));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // An explicit package limits the bind to the store app's service; Android rejects implicit
        // service intents on newer releases.
        serviceIntent.setPackage("com.android.vending");
        // With no binding there will be no connection callback, so the listener is called here,
        // within startSetup, and mServiceConn is dropped so dispose doesn't unbind it.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    private void flagStartAsync(String operation) {
        // Each operation calls this before touching the service, so, for example, a purchase
        // launched while an inventory query is still posted fails at once.
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation is in progress.");
        }
        mAsyncInProgress = true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        flagStartAsync("queryInventory");
        // Posted, not run now, so the listener never runs inside queryInventoryAsync.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener gets this inventory even on failure, holding whatever pages were
                // read before the error.
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inv);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, null);
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, null);
                }
                mAsyncInProgress = false;
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /**
     * Reads one page per getPurchases call, starting with a null token and repeating while the
     * service returns a continuation token; a non-OK page ends the loop with that code.
     */
    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continuationToken = null;
        do {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, null);
            }
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                // A purchase JSON that fails to parse throws JSONException, which
                // queryInventoryAsync reports as -1002.
                inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, null);
    }

    /** Starts the buy screen for result; handleActivityResult reports its outcome. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // On success the flag stays set until handleActivityResult, so no other operation can
        // start while the buy screen is up.
        flagStartAsync("launchPurchaseFlow");
        int response;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Saved only after the intent is sent, so a failed send leaves nothing for
                // handleActivityResult to claim.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            response = IABHELPER_SEND_INTENT_FAILED;
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        // Reached on a non-OK buy response or an exception; the listener then runs synchronously,
        // inside this call, with no purchase.
        mAsyncInProgress = false;
        listener.onIabPurchaseFinished(new IabResult(response, null), null);
    }

    /** Returns false for results of other request codes. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null listener means no purchase is open, so a second result with the same code returns
        // false.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mAsyncInProgress = false;
        // RESULT_OK without RESPONSE_CODE counts as OK; any other result code becomes -1004
        // whatever code the intent carries, for example a cancel carrying 1.
        int response = resultCode == Activity.RESULT_OK
                ? data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) : IABHELPER_USER_CANCELLED;
        Purchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } catch (JSONException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        listener.onIabPurchaseFinished(new IabResult(response, null), purchase);
        return true;
    }

    /** Consumes a copy of the given list, and hands the listener that copy with one result each. */
    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        flagStartAsync("consume");
        // The copy lets the caller change or reuse its list once this returns.
        final List<Purchase> consumed = new ArrayList<Purchase>(purchases);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                // A failure on one purchase adds its code and the loop goes on, so results.get(i)
                // always belongs to consumed.get(i).
                for (Purchase purchase : consumed) {
                    try {
                        int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                        results.add(new IabResult(response, null));
                    } catch (RemoteException e) {
                        results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION, null));
                    }
                }
                mAsyncInProgress = false;
                listener.onConsumeMultiFinished(consumed, results);
            }
        });
    }

    /** Unbinds the service; async calls not yet run are dropped. */
    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        // An open purchase then never reports: handleActivityResult finds no listener and returns
        // false.
        mPurchaseListener = null;
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(LOGTAG, msg);
        }
    }
}
