package listener;

// Stand-in: the listener interface of the billing wrapper (billing.BillingManager) that StoreActivity implements.
public interface BillingListener {
    void onPurchaseSuccess(String productId);

    void onBillingStatusChanged(boolean isReady, String errorMessage);

    void onPurchaseError(int errorCode);
}
