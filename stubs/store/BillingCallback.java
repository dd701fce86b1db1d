package store;

// Stand-in: the result callback of billing.BillingManager.queryProducts.
public interface BillingCallback {
    /** result is a List of ProductDetails. */
    void onSuccess(Object result);

    void onError(Object error);
}
