package org.chromium.content.browser;

import static cn.seldanix.basketball_game.TestUtil.logged;

/** Test helper: plays the page on the engine stand-in. */
public final class Page {
    private Page() {}

    /** The Java object that the page's script sees under this name. */
    @SuppressWarnings("unchecked")
    public static <T> T js(ContentViewProxy proxy, String name) {
        return (T) proxy.mJavascriptObjects.get(name);
    }

    /** Whether the page was given a script that contains the text. */
    public static boolean ran(String script) {
        return logged("ContentViewCore", "eval: " + script);
    }
}
