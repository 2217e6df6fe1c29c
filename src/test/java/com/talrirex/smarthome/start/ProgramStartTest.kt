package com.talrirex.smarthome.start

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.letv.loginsdk.activity.login.LetvLoginActivity
import com.letv.tracker.msg.proto.EventRequestProto.EventRequest
import com.letv.tracker.standin.TrackerStandIns
import com.raltevio.elink.mqtt.MqttClientManager
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.synenix.standin.SpeechHostServer
import com.zenromex.login.network.util.GlobalConfig
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.util.AccountUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.sso.SsoServer

/**
 * The program's start from its manifest: App.onCreate (InitManager starts the SDKs and
 * components), the splash, the guide on a first launch, MainActivity on the Home tab after the
 * guide's skip button or on any later launch.
 */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {
    private lateinit var cloud: HomeCloudServer
    private lateinit var sso: SsoServer
    private lateinit var speech: SpeechHostServer

    /** App.onCreate has run (its SDKs point at production): the settings now point at the stand-ins. */
    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        sso = SsoServer().start()
        GlobalConfig.ssoUrl = sso.baseUrl
        TrackerStandIns.start()
        speech = SpeechHostServer()
        BaseApplication.voiceHost = speech.host
        BaseApplication.voicePort = speech.port
    }

    @After
    fun tearDown() {
        MqttClientManager.stop()
        HomeCloud.stop()
        sso.stop()
        speech.stop()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out: $what", done())
    }

    /** Launches past the guide and logs in from the Mine tab: agreement, the login SDK's screen, the cloud. */
    private fun logIn(start: ProgramStart): android.app.Activity {
        sso.addUser("13800000001", "secret123")
        val main = start.click(start.launch().findViewById<Button>(R.id.btnSkip))
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navMine
        start.follow()
        main.findViewById<View>(R.id.usernameTv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        val login = start.follow() as LetvLoginActivity
        login.findViewById<EditText>(com.letv.loginsdk.R.id.account_edittext).setText("13800000001")
        login.findViewById<EditText>(com.letv.loginsdk.R.id.password_edittext).setText("secret123")
        login.findViewById<View>(com.letv.loginsdk.R.id.login_button).performClick()
        waitFor("cloud login") { InitManager.isInitialized() }
        return main
    }

    @Test
    fun logInFromTheMineTabReachesTheCloudAndTheLoginScreenReportsToAnalytics() {
        val main = logIn(ProgramStart())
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
    }

    @Test
    fun aLongPressOnTheVoiceButtonOpensAVoiceSessionToTheSpeechHost() {
        val start = ProgramStart()
        val main = logIn(start)
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navHome
        start.follow()
        main.findViewById<View>(R.id.btn_voice).performLongClick()
        // the session relays its record start to the host; without the native codec it ends in an error
        assertNotNull(speech.awaitMessage(0, 5000))
        waitFor("the voice error toast") { ShadowToast.getTextOfLatestToast() == "对不起，我没听懂您的意思" }
    }

    @Test
    fun theNearbyEntryOfTheHomeTabOpensTheTvList() {
        val start = ProgramStart()
        logIn(start).findViewById<View>(R.id.nearbyTv).performClick()
        assertEquals("com.talrirex.smarthome.remotecontrol.acitivity.nearby.NearbyActivity", start.follow().javaClass.name)
    }

    @Test
    fun firstLaunchShowsTheGuideSkipOpensTheHomeTabAndALaterLaunchGoesStraightThere() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("com.talrirex.smarthome.App", app.javaClass.name)
        assertTrue(BaseApplication.getInstance() === app)
        // App.onCreate ran InitManager: the cloud SDK got its init options, and the remote-control
        // component (a BaseApplication.ComponentLifecycle) registered its TV-found receiver.
        assertTrue(BaseApplication.componentNames.containsAll(InitManager.startOrder))
        val elink = Class.forName("com.raltevio.elink.ElinkSdk")
        assertNotNull("ElinkSdk.setInitOptions was not called",
                elink.getMethod("getOptions").invoke(elink.getField("INSTANCE").get(null)))
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.intentFilter.hasAction("com.letv.android.remotecontrol.WIFI_DEVICE_ADDED")
        })

        val first = ProgramStart()
        val guide = first.launch()
        assertEquals(listOf("com.talrirex.smarthome.SplashActivity", "com.talrirex.smarthome.guide.GuideActivity"),
                first.shown.map { it.javaClass.name })
        assertTrue(first.shown.first().isFinishing)
        val titles = app.resources.getStringArray(R.array.splash_titles)
        assertTrue(first.visibleTexts().contains(titles[0]))
        assertTrue(!first.visibleTexts().contains(titles[1]))

        val main = first.click(guide.findViewById<Button>(R.id.btnSkip))
        assertEquals("com.talrirex.smarthome.MainActivity", main.javaClass.name)
        assertTrue(guide.isFinishing)
        assertHomeTab(main)

        // The guide shows once: the next launch waits on the splash, then opens MainActivity.
        val later = ProgramStart()
        val main2 = later.launch()
        assertEquals(listOf("com.talrirex.smarthome.SplashActivity", "com.talrirex.smarthome.MainActivity"),
                later.shown.map { it.javaClass.name })
        assertTrue(later.shown.first().isFinishing)
        assertHomeTab(main2)
    }

    private fun assertHomeTab(main: android.app.Activity) {
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(R.id.navHome, navigation.selectedItemId)
        assertEquals(0, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val texts = ProgramStart().visibleTexts(main)
        assertTrue(texts.contains(main.getString(R.string.nav_home)))
    }
}
