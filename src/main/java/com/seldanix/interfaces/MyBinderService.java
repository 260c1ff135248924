package com.seldanix.interfaces;

import android.os.Binder;
import android.os.RemoteException;

/**
 * What PayService offers to the apps that bind it; the payment runs in this process, so the
 * binder itself carries the calls.
 */
public abstract class MyBinderService extends Binder {

    // starts the payment screen for a recharge of the client's own choice; returns its serial number
    public abstract String recharge(String appid, String appsecret) throws RemoteException;

    // starts the payment screen for a recharge of a fixed amount (fen); returns its serial number
    public abstract String rechargeDirect(String appid, String appsecret, int cnyAmount, String goodsDesc) throws RemoteException;

    /**
     * Like every call here it is declared to throw RemoteException, though in this process it is
     * an ordinary method call.
     */
    public abstract void queryConfirm(String appKey, String appSecret, String serialNumber) throws RemoteException;

    // the balance comes in a broadcast; returns the serial number of the query
    public abstract String queryBalance(String appKey) throws RemoteException;

    /**
     * The payment screen calls this through PayInterface. It takes the same arguments as
     * doRechargeDirect, minus the amount and goods text.
     */
    public abstract void doRecharge(String serialNumber, String userId, String appKey, String appSecret) throws RemoteException;

    /**
     * The fixed amount is in fen, as for rechargeDirect.
     */
    public abstract void doRechargeDirect(String serialNumber, String userId, String appKey, String appSecret,
            int cnyAmount, String goodsDesc) throws RemoteException;
}
