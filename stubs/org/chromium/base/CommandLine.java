// Stand-in for the Chromium content shell's command line (org.chromium.base), part of the browser
// engine that is not rebuilt here: it only keeps the switches it is given. getInstance never
// returns null.
package org.chromium.base;

import java.util.ArrayList;
import java.util.List;

public class CommandLine {

    private static final CommandLine sInstance = new CommandLine();

    private final List<String> mArgs = new ArrayList<String>();

    public static CommandLine getInstance() {
        return sInstance;
    }

    public synchronized void appendSwitchesAndArguments(String[] args) {
        for (String arg : args) {
            if (!arg.isEmpty()) {
                mArgs.add(arg);
            }
        }
    }

    public synchronized String getNativeCommandLineString() {
        return String.join(" ", mArgs);
    }

    public synchronized void resetNativeCommandLineFromJavaArray(String[] args) {
        mArgs.clear();
        appendSwitchesAndArguments(args);
    }
}
