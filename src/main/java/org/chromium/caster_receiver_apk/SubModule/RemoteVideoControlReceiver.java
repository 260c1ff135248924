/*
 * Receiver end of the V_C_ cast link, which lets a connected sender control the active full-screen
 * video. Incoming JSON commands go to FullScreenVideo.getActiveInstance() through onRemoteCommand,
 * and the Bundle it returns decides which status report is sent back. Reports are JSON objects
 * whose type field holds a REPORT_TYPE code, sent with sendMessageToSender. Full-screen enter and
 * exit events from ShellManager set the work status. While the link is connected and the player is
 * working, a background thread posts a progress tick every 500 ms to a Handler, which then queries
 * and reports the playing status and position.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.JavascriptInterface;
import org.chromium.content_shell.ShellManager;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteVideoControlReceiver extends CastLinkerReceiverPin {

  /// Parameter
  
  private static final String mSocketPairId = "V_C_";
  private static final String TAG = "RemoteVideoControlReceiver";

  /**
   * Codes for the type field of outgoing reports. They share numbers with the work-status and
   * command ids but are sent in a different JSON field.
   */
  public class RemoteVideoControlSender {
    // receiver端主动上报 可更新的播放器信息的消息类型
    public static final int REPORT_TYPE_time = 10;
    public static final int REPORT_TYPE_castVideoStatus = 11;
    public static final int REPORT_TYPE_playerWorkStatus = 12;
    public static final int REPORT_TYPE_playingStatus = 13;
  }
  
  // 关于播放器的工作状态. 即本播放器是否一直在进行播放/暂停视频
  public static final int WORK_STATUS_idle = 10;
  public static final int WORK_STATUS_working = 11;

  // 关于播放器的播放/暂停状态.
  public static final int PLAYING_STATUS_others = 0;
  /**
   * Values read from the status key of the Bundle returned for CMD_ID_getPlayingStatus, and sent
   * as the status field of a type 13 report.
   */
  public static final int PLAYING_STATUS_play = 1;
  public static final int PLAYING_STATUS_paused = 2;
  
  // 关于播放器的空闲/工作状态.
  public static final String CAST_VIDEO_idle = "idle";
  public static final String CAST_VIDEO_work = "work";
  
  // 对外
  public static final int CMD_ID_startSeek = 10;
  /**
   * Command ids are read from the cmd field of incoming messages and from the cmd key of the
   * Bundle the video returns. Only resume, pause and seekPointMove lead to a report.
   */
  public static final int CMD_ID_seekPointMove = 11;
  public static final int CMD_ID_seekTargetSet = 12;
  public static final int CMD_ID_resumeVideo = 15;
  public static final int CMD_ID_pauseVideo = 16;
  public static final int CMD_ID_exitFullScreen = 17;
  public static final int CMD_ID_getPlayingStatus = 18;
  public static final int CMD_ID_setVolumeChange = 19;

  public static final int CMD_ID_getCurrentTime = 14; // 内用
  
  
  
  // 消息格式关键词. messages to receiver are json format
  static final String COMMAND_ID = "cmd";

  static final int MSG_ID_reportCastVideoStatus = 1; // OV 
  static final int MSG_ID_reportPlayingProgress = 2;
  static final int MSG_ID_videoTitleChanged = 3;

  private Context mContext = null;
  
  /// sequenze
  @Override
  protected void onConnected() {
    // Each new connection gets a full snapshot: the OV status, the work status, and, because false
    // is passed, the playing status even if it has not changed.
    reportCastVideoStatus();
    reportWorkStatusChange();
    reportPlayingStatusChange(false);

    // 只有播放器在工作(全屏)时才启动状态上报线程
    if (mPlayerWorkStatus != WORK_STATUS_idle) {
      startVideoStatusUpdater();
    }
  }

  @Override
  protected void onDisconnect() {
    // This only clears the flag; the updater thread notices it at its next loop check.
    stopVideoStatusUpdater();
  }

  @Override
  protected void onMessage(String hot_msg) {
    parseAndSendVideoControlCmd(hot_msg);
  }
    
  
  /// Constructor
  public RemoteVideoControlReceiver(TvMainActivity ctx) {
    super(ctx, mSocketPairId);
    mContext = ctx;
    
    ((ShellManager)(ctx.getModule("BrowserHelper", "ShellManager")))
      .setFullScreenVideoViewListener(new ShellManager.FullScreenVideoViewListener() {
      @Override
      public void onEnterFullscreen() {
        onFullscreenStatusChanged(true);
      }
      @Override
      public void onExitFullscreen() {
        onFullscreenStatusChanged(false);
      }                            
    });

    // 在主线程中上报
    mMainThreadHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // The no-argument Handler is bound to the looper of the thread that ran the constructor.
        // Every report below is therefore produced on that thread, not on the updater thread or
        // the JavaScript caller's thread.
        switch (msg.what) {
        case MSG_ID_videoTitleChanged:
          break;
          
        case MSG_ID_reportCastVideoStatus: 
          RemoteVideoControlReceiver.this.reportCastVideoStatus();
          break;
          
        case MSG_ID_reportPlayingProgress:
          // Each tick sends the playing status only if it changed since the last report, but it
          // always sends the progress.
          RemoteVideoControlReceiver.this.reportPlayingStatusChange(true);
          RemoteVideoControlReceiver.this.reportPlayingProgress();
          break;
        }
      }
    };
  }

  
  @JavascriptInterface
  public void setPlayStatus(String over_view_status) {
    // The value is stored here but sent from the handler, so it reaches the sender only after the
    // looper processes the message. Any string is accepted, not just idle or work.
    mCastVideoWorkStatus = over_view_status;
    mMainThreadHandler.sendEmptyMessage(MSG_ID_reportCastVideoStatus);
  }
  
  
//...............................................................................
  
  /// Methods

  private void parseAndSendVideoControlCmd(String hotMsg) {
    // With no active full-screen video, the command is dropped and nothing is reported.
    if (controlTarget() == null) return;
    
    try {
      JSONObject videoControlCmdJson = new JSONObject(hotMsg);
      // A message without an integer cmd field throws here, gets logged, and never reaches the
      // video.
      int cmdId = videoControlCmdJson.getInt(COMMAND_ID);
      
      Bundle oncontrol_ret = 
        controlTarget().onRemoteCommand(cmdId, hotMsg, null);
      checkOnControlReturn(oncontrol_ret);
    } catch (JSONException e) {
      Log.e(TAG, "JSON error");
    }
  }
  
  // 根据FullScreenVideo中onRemoteCommand的返回值, 上报播放状态或进度
  private void checkOnControlReturn(Bundle oncontrol_ret) {
    // Bundle.getInt returns 0 for a missing key, and 0 matches no case, so nothing is reported.
    // For example, a pause that returns cmd 16 reports the playing status only if it differs from
    // the cached value.
    switch (oncontrol_ret.getInt(COMMAND_ID)) {
    case CMD_ID_resumeVideo:
    case CMD_ID_pauseVideo:
      reportPlayingStatusChange(true);
      break;
      
    case CMD_ID_seekPointMove:
      reportPlayingProgress();
      break;
      
    case CMD_ID_seekTargetSet:    // 无需上报
      break;
    }
  }  

  // 视频的空闲/工作状态 (OV), 由页面通过setPlayStatus()设置
  private String mCastVideoWorkStatus = CAST_VIDEO_idle;
  private void reportCastVideoStatus() {
    
    // 报告视频的空闲/工作状态
    JSONObject status_json = new JSONObject();
    try {
      status_json.put("type", RemoteVideoControlSender.REPORT_TYPE_castVideoStatus);
      status_json.put("OV", mCastVideoWorkStatus);
      
    } catch (JSONException e) {
      Log.e(TAG, "JSON error");
    }
    // Sent even when a put failed, with only the fields added before the exception. A normal
    // result looks like {"type":11,"OV":"idle"}.
    sendMessageToSender(status_json.toString());
  }
  
  
  private boolean mReportingPlayTime = false;
  private volatile Thread mVideoStatusUpdater = null;
  private void startVideoStatusUpdater() { // 生成一个连续不断上报播放状态的线程
    // The flag blocks a second thread while one is running, so onConnected and
    // onFullscreenStatusChanged cannot both start one.
    if (mReportingPlayTime) {
      Log.w(TAG, "status updater already started");
      return;
    } else {
      mReportingPlayTime = true;
    }
    
    mVideoStatusUpdater = new Thread(new Runnable() {
      @Override
      public void run() {
        // The flag stops the loop, and a loop started after this one replaces it. The thread exits
        // within about 500 ms after stopVideoStatusUpdater, so one more progress message may be
        // posted after stopping.
        while (mReportingPlayTime && mVideoStatusUpdater == Thread.currentThread()) { // loop until stopVideoStatusUpdater()
          Message msg = new Message();
          msg.what = MSG_ID_reportPlayingProgress;
          mMainThreadHandler.sendMessage(msg);
          SystemClock.sleep(500);
        }
      }
    });
    mVideoStatusUpdater.start();
  } // startVideoStatusUpdater()
  
  private void stopVideoStatusUpdater() {
    // There is no join or interrupt here: the thread finishes its current 500 ms sleep before it
    // exits.
    mReportingPlayTime = false;
  }
  
  private void reportWorkStatusChange() {
    try {
      JSONObject work_status_json = new JSONObject();
      work_status_json.put("type", RemoteVideoControlSender.REPORT_TYPE_playerWorkStatus);
      work_status_json.put("status", mPlayerWorkStatus);
      sendMessageToSender(work_status_json.toString());
      
    } catch (JSONException e) {
      Log.e(TAG, "reportPlayerWorkStatusChange(): JSON error");
    }
  }
  
  private void reportPlayingProgress() {
    if (controlTarget() == null) return;
    
    // The Bundle's len and now values are copied as integers into a type 10 report, in whatever
    // unit the video returns.
    Bundle progress = controlTarget().onRemoteCommand(CMD_ID_getCurrentTime, "{}", null);
    
    try {
      JSONObject progress_json = new JSONObject();
      progress_json.put("type", RemoteVideoControlSender.REPORT_TYPE_time);
      progress_json.put("len", progress.getInt("len"));
      progress_json.put("now", progress.getInt("now"));
      sendMessageToSender(progress_json.toString());
    } catch (JSONException e) {
      Log.e(TAG, "JSON error");
    }
  }
  
  private int mPlayerPlayingStatus = PLAYING_STATUS_paused; /* 默认是暂停状态 */
  private void reportPlayingStatusChange(boolean only_when_change) {
    if (controlTarget() == null) return;
    
    Bundle playing_status = 
      controlTarget().onRemoteCommand(CMD_ID_getPlayingStatus, "{}", null);
    int current_playing_status = playing_status.getInt("status");
    // For example, the cached value is 2 (paused) and the video now returns 1, so the cache
    // becomes 1 and {"type":13,"status":1} is sent. The next tick also sees 1 and sends nothing.
    // With only_when_change false, the report is sent regardless.
    if (only_when_change && current_playing_status == mPlayerPlayingStatus)
      return;
    else
      mPlayerPlayingStatus = current_playing_status;
    
    try {
      JSONObject playing_status_json = new JSONObject();
      playing_status_json.put("type", RemoteVideoControlSender.REPORT_TYPE_playingStatus);
      playing_status_json.put("status", mPlayerPlayingStatus);
      sendMessageToSender(playing_status_json.toString());
      
    } catch (JSONException e) {
      Log.e(TAG, "reportPlayerWorkStatusChange(): JSON error");
    }
  }
  
  private int mPlayerWorkStatus = WORK_STATUS_idle;
  private void onFullscreenStatusChanged(boolean in_fullscreen) {
    // Only a real change of work status triggers reports, so repeated enter or exit events with no
    // change in between are ignored.
    int old_work_status = mPlayerWorkStatus;
    if (in_fullscreen)
      mPlayerWorkStatus = WORK_STATUS_working;
    else
      mPlayerWorkStatus = WORK_STATUS_idle;
    
    // if-1 (work status is changed)
    if (mPlayerWorkStatus != old_work_status) {
      reportWorkStatusChange();

      // if-2
      if (mPlayerWorkStatus == WORK_STATUS_working) {
        // This report is forced so the sender learns the video's playing state at once. The
        // updater starts only if a sender is already connected; otherwise onConnected starts it
        // later.
        reportPlayingStatusChange(false);

        // 全屏时手机未进行连接...是会存在的.
        if (isConnected())
          startVideoStatusUpdater();
        
      } else { // exitFullScreen
        stopVideoStatusUpdater(); // 同时stop updater，避免反复退出全屏产生多余的report thread
      }
    }
  }
  
//...............................................................................

  
  /// 
  private FullScreenVideo controlTarget() {
    // Not cached: each call returns whichever FullScreenVideo is active at that moment, or null.
    return FullScreenVideo.getActiveInstance();
  }

  
//...............................................................................
  
  
  private Handler mMainThreadHandler = null;
}
