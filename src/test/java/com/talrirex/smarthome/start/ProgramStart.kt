package com.talrirex.smarthome.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.letv.loginsdk.activity.login.LetvLoginActivity
import com.raltevio.stubs.waitFor
import com.talrirex.smarthome.R
import com.talrirex.smarthome.manager.InitManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the program as Android would from its manifest, under Robolectric: the Application
 * (App.onCreate) is already created by Robolectric from the manifest; this builds the launcher
 * activity, then follows every activity that the one on screen starts, letting the main looper
 * run (the splash waits one second before it opens MainActivity).
 *
 * Used by StartMain (the README's start command), ProgramStartTest and the tests that sign in.
 *
 * Stand-ins: Robolectric creates App (and InitManager points the SDKs at their servers) before a
 * test method runs, so a server stand-in (the home cloud of stubs/) is started, and the setting
 * that points the SDK at it is set, in the @BeforeClass of StartMain and of the tests.
 */
class ProgramStart {

    /** The activities in the order they came on screen. */
    val shown = ArrayList<Activity>()

    val current: Activity get() = shown.last()

    /** Builds the launcher activity of the manifest and follows what it starts. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).firstOrNull()
                ?: throw IllegalStateException("the manifest names no launcher activity")
        main.setClassName(app, info.activityInfo.name)
        start(main)
        return follow()
    }

    /** Lets the program run (looper and started activities) until it stops changing screens. */
    fun follow(): Activity {
        var steps = 0
        while (steps++ < 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            var next = shadowOf(current).nextStartedActivity ?: break
            // a permission request goes to the system's dialog, which leaves the screen as it is
            while (next.component == null && next.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
                next = shadowOf(current).nextStartedActivity ?: return current
            }
            start(next)
        }
        return current
    }

    /** Clicks a view of the activity on screen and follows where it leads. */
    fun click(view: View): Activity {
        view.performClick()
        return follow()
    }

    /**
     * Signs in from the Mine tab of MainActivity [main] as a user does: the user name, the agreement,
     * the login SDK's screen (against its SSO server); then waits for the cloud login.
     */
    fun signIn(main: Activity, phone: String, password: String) {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navMine
        follow()
        main.findViewById<View>(R.id.usernameTv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        val login = follow() as LetvLoginActivity
        login.findViewById<EditText>(com.letv.loginsdk.R.id.account_edittext).setText(phone)
        login.findViewById<EditText>(com.letv.loginsdk.R.id.password_edittext).setText(password)
        login.findViewById<View>(com.letv.loginsdk.R.id.login_button).performClick()
        waitFor("cloud login of $phone") { InitManager.isInitialized() }
    }

    private fun start(intent: Intent) {
        val name = intent.component?.className ?: throw IllegalStateException("not an explicit intent: $intent")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        shown.add(controller.get())
    }

    /** The texts that the activity on screen shows (TextViews on screen, in layout order). */
    fun visibleTexts(activity: Activity = current): List<String> {
        val out = ArrayList<String>()
        val onScreen = Rect()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank() && v.getGlobalVisibleRect(onScreen)) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Draws the activity's window into a PNG file. */
    fun savePng(file: File, activity: Activity = current): File {
        val root = activity.window.decorView
        val width = if (root.width > 0) root.width else 720
        val height = if (root.height > 0) root.height else 1280
        if (root.width == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, width, height)
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** One line a screen: the activity and its visible texts. */
    fun describe(activity: Activity = current): String =
            "${activity.javaClass.name}: ${visibleTexts(activity).joinToString(" | ")}"
}
