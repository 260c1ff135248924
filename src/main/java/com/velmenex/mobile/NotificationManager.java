package com.velmenex.mobile;

import android.app.Activity;

/**
 * Notification plug-in: lifecycle only, the default one has no notifications.
 */
public class NotificationManager
{
    protected Activity mActivity;

    /**
     * Keeps the activity for plug-ins built on this one. Every lifecycle hook here does nothing.
     */
    public NotificationManager(Activity activity)
    {
        mActivity = activity;
    }

    public String getName()
    {
        return "default";
    }

    public void onStart() {}
    public void onPause() {}
    public void onResume() {}
    public void onStop() {}
    public void onDestroy() {}
}
