package com.velmenex.mobile;

import android.app.Activity;
import android.os.Bundle;

/**
 * Game-center plug-in (scores, achievements). The default one has no service behind it, so it
 * never reports an event.
 */
public class GameCenter
{
    public interface Listener
    {
        void onEvent(Activity activity, GameCenter game_center, int type, int result, Bundle args);
    }

    protected Activity mActivity;
    /**
     * Null until setListener is called, and nothing in this class calls it.
     */
    protected Listener mListener;

    public GameCenter(Activity activity)
    {
        mActivity = activity;
    }

    public String getName()
    {
        // Subclasses override this with their own name, and "default" marks this plug-in.
        return "default";
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }

    public void onStart() {}
    public void onPause() {}
    public void onResume() {}
    public void onStop() {}
    public void onDestroy() {}
}
