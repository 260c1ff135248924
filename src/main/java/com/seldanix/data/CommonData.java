package com.seldanix.data;

/**
 * Process-wide pay state held in static fields, which live as long as the process and are shared
 * by all its threads.
 */
public class CommonData {

    // whether the phone link service answered when the payment screen started
    public static boolean IS_SELDANIX_SERVICE_CONNECTED = false;

    // every write to the pay database holds this lock
    public static final Object DB_LOCK = new Object();

    /**
     * The pay server answers order states in the Alipay codes (64 open, 192 finished, 256 locked)
     * or in its own ("1", "3", "4"); the Alipay codes are passed on as they are.
     */
    public static int getAlipayStatus(int status) {
        return status;
    }
}
