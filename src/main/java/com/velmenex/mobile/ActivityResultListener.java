package com.velmenex.mobile;

import android.content.Intent;

public interface ActivityResultListener
{
    /**
     * Takes the three arguments of Activity.onActivityResult.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
