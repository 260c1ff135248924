package org.chromium.caster_receiver_apk.SubModule;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.seldanix.basketball_game.R;
import cn.seldanix.cocos2dxgame.Cocos2dxGameActivity;

import com.ci123.nbg.baobeimaotv.Baobeimaotv;
import com.drarorix.GameDownload;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a game that runs on the Cocos2d-x engine: it downloads the game's files (showing the
 * progress over the page, which keeps the keys meanwhile), then starts the game's activity:
 * gametype 4 runs on Cocos2dxGameActivity, the others (com.ci123.*, the landlord game, gametype 3)
 * on Baobeimaotv.
 */
public class NativeAppWebLoader {

    private static final String TAG = "NativeAppWebLoader";

    private final TvMainActivity mActivity;
    private final TextView mProgressView;
    private boolean mLoading = false;

    public NativeAppWebLoader(TvMainActivity activity) {
        mActivity = activity;
        mProgressView = new TextView(activity);
        mProgressView.setBackgroundColor(0xEE1B2A49);
        mProgressView.setTextColor(Color.WHITE);
        mProgressView.setTextSize(28);
        mProgressView.setGravity(Gravity.CENTER);
        mProgressView.setVisibility(View.GONE);
        ((FrameLayout) activity.findViewById(R.id.main_screen)).addView(mProgressView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void downloadGame(final JSONObject game_param) {
        final String game;
        try {
            game = game_param.getString("packageName");
        } catch (JSONException e) {
            Log.e(TAG, "downloadGame(): no packageName");
            return;
        }
        final String name = game_param.optString("gameName", game);
        mLoading = true;
        mProgressView.setText(name);
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.bringToFront();
        new GameDownload(mActivity).StartDownload(game, 11, new GameDownload.StautsListener() {
            @Override
            public void onFinished() {
                done();
                Class<?> activity_class = "4".equals(game_param.optString("gametype"))
                        ? Cocos2dxGameActivity.class : Baobeimaotv.class;
                mActivity.startActivity(new Intent(mActivity, activity_class)
                        .putExtra("game_param", game_param.toString()));
            }

            @Override
            public void onProgressUpdate(int step, double percent) {
                mProgressView.setText(String.format("%s  %.0f%%", name, percent * 100));
            }

            @Override
            public void onFailed(int failed_reason) {
                done();
                Log.e(TAG, "downloadGame(): " + game + " failed, reason=" + failed_reason);
            }

            @Override
            public void onDownloadNeeded() {
            }
        }, false);
    }

    private void done() {
        mLoading = false;
        mProgressView.setVisibility(View.GONE);
    }

    // the keys wait while a game loads
    public boolean processKey(KeyEvent event) {
        return mLoading;
    }
}
