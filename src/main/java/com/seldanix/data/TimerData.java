package com.seldanix.data;

/**
 * The polling timer of one pay token and the token's last status.
 */
public class TimerData {
    /**
     * Null until set. A java.util.Timer keeps its thread alive until cancel() is called.
     */
    private java.util.Timer mTimer = null;
    private String mStatusCode = "";

    public java.util.Timer getTimer() {
        return mTimer;
    }

    public void setTimer(java.util.Timer value) {
        mTimer = value;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(String value) {
        mStatusCode = value;
    }
}
