/*
 * Passes store results to one static observer. register replaces any observer already set, and
 * each of the three notifying methods drops its call when none is registered. Every method
 * synchronizes on the class, so a register or unregister cannot interleave with a delivery.
 */
package net.garvavex.zombieDefense.billing;

/**
 * Hands the store's answers to the registered observer, when there is one.
 */
public class ResponseHandler {
    private static PurchaseObserver s_observer;

    public static synchronized void register(PurchaseObserver observer) {
        s_observer = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Compared by identity, so an older observer that unregisters late does not clear a newer
        // one registered after it.
        if (s_observer == observer) {
            s_observer = null;
        }
    }

    static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
        if (s_observer != null) {
            s_observer.postBillingSupported(supported, type);
        }
    }

    static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        if (s_observer != null) {
            s_observer.postRequestPurchaseResponse(request, responseCode);
        }
    }

    static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String productId, int quantity, long purchaseTime, String developerPayload) {
        if (s_observer != null) {
            s_observer.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
        }
    }
}
