package com.evvolia.unityinappplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvolia.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InappPluginTest {
    final UnityHostExample host = new UnityHostExample();

    GoogleInapp start(String products) {
        host.host(products);
        host.init();
        return InappPlugin.getInstance()._inapp;
    }

    @Test
    public void startReportsPricesInProductOrder() {
        start("gems=4.99,coins=0.99");
        // Prices follow the order the products were given, 4.99 before 0.99, and nothing is owned
        // yet, so the list is empty.
        assertEquals(asList("inappPriceInfo(4.99|0.99)", "purchaseList()"), host.calls);
    }

    @Test
    public void ownedProductsAreListedAndConsumed() {
        host.host("a=1,b=2,c=3");
        host.billing.paid = true;
        // With paid set, these buys make c and a owned before init, so startup finds them.
        host.billing.getBuyIntent(3, "", "c", "inapp", "");
        host.billing.getBuyIntent(3, "", "a", "inapp", "");
        host.init();
        // Owned products are listed by name and consumed by their index in the product list: a is
        // 0, c is 2, and b was never bought.
        assertEquals(asList("inappPriceInfo(1|2|3)", "purchaseList(a|c)", "purchaseConsumed(0)", "purchaseConsumed(2)"), host.calls);
    }

    @Test
    public void unpaidPurchaseFailsAndPaidOneIsFinishedThenConsumed() {
        start("a=1,b=2");
        // Paid is still false, so this dialog answers response 1 and the game gets
        // inappFinishFailed.
        host.answer(host.wrapper(0));
        host.billing.paid = true;
        InappWrapper wrapper = host.wrapper(1);
        host.answer(wrapper);
        // subList(2, 5) skips the two startup calls.
        assertEquals(asList("inappFinishFailed()", "purchaseFinished(1)", "purchaseConsumed(1)"), host.calls.subList(2, 5));
        assertTrue(wrapper.isFinishing());
    }

    @Test
    public void purchaseInputErrors() {
        start("a=1");
        // A wrapper started without the index extra finishes at once, and index 1 with one product
        // opens no dialog.
        assertTrue(Robolectric.buildActivity(InappWrapper.class, new Intent()).setup().get().isFinishing());
        assertNull(shadowOf(host.wrapper(1)).getLastIntentSenderRequest());
    }

    @Test
    public void afterOnDestroyResultsAreIgnored() {
        GoogleInapp inapp = start("a=1");
        host.billing.paid = true;
        InappWrapper wrapper = host.wrapper(0);
        // Destroyed before the dialog answers: the game gets nothing beyond the two startup calls,
        // and the connection is unbound.
        inapp.onDestroy();
        host.answer(wrapper);
        assertEquals(2, host.calls.size());
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
    }

    @Test
    public void billingUnavailableIsOnlyLogged() {
        host.host("a=1");
        // The bind now fails, so setup gets response 3; the game hears nothing and only the
        // GoogleIab log shows it.
        shadowOf(host.app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        host.init();
        assertTrue(host.calls.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GoogleIab").get(0).msg.startsWith("IabSetupFailed"));
    }

    @Test
    public void helperIgnoresOtherRequestsAndFailsOnTokensNotOwned() throws Exception {
        GoogleInapp inapp = start("a=1");
        host.wrapper(0);
        // Code 7 is not the pending purchase's request code, so the helper declines it.
        assertFalse(inapp.mHelper.handleActivityResult(7, Activity.RESULT_OK, new Intent()));
        inapp.mHelper.consumeAsync(new Purchase("{productId:a,purchaseToken:t}"), inapp.mConsumeFinishedListener);
        ShadowLooper.idleMainLooper();
        assertEquals("inappConsumeFailed()", host.calls.get(2));
    }
}
