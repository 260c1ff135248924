package com.seldanix.data;

/**
 * One row of the pay table.
 */
public class PayDataObject {
    /**
     * All fields are strings, the status and error code included. They start empty rather than
     * null, so a row read before it is filled never yields null.
     */
    private String mActionType = "";
    private String mSerialNumber = "";
    private String mAppKey = "";
    private String mStatus = "";
    private String mUserId = "";
    /**
     * Unlike ErrorData, this error code is text, and an empty string, not -1, marks it unset.
     */
    private String mErrorCode = "";
    private String mErrorDescription = "";

    public String getActionType() {
        return mActionType;
    }

    public void setActionType(String value) {
        mActionType = value;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String value) {
        mSerialNumber = value;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(String value) {
        mAppKey = value;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String value) {
        mStatus = value;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String value) {
        mUserId = value;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String value) {
        mErrorCode = value;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String value) {
        mErrorDescription = value;
    }
}
