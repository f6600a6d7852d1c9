// Stands in for Google Play's billing service: sells a catalogue of sku to price, owns by token.
// Its purchase dialog answers unpaid (cancelled) unless a test sets paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BillingStandIn extends IInAppBillingService.Stub {
    public boolean paid = false;
    private final Context context;
    private final Map<String, String> catalogue;
    private final Map<String, String> owned = new HashMap<>();
    private int orders = 0;

    public BillingStandIn(Context context, Map<String, String> catalogue) {
        this.context = context;
        this.catalogue = catalogue;
    }

    /**
     * Always answers 0 whatever the arguments, where Play answers per device and account.
     */
    public int isBillingSupported(int api, String pkg, String type) { return 0; }

    public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST"))
            if (catalogue.containsKey(sku)) details.add(json("productId", sku, "price", catalogue.get(sku)));
        return answer("DETAILS_LIST", details);
    }

    public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
        Intent dialog = new Intent().putExtra("RESPONSE_CODE", paid ? 0 : 1);
        String token = "token" + orders;
        if (paid) {
            owned.put(token, json("productId", sku, "purchaseToken", token));
            dialog.putExtra("INAPP_PURCHASE_DATA", owned.get(token));
        }
        Bundle answer = new Bundle();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders++, dialog, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /**
     * Ignores type and continuation and returns only the data list, without the RESPONSE_CODE,
     * item and signature lists Play's bundle carries.
     */
    public Bundle getPurchases(int api, String pkg, String type, String continuation) {
        return answer("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
    }

    public int consumePurchase(int api, String pkg, String token) {
        return owned.remove(token) != null ? 0 : 8;
    }

    private static String json(String... pairs) {
        return new JSONObject(Map.of(pairs[0], pairs[1], pairs[2], pairs[3])).toString();
    }

    private static Bundle answer(String key, ArrayList<String> list) {
        Bundle answer = new Bundle();
        answer.putStringArrayList(key, list);
        return answer;
    }
}
