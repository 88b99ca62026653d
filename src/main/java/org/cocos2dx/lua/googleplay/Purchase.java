/*
 * Parses the purchase JSON once at construction, keeping the raw text and signature beside the
 * order id and token read from it; JSON that fails to parse throws before any field is set.
 */
package org.cocos2dx.lua.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, made from the billing service's purchase JSON and its signature.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // A missing orderId or purchaseToken becomes an empty string through optString, so these
        // two getters never return null.
        mOrderId = o.optString("orderId");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() { return mOrderId; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    /** The data the game's server checks: the original JSON and its signature, in one JSON string. */
    public String getVNEncodeJsonString() {
        try {
            return new JSONObject().put("purchaseData", mOriginalJson).put("signature", mSignature).toString();
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number, and neither can occur with
            // these fixed keys and string values.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Purchase:" + mOriginalJson;
    }
}
