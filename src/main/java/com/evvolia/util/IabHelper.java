/*
 * Binds to Play's billing service and wraps its API 3 calls; mService is set only when the
 * connection arrives, so inventory, purchase and consume calls need startSetup to have connected
 * first. Inventory and consume do their service work synchronously on the caller's thread and only
 * post the listener call to the main looper. A purchase spans two calls: launchPurchaseFlow stores
 * the request code and listener, and handleActivityResult, fed from the activity's result, matches
 * them and reports once. Every result passes through result(), which logs when debug logging is
 * on.
 */
package com.evvolia.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3); async results come on the main thread. A
 * response code other than 0 comes without the bundle's data, so that call fails.
 */
public class IabHelper {
    final Context mContext;
    final String mPackage;
    /**
     * Sent as developer payload with every buy intent, e.g. "game1|rpg".
     */
    final String mPayload;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    boolean mDebugLog = false;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Request code and listener of the one pending purchase; a new launch overwrites both, and the
     * listener is cleared once it has been told.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
    public interface OnConsumeMultiFinishedListener { void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results); }

    public IabHelper(Context ctx, String gameid, String gametype) {
        // The application context is kept so the binding does not hold on to the activity that
        // built the helper.
        mContext = ctx.getApplicationContext();
        mPackage = mContext.getPackageName();
        mPayload = gameid + "|" + gametype;
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    IabResult result(int response, String message) {
        if (mDebugLog) Log.d("IabHelper", message + ": " + response);
        return new IabResult(response, message);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {}

            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Setup succeeds only when the service answers 0 for API 3 "inapp"; a binder
                // without the interface gives -1001.
                int response = mService == null ? -1001 : mService.isBillingSupported(3, mPackage, "inapp");
                listener.onIabSetupFinished(result(response, "Billing supported"));
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When the bind cannot start, the listener is told synchronously with 3 before startSetup
        // returns, and no connection callback follows.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(result(3, "Billing service unavailable"));
    }

    public void dispose() { mContext.unbindService(mServiceConn); }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        IabResult result;
        try {
            // A null continuation token reads only the first page of owned items; they are keyed
            // by sku, so a later purchase of the same sku replaces an earlier one.
            for (String json : mService.getPurchases(3, mPackage, "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                Purchase p = new Purchase(json);
                inv.mPurchaseMap.put(p.mSku, p);
            }
            Bundle ask = new Bundle();
            // Bundle needs an ArrayList, so the skus are copied; a null list throws here and ends
            // as -1002.
            ask.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
            if (querySkuDetails)
                for (String json : mService.getSkuDetails(3, mPackage, "inapp", ask).getStringArrayList("DETAILS_LIST")) {
                    SkuDetails d = new SkuDetails(json);
                    inv.mSkuMap.put(d.mSku, d);
                }
            result = result(0, "Inventory");
        } catch (Exception e) {
            // Any failure, such as a missing list or bad JSON, gives -1002, yet the listener still
            // gets the inventory filled up to that point.
            result = result(-1002, "Inventory " + e);
        }
        IabResult done = result;
        mHandler.post(() -> listener.onQueryInventoryFinished(done, inv));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String itemType) {
        try {
            // A nonzero service response comes without BUY_INTENT, so buy is null and the next
            // line throws, reported at once as -1004.
            PendingIntent buy = mService.getBuyIntent(3, mPackage, sku, itemType, mPayload).getParcelable("BUY_INTENT");
            act.startIntentSenderForResult(buy.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            // Stored only after the dialog has launched, so a failed launch leaves any earlier
            // pending purchase in place.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
        } catch (Exception e) {
            listener.onIabPurchaseFinished(result(-1004, "Buy " + e), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // False lets the caller handle results that are not this purchase's, e.g. request code 7
        // while another is pending, which keeps the listener.
        if (requestCode != mRequestCode || listener == null) return false;
        mPurchaseListener = null;
        // A cancelled activity gives -1005 and missing data -1008; otherwise the extra's code
        // counts, 0 when absent, so RESULT_OK with RESPONSE_CODE 1 is a failure with no purchase.
        int response = resultCode != Activity.RESULT_OK ? -1005 : data == null ? -1008 : data.getIntExtra("RESPONSE_CODE", 0);
        Purchase purchase = null;
        try {
            // Parsed only on success; missing or bad INAPP_PURCHASE_DATA turns the response into
            // -1008 with a null purchase.
            if (response == 0) purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
        } catch (Exception e) { response = -1008; }
        listener.onIabPurchaseFinished(result(response, "Purchase"), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result = consume(purchase);
        mHandler.post(() -> listener.onConsumeFinished(purchase, result));
    }

    /**
     * Results follow the order of purchases; a failed consume adds its nonzero result and the loop
     * goes on, with one listener call at the end.
     */
    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<>();
        for (Purchase p : purchases) results.add(consume(p));
        mHandler.post(() -> listener.onConsumeMultiFinished(purchases, results));
    }

    IabResult consume(Purchase purchase) {
        // An exception from the service is not caught here and reaches the caller of consumeAsync;
        // a token the service does not own answers 8.
        return result(mService.consumePurchase(3, mPackage, purchase.mToken), "Consume " + purchase.mSku);
    }
}
