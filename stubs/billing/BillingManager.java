package billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import listener.BillingListener;
import store.BillingCallback;

// Stand-in for the app's Play Billing wrapper: no store can be reached, so billing is never ready and
// nothing is bought; premium checks answer from the purchases held here, which nothing can add to.
public final class BillingManager {
    /** Play Billing's BillingResponseCode.BILLING_UNAVAILABLE. */
    private static final int BILLING_UNAVAILABLE = 3;
    private static final String NO_STORE = "Google Play Store is not available";

    private static final BillingManager instance = new BillingManager();

    private final Set<Object> listeners = new LinkedHashSet<>();
    /** Product ids the store reported as owned; no store is reachable, so this stays as it is. */
    private final Set<String> ownedProducts = new HashSet<>();
    private List<String> subscriptionIds = Collections.emptyList();
    private List<String> inAppIds = Collections.emptyList();
    private String publicKey;
    private boolean ready;

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return instance;
    }

    /** Key that purchase signatures would be verified with. */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setProducts(List<String> subscriptionIds, List<String> inAppIds) {
        this.subscriptionIds = new ArrayList<>(subscriptionIds);
        this.inAppIds = new ArrayList<>(inAppIds);
    }

    /** Any object may register; only BillingListeners are told about billing events. */
    public void addListener(Object listener) {
        listeners.add(listener);
    }

    public boolean isBillingReady() {
        return ready;
    }

    /** Tries to reach the store; there is none, so every listener hears that billing is not ready. */
    public void connect(Activity activity) {
        ready = false;
        for (BillingListener listener : billingListeners()) {
            listener.onBillingStatusChanged(false, NO_STORE);
        }
    }

    /** Ends the session: billing is no longer ready and the listeners registered for it are dropped. */
    public void disconnect() {
        ready = false;
        listeners.clear();
    }

    /** Owned products can only come from the store, which is not reachable: the held purchases stay as they are. */
    public void refreshPurchases() {
    }

    public void queryProducts(BillingCallback callback) {
        callback.onError(NO_STORE);
    }

    public void purchaseLifetime(String productId, Activity activity) {
        failPurchase();
    }

    public void subscribe(String productId, Activity activity) {
        failPurchase();
    }

    private void failPurchase() {
        for (BillingListener listener : billingListeners()) {
            listener.onPurchaseError(BILLING_UNAVAILABLE);
        }
    }

    private List<BillingListener> billingListeners() {
        List<BillingListener> result = new ArrayList<>();
        for (Object listener : listeners) {
            if (listener instanceof BillingListener) {
                result.add((BillingListener) listener);
            }
        }
        return result;
    }

    /** The lifetime (in-app) product is owned. */
    public boolean hasPremium() {
        return !Collections.disjoint(ownedProducts, inAppIds);
    }

    public boolean hasActiveSubscription() {
        return !Collections.disjoint(ownedProducts, subscriptionIds);
    }

    public boolean isPremium() {
        return hasPremium() || hasActiveSubscription();
    }

    public boolean hasMedicineAccess() {
        return isPremium();
    }

    public boolean isPrintUnlocked() {
        return isPremium();
    }
}
