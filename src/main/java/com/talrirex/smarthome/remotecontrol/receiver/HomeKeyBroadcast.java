/*
 * Listens for the system close-dialogs broadcast and reads its "reason" extra. A home-key reason
 * re-broadcasts the app's pause-service action, and the recent-apps, lock and assist reasons are
 * only logged.
 */
package com.talrirex.smarthome.remotecontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrirex.smarthome.common.utils.LogUtil;

public class HomeKeyBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.debug("HomeReceiver", "onReceive: action: " + action);
		// The action is dereferenced directly, so an intent without an action throws
		// NullPointerException.
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

			// android.intent.action.CLOSE_SYSTEM_DIALOGS
			String reason = intent.getStringExtra("reason");
			LogUtil.debug("HomeReceiver", "reason: " + reason);

			// The literal comes first in each equals, so a missing reason extra doesn't throw.
			// Unknown reasons fall through with no effect.
			if ("homekey".equals(reason)) {
				// 进入后台
				Intent i = new Intent("com.letv.android.remotecontrol.ACTION_PAUSE_SERVICE");
				context.sendBroadcast(i);
				LogUtil.debug("HomeReceiver", "homekey");
			} else if ("recentapps".equals(reason)) {
				LogUtil.debug("HomeReceiver", "long press home key or activity switch");
			} else if ("lock".equals(reason)) {
				LogUtil.debug("HomeReceiver", "lock");
			} else if ("assist".equals(reason)) {
				LogUtil.debug("HomeReceiver", "assist");
			}
		}
	}
}
