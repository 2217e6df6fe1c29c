/*
 * Routes the app at start-up. A boolean preference that defaults to true marks the first launch;
 * that launch clears the flag and opens GuideActivity at once. Later launches open MainActivity
 * after one second, and each path finishes the splash.
 */
package com.talrirex.smarthome

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.talrirex.smarthome.common.utils.EasySharedPrefs
import com.talrirex.smarthome.guide.GuideActivity

class SplashActivity : AppCompatActivity() {
    private var tag = "SplashActivity"
    private val firstLaunchKey = "firse_launch"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (EasySharedPrefs.obtain(this).getBoolean(firstLaunchKey, true)) {
            //弹出引导页
            EasySharedPrefs.obtain(this).putBoolean(firstLaunchKey, false)
            this.startActivity(Intent(this, GuideActivity::class.java))
            finish()
        } else {
            // Handler() binds to this thread's looper, so the runnable runs on the UI thread after
            // 1000 ms.
            Handler().postDelayed({
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }, 1000)
        }
    }
}
