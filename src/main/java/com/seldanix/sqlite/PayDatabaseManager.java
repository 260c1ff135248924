/*
 * Wraps the adapter in operations named by purpose: recording the start of a recharge or balance
 * query, updating its outcome, attaching a token and QR code, and reading single fields back. Each
 * call builds a data object with a fixed action type and hands it to the adapter, which owns the
 * database handle opened in the constructor. Starting rows carry the user id and app key. Later
 * updates go through updateStatus() and so keep those columns.
 */
package com.seldanix.sqlite;

import android.content.Context;

import com.seldanix.data.PayDataObject;
import com.seldanix.tools.ServiceTool;

/**
 * Opens the database in its constructor; each manager's adapter keeps its own handle.
 */
public class PayDatabaseManager
{
    /**
     * Opened in the constructor and never reset in this class, so it stays non-null for the
     * lifetime of a constructed manager.
     */
    private PayDatabaseAdapter mDataBaseAdapter = null;
    private Context mContext = null;

    public PayDatabaseManager(Context context)
    {
        mContext = context;

        mDataBaseAdapter = new PayDatabaseAdapter(mContext);
        mDataBaseAdapter.open();
    }

    /**
     * Inserts a "recharge" row with status "0". Its token and qrcode stay NULL until
     * updateTokenAndQrCode() is called with the same serial number.
     */
    public void addRechargeData(String serialNumber, String appKey)
    {
        PayDataObject payDO = new PayDataObject();
        payDO.setActionType("recharge");
        payDO.setSerialNumber(serialNumber);
        payDO.setAppKey(appKey);
        payDO.setStatus("0");
        // set the user id
        String userId = ServiceTool.getInstance(mContext).getUserId();
        payDO.setUserId(userId);
        
        if (mDataBaseAdapter != null)
        {
            mDataBaseAdapter.insert(payDO);
        }
    }

    /**
     * Writes the given status and error fields, with action "recharge", to every row with this
     * serial number. User id and app key are not touched, because updateStatus() leaves them out.
     */
    public void updateRechargeData(String serialNumber, String status, String errorCode,
            String errorDescription)
    {
        PayDataObject payDO = new PayDataObject();
        payDO.setActionType("recharge");
        payDO.setSerialNumber(serialNumber);
        payDO.setStatus(status);
        payDO.setErrorCode(errorCode);
        payDO.setErrorDescription(errorDescription);

        if (mDataBaseAdapter != null)
        {
            mDataBaseAdapter.updateStatus(payDO);
        }
    }
    
    public void updateTokenAndQrCode(String serialNumber, String token, String qrCode)
    {
        if (mDataBaseAdapter != null)
        {
            mDataBaseAdapter.updateTokenAndQrCode(serialNumber, token, qrCode);
        }
    }

    /**
     * Same as addRechargeData(), except the action type is "query_balance" and the starting status
     * is "1".
     */
    public void addQueryBalanceData(String serialNumber, String appKey)
    {
        PayDataObject payDO = new PayDataObject();
        payDO.setActionType("query_balance");
        payDO.setSerialNumber(serialNumber);
        payDO.setAppKey(appKey);
        payDO.setStatus("1");
        // set the user id
        String userId = ServiceTool.getInstance(mContext).getUserId();
        payDO.setUserId(userId);
        
        if (mDataBaseAdapter != null)
        {
            mDataBaseAdapter.insert(payDO);
        }
    }

    /**
     * Identical to updateRechargeData() apart from the action value it writes.
     */
    public void updateQueryBalanceData(String serialNumber, String status, String errorCode,
            String errorDescription)
    {
        PayDataObject payDO = new PayDataObject();
        payDO.setActionType("query_balance");
        payDO.setSerialNumber(serialNumber);
        payDO.setStatus(status);
        payDO.setErrorCode(errorCode);
        payDO.setErrorDescription(errorDescription);

        if (mDataBaseAdapter != null)
        {
            mDataBaseAdapter.updateStatus(payDO);
        }
    }
    
    /**
     * Returns "" when there is no adapter; otherwise it returns whatever the adapter gives, which
     * can be "" or null.
     */
    public String getAppKeyByToken(String token)
    {
        String appKey = "";
        if (mDataBaseAdapter != null)
        {
            appKey = mDataBaseAdapter.getAppKeyByToken(token);
        }
        
        return appKey;
    }
    
    public String getPayUrlByToken(String token)
    {
        String payUrl = "";
        if (mDataBaseAdapter != null)
        {
            payUrl = mDataBaseAdapter.getPayUrlByToken(token);
        }
        
        return payUrl;
    }
    
    public String getTokenBySerialNumber(String serialNumber)
    {
        String token = "";
        if (mDataBaseAdapter != null)
        {
            token = mDataBaseAdapter.getTokenBySerialNumber(serialNumber);
        }
        
        return token;
    }

    public String getStatusBySerialNumber(String serialNumber)
    {
        String status = "";
        if (mDataBaseAdapter != null)
        {
            status = mDataBaseAdapter.getStatusBySerialNumber(serialNumber);
        }
        
        return status;
    }
}
