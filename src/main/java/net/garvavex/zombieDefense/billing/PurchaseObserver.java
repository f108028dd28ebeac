package net.garvavex.zombieDefense.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers. ResponseHandler hands them over; they are called on the handler's
 * thread.
 */
public abstract class PurchaseObserver {
    private final Handler m_handler;

    public PurchaseObserver(Activity activity, Handler handler) {
        m_handler = handler;
    }

    public abstract void onBillingSupported(boolean supported, String type);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

    void postBillingSupported(final boolean supported, final String type) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                onBillingSupported(supported, type);
            }
        });
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }

    void postRequestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }
}
