package com.seldanix.data;

/**
 * Result of a recharge, as broadcast inside the app and to the client app.
 */
public class RechargeBroadcastData {
    /**
     * One recharge outcome, keyed by app key and serial number. mResult starts false and the error
     * code starts at 0.
     */
    private String mAppKey = "";
    private String mSerialNumber = "";
    private boolean mResult = false;
    private int mErrorCode = 0;
    private String mErrorComment = "";
    /**
     * Kept as a string like TimerData's status code, and empty until set.
     */
    private String mPayTokenStatus = "";

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String value) {
        mAppKey = value;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String value) {
        mSerialNumber = value;
    }

    public boolean getResult() {
        return mResult;
    }

    public void setResult(boolean value) {
        mResult = value;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int value) {
        mErrorCode = value;
    }

    public String getErrorComment() {
        return mErrorComment;
    }

    public void setErrorComment(String value) {
        mErrorComment = value;
    }

    public String getPayTokenStatus() {
        return mPayTokenStatus;
    }

    public void setPayTokenStatus(String value) {
        mPayTokenStatus = value;
    }
}
