/*
 * Turns an integer billing response code into a named constant so that logs show a readable label.
 * fromResponseCode scans the constants in declaration order and falls back to UNKNOWN when nothing
 * matches. toString prints the name and the code, except for UNKNOWN, whose code is only a marker.
 */
package com.privonor.android.mobile;

/** The names of {@link BillingClient.BillingResponseCode}, for logs. */
enum ResponseCode {
    SERVICE_DISCONNECTED(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED),
    FEATURE_NOT_SUPPORTED(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED),
    OK(BillingClient.BillingResponseCode.OK),
    USER_CANCELED(BillingClient.BillingResponseCode.USER_CANCELED),
    SERVICE_UNAVAILABLE(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE),
    BILLING_UNAVAILABLE(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE),
    ITEM_UNAVAILABLE(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE),
    DEVELOPER_ERROR(BillingClient.BillingResponseCode.DEVELOPER_ERROR),
    ERROR(BillingClient.BillingResponseCode.ERROR),
    ITEM_ALREADY_OWNED(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED),
    ITEM_NOT_OWNED(BillingClient.BillingResponseCode.ITEM_NOT_OWNED),
    NETWORK_ERROR(BillingClient.BillingResponseCode.NETWORK_ERROR),
    UNKNOWN(Integer.MIN_VALUE);

    private final int code;

    ResponseCode(int code) {
        this.code = code;
    }

    static ResponseCode fromResponseCode(int code) {
        // values() returns a fresh array on each call; if two constants shared a code, the one
        // declared first would win.
        for (ResponseCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // For example, OK prints as its name followed by its code in parentheses, while UNKNOWN
        // prints only its name.
        return this == UNKNOWN ? name() : name() + " (" + code + ")";
    }
}
