/*
 * Loads the app id, channel and group id from the manifest meta-data into TCAgent's static fields,
 * logs whether an app id was found, then initializes TCAgent with them.
 */
package com.renvanex.tenddata;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

final class MetaDataInitTask implements Runnable {

    @Override
    public void run() {
        try {
            // Needs TCAgent.context set beforehand; a failure here is logged and leaves the
            // remaining fields as they were.
            Bundle bundle = TCAgent.context.getPackageManager()
                    .getApplicationInfo(TCAgent.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            TCAgent.appId = TCAgent.getBundleValueIgnoreCase(bundle, "TD_APP_ID");
            TCAgent.channel = TCAgent.getBundleValueIgnoreCase(bundle, "TD_CHANNEL_ID");
            TCAgent.setGroupId(TCAgent.getBundleValueIgnoreCase(bundle, "TD_GROUP_ID"));
            if (TextUtils.isEmpty(TCAgent.appId)) {
                Log.e("TCAgent", "TD_APP_ID not found in AndroidManifest.xml!");
            } else {
                Log.i("TCAgent", "TD_APP_ID in AndroidManifest.xml is:" + TCAgent.appId + ".");
                Log.i("TCAgent", "TD_CHANNEL_ID in AndroidManifest.xml is:" + TCAgent.channel + ".");
            }
        } catch (Throwable e) {
            Log.e("TCAgent", "Failed to load meta-data", e);
        }
        // Reached even after a meta-data failure, so init always runs; a missing channel falls
        // back to a fixed default name.
        if (TCAgent.channel == null) {
            TCAgent.channel = "TalkingData";
        }
        TCAgent.init(TCAgent.context, TCAgent.appId, TCAgent.channel);
    }
}
