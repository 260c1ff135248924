package com.velmenex.mobile;

/**
 * Audio output of the native game; the native side owns the sound, so pausing and resuming with
 * the activity needs nothing from Java here.
 */
public class AudioOutput
{
    public void onPause()
    {
    }

    public void onResume()
    {
    }
}
