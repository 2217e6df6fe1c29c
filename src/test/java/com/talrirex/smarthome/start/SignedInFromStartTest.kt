package com.talrirex.smarthome.start

import com.raltevio.stubs.waitFor
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.letv.tracker.msg.proto.EventRequestProto.EventRequest
import com.letv.tracker.standin.TrackerStandIns
import com.raltevio.elink.mqtt.MqttClientManager
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.synenix.audio.SpeechSamples
import com.synenix.standin.SpeechHostServer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.util.AccountUtil
import com.zenromex.login.network.util.GlobalConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.sso.SsoServer

/**
 * From the program's start, a user signs in on the Mine tab (the agreement, the login SDK's screen,
 * the cloud session; the Mall tab asks for it first), and on the signed-in Home tab a device alarm
 * pops up and the voice button and TV entry work. The app keeps
 * its session in singletons, so the steps share one launch.
 */
@RunWith(RobolectricTestRunner::class)
class SignedInFromStartTest {
    private lateinit var cloud: HomeCloudServer
    private lateinit var sso: SsoServer
    private lateinit var speech: SpeechHostServer

    /** App.onCreate has run (its SDKs point at production): the settings now point at the stand-ins. */
    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        sso = SsoServer().start()
        GlobalConfig.ssoUrl = sso.baseUrl
        cloud.accountServer = sso.baseUrl
        // a phone as the tracker meets it: an android id, an IMEI, background data allowed
        val app = RuntimeEnvironment.getApplication()
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setBackgroundDataSetting(true)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId("860000000000012")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        speech = SpeechHostServer()
        BaseApplication.voiceHost = speech.host
        BaseApplication.voicePort = speech.port
    }

    companion object {
        /** Before App.onCreate: the tracker's senders take the collector's address when first built. */
        @BeforeClass @JvmStatic
        fun startCollector() = TrackerStandIns.start()
    }

    @After
    fun tearDown() {
        MqttClientManager.stop()
        HomeCloud.stop()
        sso.stop()
        speech.stop()
        ShadowAudioRecord.clearSource()
    }

    /** Launches past the guide and logs in from the Mine tab: agreement, the login SDK's screen, the cloud. */
    private fun logIn(start: ProgramStart): android.app.Activity {
        sso.addUser("13800000001", "secret123")
        val main = start.click(start.launch().findViewById<Button>(R.id.btnSkip))
        // logged out, the Mall tab asks for the login first and stays on Home
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        navigation.selectedItemId = R.id.navMall
        assertEquals(R.id.navHome, navigation.selectedItemId)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        start.signIn(main, "13800000001", "secret123")
        return main
    }

    @Test
    fun signInOnTheMineTabThenUseVoiceAndTheTvListOnTheHomeTab() {
        val start = ProgramStart()
        val main = logIn(start)
        assertEquals(1, cloud.sessions.size)
        waitFor("the user on the Mine tab") {
            AccountUtil.nickname.isNotEmpty() && main.findViewById<TextView>(R.id.usernameTv).text.toString() == AccountUtil.nickname
        }
        // the login screen's click reached the collector, decoded
        waitFor("login event at the collector") {
            TrackerStandIns.collector().received.any { r ->
                r.accepted && r.message is EventRequest && (r.message as EventRequest).propertyList.any { it.key.endsWith("_page_login_result_loginsuccess") }
            }
        }

        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navHome
        start.follow()
        // a device alarm pushed by the cloud pops up over the screen on show
        cloud.push("/sub/alarm/" + cloud.sessions.keys.single(), mapOf("createTime" to "0", "elinkId" to "lamp-1", "message" to "门磁报警"))
        waitFor("the alarm dialog") {
            (main as FragmentActivity).supportFragmentManager.findFragmentByTag("deviceAlert")?.arguments?.getString("title") == "门磁报警"
        }
        SpeechSamples.feedMicrophone(SpeechSamples.command(200, 1200, 600))
        main.findViewById<View>(R.id.btn_voice).performLongClick()
        // the session opens its socket to the speech host (heartbeats); with no house yet it ends in
        // the SDK's error, which the Home tab shows
        assertNotNull(speech.awaitMessage(110, 5000))
        waitFor("the voice error toast") { ShadowToast.getTextOfLatestToast() == "对不起，我没听懂您的意思" }

        main.findViewById<View>(R.id.nearbyTv).performClick()
        assertEquals("com.talrirex.smarthome.remotecontrol.acitivity.nearby.NearbyActivity", start.follow().javaClass.name)
    }

}
