package com.seldanix.data;

/**
 * An error of the pay flow; code -1 means no error.
 */
public class ErrorData {
    /**
     * Starts at -1, so a fresh ErrorData reports no error until a code is set.
     */
    private int mErrorCode = -1;
    private String mErrorDescription = "";

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
    }
}
