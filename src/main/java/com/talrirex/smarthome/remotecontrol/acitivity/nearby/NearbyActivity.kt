/*
 * Hosts the nearby-device screen by pushing a ShowNearbyFragment as its content on creation, and
 * on each resume it notifies the one registered ResumeListener so that fragment can react to the
 * activity returning to the foreground.
 */
package com.talrirex.smarthome.remotecontrol.acitivity.nearby

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.remotecontrol.acitivity.nearby.fragment.ShowNearbyFragment

class NearbyActivity : BaseActivity() {

    /**
     * Holds at most one listener; setting a new one replaces the old one, and passing null clears
     * it.
     */
    private var resumeListener: ResumeListener? = null
    fun setResumeListener(resumeListener: ResumeListener?) {
        this.resumeListener = resumeListener
    }

    interface ResumeListener {
        fun onResumed()
    }

    private val tag7 = "NearbyActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushContentFragment(ShowNearbyFragment())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.v(tag7, "--- onNewIntent ---")
    }

    override fun onResume() {
        super.onResume()
        Log.v(tag7, "--- onResume ---")

        // Nothing is notified until a listener has been set.
        if (resumeListener != null) {
            resumeListener!!.onResumed()
        }
    }

}
