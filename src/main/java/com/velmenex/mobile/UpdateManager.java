package com.velmenex.mobile;

import android.app.Activity;

/**
 * Update plug-in: lifecycle only, the default one checks nothing.
 */
public class UpdateManager
{
    protected Activity mActivity;

    /**
     * Keeps the activity for plug-ins built on this one. Every lifecycle hook here does nothing.
     */
    public UpdateManager(Activity activity)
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
