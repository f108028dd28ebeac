package net.garvavex.zombieDefense.billing;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.MarketBillingService;

/**
 * The game's client of the store's in-app billing service. Answers reach the registered
 * PurchaseObserver through ResponseHandler.
 */
public class BillingService {
    private static final String LOG_TAG = "ZombieDefense";

    private Context m_context;
    private MarketBillingService m_service;

    /**
     * A purchase asked of the store.
     */
    public class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }
    }

    /**
     * A request to restore the purchases made before; the game makes none.
     */
    public class RestoreTransactions {
    }

    public void setContext(Context context) {
        m_context = context;
    }

    private MarketBillingService bind() {
        if (m_service == null && m_context != null) {
            m_service = new MarketBillingService();
        }
        return m_service;
    }

    public boolean checkBillingSupported(String type) {
        MarketBillingService service = bind();
        if (service == null) {
            return false;
        }
        boolean supported = service.checkBillingSupported(type) == MarketBillingService.RESULT_OK;
        ResponseHandler.checkBillingSupportedResponse(supported, type);
        return supported;
    }

    /**
     * Asks the store for the product; true when the request was sent.
     */
    public boolean requestPurchase(String productId, String type, String developerPayload) {
        MarketBillingService service = bind();
        if (service == null) {
            return false;
        }
        RequestPurchase request = new RequestPurchase(productId, developerPayload);
        Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(service.requestPurchase(productId, type));
        Log.d(LOG_TAG, "requestPurchase " + productId + ": " + responseCode);
        ResponseHandler.responseCodeReceived(request, responseCode);
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1, System.currentTimeMillis(), developerPayload);
        }
        return true;
    }

    public void unbind() {
        m_service = null;
    }
}
