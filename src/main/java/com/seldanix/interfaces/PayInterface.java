package com.seldanix.interfaces;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * The payment screen's side of the PayService binding.
 */
public class PayInterface {

    private MyBinderService mService;

    public PayInterface(IBinder binder) {
        // A binder from another process would not be a MyBinderService, and this cast would throw
        // ClassCastException.
        mService = (MyBinderService) binder;
    }

    public void doRecharge(String serialNumber, String userId, String appKey, String appSecret) throws RemoteException {
        mService.doRecharge(serialNumber, userId, appKey, appSecret);
    }

    public void doRechargeDirect(String serialNumber, String userId, String appKey, String appSecret,
            int cnyAmount, String goodsDesc) throws RemoteException {
        mService.doRechargeDirect(serialNumber, userId, appKey, appSecret, cnyAmount, goodsDesc);
    }
}
