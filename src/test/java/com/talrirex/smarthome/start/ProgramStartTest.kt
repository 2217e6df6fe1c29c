package com.talrirex.smarthome.start

import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.widget.Button
import com.raltevio.stubs.HomeCloud
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.manager.InitManager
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

/**
 * The program's start from its manifest: App.onCreate (InitManager starts the SDKs and
 * components), the splash, the guide on a first launch, MainActivity on the Home tab after the
 * guide's skip button or on any later launch.
 */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {

    /** The home cloud and OTA service that the app reaches once it has started, on this machine. */
    @Before
    fun setUp() {
        HomeCloud.start()
    }

    @After
    fun tearDown() = HomeCloud.stop()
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
