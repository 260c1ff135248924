package com.velmenex.mobile;

import android.app.Activity;

public class AndroidAudioRecorderFactory extends AudioRecorderFactory
{
    @Override
    public AudioRecorder create(Activity activity)
    {
        // Each call builds a new recorder, and nothing is cached.
        return new AudioRecorder(activity);
    }
}
