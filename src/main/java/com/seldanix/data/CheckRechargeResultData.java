package com.seldanix.data;

/**
 * Parsed answer of the order status query.
 */
public class CheckRechargeResultData {
    /**
     * Every field starts as false, empty or 0, so a result nobody filled in has mResult false, no
     * status and no error.
     */
    private boolean mParseResult = false;
    private boolean mResult = false;
    /**
     * Status is kept as a string, not a number, and stays empty until set.
     */
    private String mStatus = "";
    private String mStatusDescription = "";
    private String mErrorNo = "";
    private String mErrorDescription = "";
    private long mExpire = 0;

    public boolean getParseResult() {
        return mParseResult;
    }

    public void setParseResult(boolean value) {
        mParseResult = value;
    }

    public boolean getResult() {
        return mResult;
    }

    public void setResult(boolean value) {
        mResult = value;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String value) {
        mStatus = value;
    }

    public String getStatusDescription() {
        return mStatusDescription;
    }

    public void setStatusDescription(String value) {
        mStatusDescription = value;
    }

    public String getErrorNo() {
        return mErrorNo;
    }

    public void setErrorNo(String value) {
        mErrorNo = value;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String value) {
        mErrorDescription = value;
    }

    public void setExpire(long value) {
        mExpire = value;
    }
}
