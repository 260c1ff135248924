package com.velmenex.mobile;

import android.app.Activity;

/**
 * Always returns a new default plug-in, one for each call.
 */
public class UpdateManagerFactory
{
    public UpdateManager create(Activity activity)
    {
        return new UpdateManager(activity);
    }
}
