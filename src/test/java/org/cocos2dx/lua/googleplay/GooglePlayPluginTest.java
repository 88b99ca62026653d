/*
 * Runs GooglePlayPlugin end to end with StandInStore bound as the billing service: a cancelled and
 * then a paid purchase with their Lua calls and consumption, refusals when no store answers or a
 * purchase is still open, and consumption of purchases already owned at setup. Lua function ids 1,
 * 2 and 3 receive status, purchase data and order id.
 */
package org.cocos2dx.lua.googleplay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInStore;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LuaCalls;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPluginTest {
    private static final int STATUS = 1, DATA = 2, ORDER = 3;

    private Application app;
    private StandInStore store;
    private AppActivity activity;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // A new store per test, so paid SKUs and owned purchases don't carry over.
        store = new StandInStore(app);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        GooglePlayPlugin.GPAddLuaFunc(STATUS, DATA, ORDER);
    }

    private void serveStore() {
        // Must match the intent IabHelper.startSetup binds, in action and package, or Robolectric
        // won't hand over the store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInStore.class.getName()), store);
    }

    /** The buy screen that the plugin started checks out, and its result comes back to the activity. */
    private void checkout() throws Exception {
        // The buy intent was sent through startIntentSenderForResult, so its request code comes
        // from the last IntentSenderRequest and the checkout intent from the next started
        // activity.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        ActivityResult result = store.checkout(shadowOf(app).getNextStartedActivity());
        shadowOf(activity).callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());
        // Idling lets work the plugin posts after the purchase, such as consuming it, run before
        // the assertions.
        shadowOf(getMainLooper()).idle();
    }

    private List<String> owned() {
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    @Test
    public void purchaseReportsToLuaAndIsConsumed() throws Exception {
        serveStore();
        GooglePlayPlugin.GPInit("key");
        // Lets setup's posted work run before purchasing.
        shadowOf(getMainLooper()).idle();

        GooglePlayPlugin.GPPurchase("coins", 9);
        checkout();
        // No pay() yet, so the store cancels and the status function gets the cancellation text.
        assertEquals(Arrays.asList("call " + STATUS + ": " + IabHelper.getResponseDesc(IabHelper.IABHELPER_USER_CANCELLED)),
                LuaCalls.received());

        store.pay("coins");
        GooglePlayPlugin.GPPurchase("coins", 9);
        checkout();
        List<String> calls = LuaCalls.received();
        assertEquals(4, calls.size());
        // Call 1 carries Purchase.getVNEncodeJsonString: purchaseData and signature in one JSON.
        JSONObject data = new JSONObject(calls.get(1).substring(("call " + DATA + ": ").length()));
        String purchase = data.getString("purchaseData");
        assertEquals("coins", new JSONObject(purchase).getString("productId"));
        assertTrue(data.getString("signature").length() > 0);
        assertEquals("call " + ORDER + ": " + new JSONObject(purchase).getString("orderId"), calls.get(2));
        assertEquals("call " + STATUS + ": success", calls.get(3));
        // The paid coins were consumed, so the store owns nothing afterwards.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void purchaseRefusals() {
        // No store service is registered yet, so setup ends with billing unavailable and the
        // purchase is refused.
        GooglePlayPlugin.GPInit("key");
        shadowOf(getMainLooper()).idle();
        GooglePlayPlugin.GPPurchase("coins", 9);
        assertEquals("call " + STATUS + ": Billing service unavailable on your device", LuaCalls.received().get(0));

        serveStore();
        GooglePlayPlugin.GPInit("key");
        shadowOf(getMainLooper()).idle();
        GooglePlayPlugin.GPPurchase("", 9);
        assertEquals("call " + STATUS + ": Please try again or restart.", LuaCalls.received().get(1));

        GooglePlayPlugin.GPPurchase("coins", 9);
        // The second purchase comes while the first buy screen is still open: the plugin shows a
        // toast and calls nothing in Lua, leaving two calls.
        GooglePlayPlugin.GPPurchase("coins", 9);
        assertEquals("Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, LuaCalls.received().size());
    }

    @Test
    public void setupConsumesOwnedPurchases() throws Exception {
        // Both purchases are checked out straight from the store, without the plugin, so they are
        // owned before setup.
        for (String sku : new String[] {"coins", "gems"}) {
            store.pay(sku);
            PendingIntent buy = store.getBuyIntent(3, app.getPackageName(), sku, "inapp", "").getParcelable("BUY_INTENT");
            store.checkout(shadowOf(buy).getSavedIntent());
        }
        assertEquals(2, owned().size());
        serveStore();

        GooglePlayPlugin.GPInit("key");
        shadowOf(getMainLooper()).idle();

        assertTrue(owned().isEmpty());
    }
}
