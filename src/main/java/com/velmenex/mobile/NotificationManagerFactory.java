package com.velmenex.mobile;

import android.app.Activity;

/**
 * Always returns a new default plug-in, one for each call.
 */
public class NotificationManagerFactory
{
    public NotificationManager create(Activity activity)
    {
        return new NotificationManager(activity);
    }
}
