package org.chromium.caster_receiver_apk.SubModule;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content_shell.Shell;

/**
 * One page tab: its name, the url it started with and the one it shows now, its settings (JSON,
 * may be null), title, last screenshot, and the keys its page catches.
 */
public class PageTab implements Shell.ShellExData {

    private final String mTabName;
    private final String mStartUrl;
    private final String mSettings;
    private String mCurrentUrl;
    private String mWebTitle = "";
    private Bitmap mScreenShot;
    private final List<Integer> mCatchedKeyList = new ArrayList<Integer>();

    public PageTab(TvMainActivity activity, String url, String tab_name, String settings) {
        mStartUrl = url;
        mCurrentUrl = url;
        mTabName = tab_name;
        mSettings = settings;
    }

    public String getTabName() {
        return mTabName;
    }

    public String getStartUrl() {
        return mStartUrl;
    }

    public String getUrl() {
        return mCurrentUrl;
    }

    public void setCurrentUrl(String url) {
        mCurrentUrl = url;
    }

    public String getSettings() {
        return mSettings;
    }

    public String getWebTitle() {
        return mWebTitle;
    }

    public void setWebTitle(String title) {
        mWebTitle = title;
    }

    public Bitmap getScreenShot() {
        return mScreenShot;
    }

    public void setScreenShot(Bitmap screen_shot) {
        mScreenShot = screen_shot;
    }

    public List<Integer> getCatchedKeyList() {
        return mCatchedKeyList;
    }

    public void addJsCatchedKeyCode(int key_code) {
        if (!mCatchedKeyList.contains(key_code)) {
            mCatchedKeyList.add(key_code);
        }
    }

    public void clearAllJsCatchedKeyCode() {
        mCatchedKeyList.clear();
    }
}
