package com.seldanix.data;

/**
 * A pay token with its pay page and service phone number.
 */
public class TokenData {
    /**
     * All three start as empty strings rather than null until their setters run.
     */
    private String mToken = "";
    private String mPayurl = "";
    private String mTel = "";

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
}
