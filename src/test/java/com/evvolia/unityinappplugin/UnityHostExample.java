package com.evvolia.unityinappplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;

import com.android.vending.billing.BillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Plays the host's part (Unity, Android, Play's purchase dialog) and prints what the game receives. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> calls = new ArrayList<>();
    /**
     * Insertion order is kept, so the product ids given to init follow the catalogue string.
     */
    final Map<String, String> catalogue = new LinkedHashMap<>();
    BillingStandIn billing;
    Activity game;

    // As Unity's AndroidJavaProxy would: each call prints and is recorded.
    final GooglePurchaseCallback callback = (GooglePurchaseCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {GooglePurchaseCallback.class}, (proxy, method, args) -> {
                // Only the first argument is recorded, and a call without arguments records "()",
                // e.g. purchaseFinished(1) or purchaseList().
                calls.add(method.getName() + "(" + (args == null ? "" : args[0]) + ")");
                System.out.println(calls.get(calls.size() - 1));
                return null;
            });

    /** Play sells the products "sku=price,...". */
    void host(String products) {
        // "gems=4.99,coins=0.99" gives gems to 4.99 then coins to 0.99; an entry without "="
        // throws, and the catalogue is never cleared between calls.
        for (String product : products.split(",")) catalogue.put(product.split("=")[0], product.split("=")[1]);
        billing = new BillingStandIn(app, catalogue);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), billing);
        game = Robolectric.setupActivity(Activity.class);
    }

    void init() {
        InappPlugin.getInstance().init(game, "game1", "rpg", catalogue.keySet().toArray(new String[0]), callback, true);
        // Runs the posted setup, inventory and consume callbacks so their calls are recorded
        // before init returns.
        ShadowLooper.idleMainLooper();
    }

    InappWrapper wrapper(int index) {
        InappPlugin.getInstance().purchase(game, index);
        // The next started activity is the intent purchase() sent, carrying the index; setup()
        // takes the wrapper through create, start and resume.
        return Robolectric.buildActivity(InappWrapper.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Play's dialog answers the wrapper. */
    void answer(InappWrapper wrapper) {
        IntentSenderRequest request = shadowOf(wrapper).getLastIntentSenderRequest();
        // No dialog was launched, e.g. for a bad index, so there is nothing to answer.
        if (request == null) return;
        RoboIntentSender sender = (RoboIntentSender) request.intentSender;
        wrapper.onActivityResult(request.requestCode, Activity.RESULT_OK, shadowOf(sender.getPendingIntent()).getSavedIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void run() {
        host(System.getProperty("products", "coins=0.99,gems=4.99"));
        init();
        answer(wrapper(Integer.getInteger("buy", 1)));
        InappPlugin.getInstance()._inapp.onDestroy();
    }
}
