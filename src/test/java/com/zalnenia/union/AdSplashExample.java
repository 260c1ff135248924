package com.zalnenia.union;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.drarorix.gamelauncher.R;

/**
 * Plays the host of the ad splash: it shows the splash at start, hands it the back key and leaves
 * when the splash reports that it has finished.
 *   mvn -q test -Dtest=Launch -Dlaunch.activity=com.zalnenia.union.AdSplashExample
 */
public class AdSplashExample extends Activity implements OnLauncherStatusChangedListener {

    /**
     * -1 means the splash has not finished yet. The tests wait for it to change.
     */
    int finishedCode = -1;
    boolean detailClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before init, so a result reported during init, such as an init
        // error, already reaches this host.
        AdxlUnion.setOnLauncherStatusChangedListener(this);
        AdxlUnion.setLoadingImageResourceId(R.drawable.welcome);
        AdxlUnion.init(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the splash, which decides the result code.
        AdxlUnion.keyBackPressed();
    }

    @Override
    public void finished(int code) {
        Log.i("AdSplashExample", "splash finished: " + code);
        finishedCode = code;
        finish();
    }

    @Override
    public void detailClicked() {
        detailClicked = true;
    }
}
