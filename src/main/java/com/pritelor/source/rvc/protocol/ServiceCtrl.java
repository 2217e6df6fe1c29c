/*
 * Static helpers that start and stop screen control and screen mirroring through Android intents.
 * Control launches RvcMainActivity and mirroring launches MirrorActivity, each given the peer host
 * as an extra. Each is stopped by sending a broadcast with its own action string, and
 * getMirrorState asks ServiceUtils whether the named mirroring service is running.
 */
package com.pritelor.source.rvc.protocol;

import android.content.Context;
import android.content.Intent;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.mirror.MirrorActivity;
import com.pritelor.source.rvc.ui.RvcMainActivity;
import com.pritelor.source.rvc.utils.ServiceUtils;

public class ServiceCtrl {
	public static final String TAG="ServiceCtrl";
	
	public static boolean getMirrorState(Context context) {
		String className="com.pritelor.source.mirror.MediaServer";
    	return ServiceUtils.isServiceRunning(context, className);
	}
	
	public static void startScreenCtrl(Context context, String host) {
    	// A null, empty or whitespace-only host returns before any intent is built, so no activity
    	// starts.
    	if ((host == null) || (host.trim().isEmpty())) {
    		LetvLog.v(TAG, "wq->[startScreenCtrl] Error: PeerHost Address["+host+"] Invalid! Return!");
    		return;
    	}
		LetvLog.v(TAG, "wq->[startScreenCtrl] Begin=> PeerHost["+host+"]");
        Intent intent = new Intent();
        intent.setClass(context, RvcMainActivity.class);
        // NEW_TASK lets this start an activity from a context that is not itself an activity, such
        // as a service or the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("startScreenCtrl");
        intent.putExtra("com.pritelor.source.rvc.ui.HOST", host);
        context.startActivity(intent);
	}
	
	public static void stopScreenCtrl(Context context) {
		LetvLog.v(TAG, "wq->[stopScreenCtrl] Begin.");
		
	     Intent intent = new Intent();
	     intent.setAction("com.pritelor.source.rvc.ui.STOP_CTRL");
	     context.sendBroadcast(intent);
	}
	
	/**
	 * @param context
	 * @param host: ip address of the peer (server)
	 */
	public static void startScreenMirror(Context context, String host) {
    	// Same host check as startScreenCtrl; the host goes under the mirror package's extra key.
    	if ((host == null) || (host.trim().isEmpty())) {
    		LetvLog.v(TAG, "wq->[startScreenMirror] Error: PeerHost Address["+host+"] Invalid! Return!");
    		return;
    	}
		LetvLog.v(TAG, "wq->[startScreenMirror] Begin=> PeerHost["+host+"]");
	    	
		Intent startIntent = new Intent();
	    startIntent.setClass(context, MirrorActivity.class);
	    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startIntent.putExtra("com.pritelor.source.mirror.HOST", host);
	    context.startActivity(startIntent);    	      	
	}
	
	public static void stopScreenMirror(Context context) {
		LetvLog.v(TAG, "wq->[stopScreenMirror] Begin.");
		
        // Stopping needs no host; any receiver registered for this action gets the broadcast.
        Intent stopIntent = new Intent("com.pritelor.source.mirror.STOP_MIRROR");
        context.sendBroadcast(stopIntent);
	}
	
}
