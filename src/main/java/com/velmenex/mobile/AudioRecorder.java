package com.velmenex.mobile;

import android.app.Activity;

/**
 * Audio recorder plug-in: lifecycle only.
 */
public class AudioRecorder
{
    protected Activity mActivity;

    public AudioRecorder(Activity activity)
    {
        mActivity = activity;
    }

    public String getName()
    {
        // This is the default plug-in's name, the same one GameCenter and InputManager report.
        return "default";
    }

    public void onStart() {}
    public void onPause() {}
    public void onResume() {}
    public void onStop() {}
    public void onDestroy() {}
}
