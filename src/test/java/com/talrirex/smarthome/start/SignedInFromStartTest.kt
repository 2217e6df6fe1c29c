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
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.letv.tracker.msg.proto.EventRequestProto.EventRequest
import com.letv.tracker.standin.TrackerStandIns
import com.raltevio.elink.mqtt.MqttClientManager
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.synenix.audio.SpeechSamples
import com.synenix.sdk.ErrorCode
import com.synenix.standin.CloudRecogServer
import com.synenix.standin.SpeechHostServer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.util.AccountUtil
import com.zenromex.login.network.util.GlobalConfig
import org.junit.After
import org.junit.Assert.assertEquals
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
 * pops up, spoken commands switch a device and run a scene, and the TV entry works. The app keeps
 * its session in singletons, so the steps share one launch.
 */
@RunWith(RobolectricTestRunner::class)
class SignedInFromStartTest {
    private lateinit var cloud: HomeCloudServer
    private lateinit var sso: SsoServer
    private lateinit var speech: SpeechHostServer
    private lateinit var recogniser: CloudRecogServer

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
        recogniser = CloudRecogServer()
        BaseApplication.voiceServiceUrl = recogniser.url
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
        recogniser.stop()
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
        // the user's house on the cloud: a lamp, switched off, and a scene that brightens it
        cloud.houses["h-1"] = mutableMapOf("houseId" to "h-1", "name" to "Home")
        cloud.devices["lamp-1"] = mutableMapOf("elinkId" to "lamp-1", "houseId" to "h-1", "roomId" to "", "roomName" to "",
            "aliasName" to "Lamp", "modelName" to "m", "productKey" to "pk-lamp", "manufacturer" to "", "h5Router" to "",
            "imgUrl" to "", "isOnline" to "1", "position" to "1", "status" to mutableMapOf("PowerSwitch" to "0", "Brightness" to "40"),
            "mainAttr" to "PowerSwitch,Brightness", "conditionAttr" to "", "actionAttr" to "", "isShared" to false,
            "shareDetail" to mapOf("ownerUid" to "", "permission" to 0, "createTime" to "0", "status" to 0))
        cloud.scenes["sc-1"] = mutableMapOf("houseId" to "h-1", "sceneId" to "sc-1", "sceneName" to "Reading", "position" to "1",
            "enable" to "true", "sceneIcon" to "1", "triggerType" to "manual", "type" to 0, "conditions" to mapOf("conditionLogic" to "or"),
            "actions" to mapOf("deviceControl" to listOf(mapOf("elinkId" to "lamp-1", "propName" to "Brightness", "propValue" to "80"))),
            "timeLimit" to mapOf("repeat" to listOf<String>(), "wholeDay" to "true"))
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
        // spoken commands: the recogniser stand-in answers what is said in the house once it hears speech
        recogniser.sayToDevice("h-1", "打开台灯", "lamp-1", mapOf("PowerSwitch" to "1"))
        speak(main, SpeechSamples.command(200, 1200, 600))
        @Suppress("UNCHECKED_CAST")
        waitFor("the lamp on at the cloud") { (cloud.devices.getValue("lamp-1")["status"] as Map<String, String>)["PowerSwitch"] == "1" }
        waitFor("the lamp's tile on") { tileRows(start, main).contains("Brightness:40") }
        recogniser.sayScene("h-1", "阅读模式", "sc-1")
        speak(main, SpeechSamples.command(200, 1200, 600))
        waitFor("the scene's brightness on the lamp's tile") { tileRows(start, main).contains("Brightness:80") }
        // nothing said: the recogniser finds no speech in the upload and has no result, which the Home tab shows
        SpeechSamples.feedMicrophone(SpeechSamples.command(2000, 0, 0))
        main.findViewById<View>(R.id.btn_voice).performLongClick()
        waitFor("no result, relayed to the speech host") {
            speech.getMessages().any { it.optInt("type") == 7 && it.optString("msg") == "${ErrorCode.CLOUD_RESPONSE_EMPTY_RESULT.ordinal}" }
        }
        waitFor("the voice error toast") { ShadowToast.getTextOfLatestToast() == "对不起，我没听懂您的意思" }

        main.findViewById<View>(R.id.nearbyTv).performClick()
        assertEquals("com.talrirex.smarthome.remotecontrol.acitivity.nearby.NearbyActivity", start.follow().javaClass.name)
    }

    /** A long press on the voice button while the user speaks; a tap ends it once the recogniser has heard speech. */
    private fun speak(main: android.app.Activity, pcm: ByteArray) {
        fun heard() = speech.getMessages().count { it.optInt("type") == 3 }
        val before = heard()
        SpeechSamples.feedMicrophone(pcm)
        main.findViewById<View>(R.id.btn_voice).performLongClick()
        waitFor("the text heard so far, relayed to the speech host") { heard() > before }
        main.findViewById<View>(R.id.btn_voice).performClick()
    }

    /** The status rows of the Home tab's device tiles (clipped ones too), once the program has run on. */
    private fun tileRows(start: ProgramStart, main: android.app.Activity): List<String> {
        start.follow()
        val rows = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == R.id.ly_attributes) (0 until (v as ViewGroup).childCount).mapTo(rows) { (v.getChildAt(it) as TextView).text.toString() }
            else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(main.window.decorView)
        return rows
    }
}
