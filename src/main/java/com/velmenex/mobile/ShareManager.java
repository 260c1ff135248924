package com.velmenex.mobile;

import android.app.Activity;
import android.graphics.Bitmap;

public interface ShareManager
{
    /**
     * Hears how a share ended (completed, failed or cancelled), named by the share_id that share
     * returned.
     */
    interface Listener
    {
        void onShareComplete(Activity activity, ShareManager share_manager, int share_id);
        void onShareError(Activity activity, ShareManager share_manager, int share_id);
        void onShareCancel(Activity activity, ShareManager share_manager, int share_id);
    }

    String getName();
    /**
     * Each share call returns an int id.
     */
    int share(String title, Bitmap thumbnail);
    int share(String title, String url);
    int getFeatures();
    void onStart();
    void onPause();
    void onResume();
    void onStop();
    void onDestroy();
    void setAppName(int resId);
    void setAppIcon(int resId);
    void setListener(Listener l);
}
