package com.seldanix.data;

/**
 * Parsed answer of the balance query.
 */
public class QueryBalanceResponseData {
    /**
     * mParseResult tells whether the answer could be parsed at all, and mResult whether the server
     * reported success. Both start false.
     */
    private boolean mParseResult = false;
    private boolean mResult = false;
    /**
     * Balance and error code both start at 0, so a zero balance alone does not show a successful
     * query.
     */
    private int mBalance = 0;
    private int mErrorCode = 0;
    private String mErrorDescription = "";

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

    public int getBalance() {
        return mBalance;
    }

    public void setBalance(int value) {
        mBalance = value;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int value) {
        mErrorCode = value;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String value) {
        mErrorDescription = value;
    }
}
