package com.seldanix.data;

/**
 * Parsed answer of the pay token query.
 */
public class QueryTokenResponseData {
    /**
     * The parsed token answer: the token, its pay page address and a service phone number, the
     * same three fields that TokenData carries.
     */
    private boolean mParseResult = false;
    private boolean mResult = false;
    /**
     * Strings start empty, so a failed query leaves no null token.
     */
    private String mToken = "";
    private String mPayurl = "";
    private String mTel = "";
    private long mExpire = 0;
    /**
     * As in QueryConsumeIdResponseData, Errorcode and Errordescription keep their lower-case
     * second word.
     */
    private int mErrorcode = 0;
    private String mErrordescription = "";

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

    public String getToken() {
        return mToken;
    }

    public void setToken(String value) {
        mToken = value;
    }

    public String getPayurl() {
        return mPayurl;
    }

    public void setPayurl(String value) {
        mPayurl = value;
    }

    public String getTel() {
        return mTel;
    }

    public void setTel(String value) {
        mTel = value;
    }

    public void setExpire(long value) {
        mExpire = value;
    }

    public int getErrorcode() {
        return mErrorcode;
    }

    public void setErrorcode(int value) {
        mErrorcode = value;
    }

    public String getErrordescription() {
        return mErrordescription;
    }

    public void setErrordescription(String value) {
        mErrordescription = value;
    }
}
