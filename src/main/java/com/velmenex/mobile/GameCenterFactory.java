package com.velmenex.mobile;

import android.app.Activity;

public class GameCenterFactory
{
    public GameCenter create(Activity activity)
    {
        // Returns a new default GameCenter on every call, and a subclass can supply another.
        return new GameCenter(activity);
    }
}
