/*
 * Initializes TCAgent with the activity's application context if its flag says it is not yet
 * initialized, posts message 1 carrying the activity to HandlerHolder's handler, then reports a
 * game login from TCAgent's static fields; any Throwable is swallowed.
 */
package com.renvanex.tenddata;

import android.app.Activity;
import android.os.Message;

final class GameLoginTask implements Runnable{

    final Activity activity;

    GameLoginTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if(!TCAgent.initialized){
                TCAgent.init(activity.getApplicationContext());
            }
            // Sent before the login call, so the handler gets the activity even if the login
            // throws.
            Message msg = Message.obtain(HandlerHolder.getHandler(), 1, activity);
            HandlerHolder.getHandler().sendMessage(msg);
            TCAgent.gameLogin(TCAgent.eventType, TCAgent.isUserNew, TCAgent.isGameNew, TCAgent.isAreaNew,
                    TCAgent.userName, TCAgent.userId, TCAgent.userType, TCAgent.areaId, TCAgent.areaName,
                    TCAgent.serverId, TCAgent.serverName, "", TCAgent.channelName, TCAgent.roomName);
        } catch (Throwable e) {
        }
    }
}
