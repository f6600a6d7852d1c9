package com.evvolia.unityinappplugin;

/**
 * productId arguments are positions in GoogleInapp's product id array.
 */
public interface GooglePurchaseCallback {
    void inappPriceInfo(String value);
    void purchaseList(String value);
    void purchaseConsumed(int productId);
    void purchaseFinished(int productId);
    void inappConsumeFailed();
    void inappFinishFailed();
}
