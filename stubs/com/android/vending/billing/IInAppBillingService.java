// Stands in for Google's IInAppBillingService interface (Play billing API 3): local calls only.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int api, String pkg, String type);
    Bundle getSkuDetails(int api, String pkg, String type, Bundle skus);
    Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload);
    Bundle getPurchases(int api, String pkg, String type, String continuation);
    int consumePurchase(int api, String pkg, String token);

    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() { attachInterface(this, "IInAppBillingService"); }
        public IBinder asBinder() { return this; }
        /**
         * A remote binder gives null here; the generated AIDL stub wraps it in a proxy.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface("IInAppBillingService");
        }
    }
}
