// Stand-in for the store's in-app billing service (not on this host); see README.
package com.android.vending.billing;

/**
 * Stand-in for the store's in-app billing service (Google Play's), which this host does not have.
 * It supports "inapp" billing and answers every purchase as not paid, cancelled by the user. Only
 * a test's own call to setPaying(true) makes it answer that the purchase is paid.
 */
public class MarketBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean s_paying;

    public static void setPaying(boolean paying) {
        s_paying = paying;
    }

    public int checkBillingSupported(String itemType) {
        return "inapp".equals(itemType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    public int requestPurchase(String productId, String itemType) {
        if (checkBillingSupported(itemType) != RESULT_OK) {
            return RESULT_BILLING_UNAVAILABLE;
        }
        return s_paying ? RESULT_OK : RESULT_USER_CANCELED;
    }
}
