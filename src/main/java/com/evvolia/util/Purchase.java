/*
 * Parses a purchase JSON string, keeping productId as the sku and purchaseToken for consuming; a
 * missing field throws JSONException.
 */
package com.evvolia.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String mSku;
    final String mToken;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() { return mSku; }
}
