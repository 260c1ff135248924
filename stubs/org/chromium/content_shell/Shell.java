// Stand-in for the Chromium content shell's Shell (one tab of the browser engine, which is not
// rebuilt here): it holds the tab's data and a plain focusable view that names the page it stands
// for; no page is rendered and no script runs.
package org.chromium.content_shell;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.chromium.content.browser.ContentViewCore;

public class Shell extends FrameLayout {

    public interface ShellExData {
    }

    private final String mTabName;
    private final ShellExData mExData;
    private final TextView mContentView;
    private final ContentViewCore mContentViewCore;

    Shell(Context context, String tab_name, ShellExData ex_data, String url) {
        super(context);
        mTabName = tab_name;
        mExData = ex_data;
        mContentViewCore = new ContentViewCore(tab_name);
        mContentView = new TextView(context);
        mContentView.setText(url);
        mContentView.setTextColor(Color.WHITE);
        mContentView.setBackgroundColor(0xFF263238);
        mContentView.setGravity(Gravity.CENTER);
        mContentView.setFocusable(true);
        mContentView.setFocusableInTouchMode(true);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ShellExData getExData() {
        return mExData;
    }

    public String getTabName() {
        return mTabName;
    }

    public ContentViewCore getContentViewCore() {
        return mContentViewCore;
    }

    public View getContentView() {
        return mContentView;
    }
}
