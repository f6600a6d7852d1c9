/*
 * Parses a product-details JSON string into productId and its price text, such as 4.99; a missing
 * field throws JSONException.
 */
package com.evvolia.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    final String mSku;
    final String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPrice = o.getString("price");
    }

    public String getPrice() { return mPrice; }
}
