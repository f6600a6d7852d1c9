/*
 * Keeps one process-wide GoogleInapp, rebuilt by each init call. A purchase opens the InappWrapper
 * activity from the caller's activity, passing only the product's index in the
 * com.evvolia.INAPP_INDEX extra.
 */
package com.evvolia.unityinappplugin;

import android.app.Activity;
import android.content.Intent;

/** The start that the game calls: one per process, holding the GoogleInapp that InappWrapper uses. */
public class InappPlugin {
    private static final InappPlugin instance = new InappPlugin();
    public GoogleInapp _inapp;

    public static InappPlugin getInstance() { return instance; }

    public void init(Activity act, String gameid, String gametype, String[] productIds, GooglePurchaseCallback callback, boolean isDebug) {
        _inapp = new GoogleInapp(act, gameid, gametype, productIds, callback, isDebug);
    }

    public void purchase(Activity act, int index) {
        act.startActivity(new Intent(act, InappWrapper.class).putExtra("com.evvolia.INAPP_INDEX", index));
    }
}
