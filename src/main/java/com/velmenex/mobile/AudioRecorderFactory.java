package com.velmenex.mobile;

import android.app.Activity;

public abstract class AudioRecorderFactory
{
    /**
     * Subclasses decide which recorder the activity gets, and AndroidAudioRecorderFactory returns
     * the default one.
     */
    public abstract AudioRecorder create(Activity activity);
}
