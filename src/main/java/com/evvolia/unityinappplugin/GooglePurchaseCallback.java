package com.evvolia.unityinappplugin;

/**
 * index arguments are positions in GoogleInapp's product id array.
 */
public interface GooglePurchaseCallback {
    void inappPriceInfo(String value);
    void purchaseList(String value);
    void purchaseConsumed(int index);
    void purchaseFinished(int index);
    void inappConsumeFailed();
    void inappFinishFailed();
}
