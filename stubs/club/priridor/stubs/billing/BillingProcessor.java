package club.priridor.stubs.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the Google Play in-app billing library (the billing processor behind
 * IAPBillingProcessorController.bp). Google Play cannot be reached here, so this stand-in answers unpaid:
 * it knows no subscription, and subscribing or restoring grants nothing. Only a test's own call to
 * setSubscriptionForTest may record a subscription; nothing in the app calls it.
 */
public class BillingProcessor {

    public interface BillingHandler {
        void onBillingInitialized();
    }

    public static class SubscriptionRecord {
        public final long expiryTime;
        public final boolean autoRenewing;

        SubscriptionRecord(long expiryTime, boolean autoRenewing) {
            this.expiryTime = expiryTime;
            this.autoRenewing = autoRenewing;
        }
    }

    //Subscriptions the store reports, by product id
    private static final Map<String, SubscriptionRecord> subscriptions = new HashMap<>();

    /**
     * Connect to the billing service; the handler hears from the main loop once billing is ready
     *
     * @param context context
     * @param handler told when billing is ready
     */
    public BillingProcessor(Context context, final BillingHandler handler) {
        // Billing is reported ready at once, without connecting to any service.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onBillingInitialized();
            }
        });
    }

    /**
     * For tests only: make the store report a subscription (expiryTime in milliseconds), or none when expiryTime < 0
     */
    public static void setSubscriptionForTest(String productId, long expiryTime, boolean autoRenewing) {
        if (expiryTime < 0)
            subscriptions.remove(productId);
        else
            subscriptions.put(productId, new SubscriptionRecord(expiryTime, autoRenewing));
    }

    /**
     * @return the subscription the store reports for the product, or null if there is none
     */
    public SubscriptionRecord getSubscription(String productId) {
        return subscriptions.get(productId);
    }

    /**
     * Start the purchase flow of a subscription
     *
     * @return false: there is no store to buy from here, so no flow is started and nothing is granted
     */
    public boolean subscribe(Activity activity, String productId) {
        // Always false, and nothing is granted, unlike Google Play billing, which opens its
        // purchase flow here.
        return false;
    }

    /**
     * @return true if the result belongs to a purchase flow of this processor; none is ever started here
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
