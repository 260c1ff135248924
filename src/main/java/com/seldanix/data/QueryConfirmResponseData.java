package com.seldanix.data;

/**
 * Parsed answer of the confirm query.
 */
public class QueryConfirmResponseData {
    /**
     * All fields start false, 0 or empty, so until a parser sets them, mResult and the error
     * fields carry no answer.
     */
    private boolean mParseResult = false;
    private boolean mResult = false;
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
