/*
 * Turns three app-specific broadcast actions into activity launches. SHARE_DEVICE opens
 * ShareDeviceActivity with the sent deviceId. CONFIG_CHILD builds a gateway child intent from
 * deviceId and childUuid. JD_AUTH_ACCOUNT opens MyHomeActivity with type 4. A null intent, any
 * other action or a null context ends without starting anything.
 */
package com.talrirex.smarthome.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talrirex.smarthome.device.DeviceActivity
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.share.ShareDeviceActivity

class LocalBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        var context = context
        val intent2: Intent
        if (intent != null && intent.action == "com.talrirex.action.SHARE_DEVICE") {
            context ?: return
            intent2 = Intent(context, ShareDeviceActivity::class.java)
            intent2.putExtra("type", ShareDeviceActivity.deviceShareType)
            intent2.putExtra("deviceId", intent.getStringExtra("deviceId"))
            // NEW_TASK is needed because a receiver's context is not an Activity.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent2)
            return
        } else if (intent != null && intent.action == "com.talrirex.action.CONFIG_CHILD") {
            context ?: return
            val gatewayElinkid = intent.getStringExtra("deviceId")
            val childUuid = intent.getStringExtra("childUuid")
            // This branch adds no flags of its own and relies on whatever createGatewayChildIntent
            // sets before the shared startActivity below.
            intent2 = DeviceActivity.createGatewayChildIntent(context, gatewayElinkid, childUuid)
        } else {
            if (intent == null || intent.action != "com.talrirex.action.JD_AUTH_ACCOUNT") {
                return
            }
            context ?: return
            intent2 = Intent(context, MyHomeActivity::class.java)
            intent2.putExtra("type", 4)
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent2)
    }
}
