package net.garvavex.zombieDefense.billing;

/**
 * Codes of the store's in-app billing.
 */
public class Consts {
    /**
     * The store's answer to a request, in the order of its numeric codes.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED
    }
}
