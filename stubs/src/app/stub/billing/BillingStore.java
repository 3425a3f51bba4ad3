// Stands in for the app store's billing service (Google Play Billing), which is not served here.
// It takes no payment: every purchase answers unpaid unless a test's own call to setPaid marks
// that SKU as paid. It never changes the user's tier; that comes from the backend's init.
package app.stub.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class BillingStore {

    public interface PurchaseListener {
        void onPurchaseResult(String sku, boolean paid);
    }

    private static final Set<String> PAID_SKUS = new HashSet<>();

    private BillingStore() {
    }

    /** For tests: the answer the store gives for this SKU from now on. */
    public static synchronized void setPaid(String sku, boolean paid) {
        if (paid) PAID_SKUS.add(sku);
        else PAID_SKUS.remove(sku);
    }

    /** Answers on the main thread, after the caller returns, as a store's purchase flow does. */
    public static void purchase(String sku, PurchaseListener listener) {
        final boolean paid;
        synchronized (BillingStore.class) {
            paid = PAID_SKUS.contains(sku);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(sku, paid));
    }
}
