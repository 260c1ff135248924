package org.chromium.content.browser;

import static cn.seldanix.basketball_game.TestUtil.logged;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** Test helper: plays the page on the engine stand-in. */
public final class Page {
    private Page() {}

    /** The Java object that the page's script sees under this name. */
    @SuppressWarnings("unchecked")
    public static <T> T js(ContentViewProxy proxy, String name) {
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) proxy.mJavascriptObjects.get(name);
    }

    /** Whether the page was given a script that contains the text. */
    public static boolean ran(String script) {
        return logged("ContentViewCore", "eval: " + script);
    }

    /**
     * Loads a tab's frame (file:///.../my_app.html?tab_name=..&target_url=..) as the engine would:
     * its my_app.js runs on Rhino with the tab's Java objects and the little DOM that it touches,
     * and its DOMContentLoaded handlers run. Returns the frame's scope, for {@link #run}.
     */
    public static Scriptable load(ContentViewProxy proxy, String url) throws IOException {
        String dir = url.substring("file://".length(), url.lastIndexOf('/', url.indexOf('?')) + 1);
        try (Context cx = Context.enter(); Reader script = new FileReader(dir + "my_app.js")) {
            cx.setInterpretedMode(true);
            Scriptable scope = cx.initStandardObjects();
            // Each Java object becomes a global under its name before my_app.js runs, so the
            // script can call them while it loads.
            for (Map.Entry<String, Object> object : proxy.mJavascriptObjects.entrySet()) {
                ScriptableObject.putProperty(scope, object.getKey(), Context.javaToJS(object.getValue(), scope));
            }
            // location.search keeps the leading '?', as in a browser. Only DOMContentLoaded
            // handlers are kept, and other event types are dropped.
            cx.evaluateString(scope, "var location = {search: " + JSONObject.quote(url.substring(url.indexOf('?')))
                    + "}; var loaded_ = [];"
                    + "var document = {addEventListener: function(type, f) { if (type == 'DOMContentLoaded') loaded_.push(f); }};"
                    + "var iframe_page_cast_ = {contentWindow: {}};", "dom", 1, null);
            cx.evaluateReader(scope, script, "my_app.js", 1, null);
            // The handlers run once the whole script has run, in the order they were added.
            cx.evaluateString(scope, "loaded_.forEach(function(f) { f(); });", "load", 1, null);
            return scope;
        }
    }

    /** Runs a script in a frame that {@link #load} gave; returns its value as a string. */
    public static String run(Scriptable frame, String script) {
        // A fresh Context is made for each call, and the frame scope outlives it, so variables set
        // by one run are seen by the next. An undefined result comes back as "undefined".
        try (Context cx = Context.enter()) {
            cx.setInterpretedMode(true);
            return Context.toString(cx.evaluateString(frame, script, "run", 1, null));
        }
    }
}
