package org.chromium.caster_receiver_apk.SubModule;

/**
 * The user-log codes of payments that pages start (beside PayActivity's own 22, 23 and 24).
 */
public class SeldanixPaymentConfig {
    public static final String USER_ACTION_LAUNCH_PAYMENT_THIRDPARTY_WEBAPP = "25";
    public static final String USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_OK = "26";
    public static final String USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_FAILED = "27";
    public static final String USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_EXPIRED = "28";
    public static final String USER_ACTION_PAYMENT_THIRDPARTY_WEBAPP_RECHARGE_CLOSE = "29";
    public static final String USER_ACTION_CANCEL_PAYMENT_THIRDPARTY_WEBAPP = "30";
}
