package com.renvanex.tenddata;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plays the host of the analytics library: it starts the agent and reports its own sessions.
 *   mvn -q test -Dtest=Launch -Dlaunch.activity=com.renvanex.tenddata.AnalyticsExample
 */
public class AnalyticsExample extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init comes before the first event, so the event is sent with the app's id.
        TCAgent.init(this);
        // TCAgentTest looks for this event in the report.
        TCAgent.onEvent(this, "example_start");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The pause is reported before super, the reverse of onResume, which reports after super.
        TCAgent.onPause(this);
        super.onPause();
    }
}
