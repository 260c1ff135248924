package com.seldanix.data;

/**
 * Result of a balance query, as broadcast to the client app.
 */
public class QueryBalanceBroadcastData {
    private String mAppKey = "";
    private boolean mResult = false;
    /**
     * Starts at 0, whereas ErrorData uses -1 for no error.
     */
    private int mErrorCode = 0;
    private String mErrorComment = "";
    /**
     * Stays 0 unless set, so read it only when mResult is true.
     */
    private int mBalance = 0;

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String value) {
        mAppKey = value;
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

    public int getBalance() {
        return mBalance;
    }

    public void setBalance(int value) {
        mBalance = value;
    }
}
