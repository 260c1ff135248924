/*
 * Forwards each broadcast it receives, whatever its action, by passing the intent's extras bundle
 * as is to the CallbackSender singleton; PayService registers it for the "callback" action.
 */
package com.seldanix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.seldanix.tools.CallbackSender;

public class CallbackBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("seldanix_pay_service", "callback receiver, the action is: " + intent.getAction());
		Bundle bundle = intent.getExtras();
		CallbackSender.getInstance().sendMessage(bundle);
	}

}
