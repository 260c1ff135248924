package com.seldanix.data;

/**
 * Parsed answer of the consume id query.
 */
public class QueryConsumeIdResponseData {
    /**
     * Starts unparsed and unsuccessful, and the consume id stays empty until set.
     */
    private boolean mParseResult = false;
    private boolean mResult = false;
    private String mConsumeId = "";
    /**
     * Kept as a long and starts at 0 until the parser sets it.
     */
    private long mExpire = 0;
    /**
     * Errorcode and Errordescription are spelled with a lower-case second word, and their
     * accessors follow that spelling.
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

    public String getConsumeId() {
        return mConsumeId;
    }

    public void setConsumeId(String value) {
        mConsumeId = value;
    }

    public long getExpire() {
        return mExpire;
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
