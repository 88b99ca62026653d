/*
 * Connects Lua scripts to in-app billing through IabHelper: setup, inventory query, purchase and
 * consumption. Lua registers callback ids with GPAddLuaFunc, then calls GPInit, whose successful
 * setup immediately queries inventory; GPPurchase launches the purchase flow on the UI thread.
 * Every purchase found in inventory or just bought is appended to mGPNeedConsumePurchases, and
 * gpConsume submits that whole list, removing entries only when their consumption succeeds.
 * Results reach Lua as strings on the GL thread, and the host activity must forward
 * onActivityResult and onDestory.
 */
package org.cocos2dx.lua.googleplay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.MainApplication;

public class GooglePlayPlugin {
    /**
     * Lua function ids set by GPAddLuaFunc; they are never released here, so the same functions
     * receive every later purchase result.
     */
    private int luaGPPurchaseStatusId;
    private int luaGPPurchaseDataId;
    private int luaGPPurchaseSuccessId;
    private int luaGPPurchaseOrderId;

    private static final String LOGTAG = "GooglePlayPlugin";
    /**
     * Stored by the constructor and used by every static entry point, so an instance must exist
     * before Lua calls any of them.
     */
    private static GooglePlayPlugin sInstance;

    private Cocos2dxActivity mActivity;

    IabHelper mGPbillingHelper;
    /**
     * Becomes true only when setup succeeds; gpPurchase refuses to launch a purchase until then.
     */
    private boolean  isGooglePlayInitSuccess = false;
    String mGPPublicKey ="YOUR_GOOGLE_PLAY_PUBLIC_KEY";


    int REQUEST_CODE = 10001;

    List<Purchase> mGPNeedConsumePurchases = new ArrayList<Purchase>();

    public GooglePlayPlugin(Cocos2dxActivity activity) {
        mActivity = activity;
        sInstance = this;
    }

    /** 查询结束 **/
    IabHelper.QueryInventoryFinishedListener mGPInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            // After onDestory disposes the helper and sets it to null, late callbacks return
            // without touching any state.
            if (mGPbillingHelper == null)
                return;

            if (result.isFailure()) {
                Log.d(LOGTAG, "gp-Failed to query inventory: " + result);
                return;
            }else {
                Log.d(LOGTAG, "gp-query success");
            }
            Log.d(LOGTAG, "gp-query inventory:" + inv);
            List<Purchase> purchases = inv.getAllPurchases();
            final int invSize = purchases.size();
            Log.d(LOGTAG, "gp-query size:" + invSize);
            for (int i = 0; i < invSize; i++) {
                Purchase purchase = purchases.get(i);
                if (purchase != null) {
                    mGPNeedConsumePurchases.add(purchase);
                    Log.d(LOGTAG, "gp-query info:json:" + purchase.getOriginalJson());
                    Log.d(LOGTAG, "gp-query info:signature:" + purchase.getSignature());

                }
            }
            // Consumption starts right after a successful query, so every purchase the inventory
            // reports is submitted for consumption.
            gpConsume();
        }
    };

    /** 购买结束 **/
    IabHelper.OnIabPurchaseFinishedListener mGPPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (mGPbillingHelper == null)
                return;

            if (result.isFailure()) {
                // Handle error
                Log.d(LOGTAG, "gp-purchase failed:" + result);
                // A failed purchase sends only the result message to the status function; the
                // empty data and order id are not sent.
                gpPurchaseStatus(false, result.toString(), "", "");
            }else{
                Log.d(LOGTAG, "gp-purchase success");
                Log.d(LOGTAG, "info:" + info);
                Log.d(LOGTAG, "orderId" + info.getOrderId());
                String orderIdString = info.getOrderId();
                // The new purchase joins the pending list before gpPurchaseStatus calls gpConsume,
                // so it is part of that consume batch.
                mGPNeedConsumePurchases.add(info);
                gpPurchaseStatus(true,
                                "success",
                                 info.getVNEncodeJsonString(),
                                 orderIdString);
            }
        }
    };

    /** 消耗结束 **/
    IabHelper.OnConsumeFinishedListener mGPConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mGPbillingHelper == null)
                return;

            if (result.isFailure()) {
                Log.d(LOGTAG, "gp-consume failed:" + result);
            }else {
                Log.d(LOGTAG, "gp-consume success");
            }
        }
    };

    /** 消耗结束 **/
    IabHelper.OnConsumeMultiFinishedListener mGPConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            if (mGPbillingHelper == null)
                return;
            // results is read by the same index as purchases, so both lists are expected to have
            // equal length; a purchase leaves the pending list only when its own result succeeded,
            // and failed ones wait for the next consume.
            final int consumeSize = purchases.size();

            for (int i = 0; i < consumeSize; i++) {
                IabResult result = results.get(i);
                if (result.isSuccess()) {
                    Log.d(LOGTAG, "gp-consume success");
                    Purchase purchase = purchases.get(i);
                    mGPNeedConsumePurchases.remove(purchase);

                }else {
                    Log.d(LOGTAG, "gp-consume failed:" + result);
                }
            }
        }
    };

    /** 初始化消息 **/
    private void gpInit(final String pKey){
        mGPbillingHelper = new IabHelper(sInstance.mActivity, pKey);
        mGPbillingHelper.enableDebugLogging(false);
        mGPbillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The helper is null here only after onDestory; either that or a failed result
                // leaves purchases disabled.
                if (mGPbillingHelper == null || !result.isSuccess()) {
                    Log.d(LOGTAG, "gp-setupFailed");
                    isGooglePlayInitSuccess = false;
                    Log.d(LOGTAG, "gp-setupFailed:" + result);
                } else {
                    isGooglePlayInitSuccess = true;
                    // The key is published to MainApplication.GPPublicKey only after setup
                    // succeeds.
                    MainApplication.GPPublicKey = pKey;
                    Log.d(LOGTAG, "gp-setupSuccess:" + result);
                    gpQuery();


                }
            }
        });
    }

    /** 发起查询 **/
    private void gpQuery(){

        // When another async operation is in progress the query is skipped rather than queued, so
        // GPQuery may need to be called again later.
        if (!mGPbillingHelper.isAsyncInProgress()) {
            mGPbillingHelper.queryInventoryAsync(mGPInventoryListener);
        }
    }

    /** 发起购买 **/
    private void gpPurchase(final String sku ){
        if (!isGooglePlayInitSuccess) {
            Log.d(LOGTAG, "init failed, you can not purchase.");
            callLuaFunction(luaGPPurchaseStatusId, "Billing service unavailable on your device", false);
        } else {
            // A null or empty sku sends a retry message to the status function and launches
            // nothing.
            if(sku == null || sku.isEmpty()){
                Log.d(LOGTAG, "sku string is not available");
                callLuaFunction(luaGPPurchaseStatusId, "Please try again or restart.", false);
                return;
            }
            // The purchase flow is launched on the UI thread, while Lua results are posted to the
            // GL thread.
            sInstance.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gpLaunchPurchase(sku);
                }
            });

        }
    }

    /**
     * A new random UUID per purchase attempt, passed as the last argument of launchPurchaseFlow.
     */
    private String generateOrderId(){
        return UUID.randomUUID().toString();

    }


    @SuppressLint("ShowToast")
    private void gpLaunchPurchase(final String sku ){
            try{
                Log.d(LOGTAG, "gp-productID:" + sku);
                mGPbillingHelper.launchPurchaseFlow(sInstance.mActivity, sku, REQUEST_CODE, mGPPurchaseFinishedListener, generateOrderId());
            }catch (IllegalStateException ex){
                // When launchPurchaseFlow throws IllegalStateException the user only sees a toast,
                // and no Lua function is called for this attempt.
                Toast.makeText(mActivity, "Please retry in a few seconds." , Toast.LENGTH_SHORT).show();
            }
    }

    private void gpPurchaseStatus(Boolean isSuccess,
                                   String message,
                                   String data,
                                   String orderId){
        // On success Lua gets the purchase data, then the order id, then the status message, each
        // posted in that order to the GL thread; consumption is started before the status is
        // posted.
        if(isSuccess){
            callLuaFunction(luaGPPurchaseDataId, data, false);
            callLuaFunction(luaGPPurchaseOrderId, orderId, false);
            gpConsume();
        }

        callLuaFunction(luaGPPurchaseStatusId, message, false);

    }


    private void gpConsume(){
        // The whole pending list is submitted; when an async operation is already running nothing
        // is consumed until gpConsume runs again, through a later purchase, query or GPConsume.
        if (!mGPbillingHelper.isAsyncInProgress()) {
             mGPbillingHelper.consumeAsync(mGPNeedConsumePurchases, mGPConsumeMultiFinishedListener);
        }
    }

    private void callLuaFunction(final int funcId, final String value, final Boolean release) {
        sInstance.mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, value);
                if(release)
                {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
                }
            }
        });
    }


    public static void GPAddLuaFunc(int statusFunc, int dataFunc, int orderIdFunc) {
         sInstance.luaGPPurchaseStatusId = statusFunc;
         sInstance.luaGPPurchaseDataId = dataFunc;
        sInstance.luaGPPurchaseOrderId = orderIdFunc;

    }

    public static void GPInit(String pkey){
         sInstance.gpInit(pkey);
    }

    public static void GPPurchase(String productID,int func){

        Log.d(LOGTAG, "GPPurchase:" + productID);
        Log.d(LOGTAG, "luaGPPurchaseSuccessId:" + func);
         sInstance.luaGPPurchaseSuccessId = func;
         sInstance.gpPurchase(productID);

    }

    public static void GPQuery(){
        sInstance.gpQuery();

    }

    public static void GPConsume(){
        sInstance.gpConsume();

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when there is no helper; otherwise returns the negation of what
        // handleActivityResult reports for this request.
        return  mGPbillingHelper == null ? false : !mGPbillingHelper.handleActivityResult(requestCode, resultCode, data);

    }

    public void onDestory(){
        // A second call does nothing because the helper is already null.
        if(mGPbillingHelper != null){
            mGPbillingHelper .dispose();
            mGPbillingHelper  = null;
        }
    }

}
