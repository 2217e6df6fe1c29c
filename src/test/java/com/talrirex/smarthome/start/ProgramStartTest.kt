package com.talrirex.smarthome.start

import android.content.Context
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.widget.Button
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.manager.InitManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The program's start from its manifest: App.onCreate (InitManager starts the SDKs and
 * components), the splash, the guide on a first launch, MainActivity on the Home tab after the
 * guide's skip button or on any later launch.
 */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {

    @Test
    fun firstLaunchShowsTheGuideAndSkipOpensTheHomeTab() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("com.talrirex.smarthome.App", app.javaClass.name)
        assertTrue(BaseApplication.getInstance() === app)
        // App.onCreate ran InitManager: every SDK starter and component it names was started.
        assertTrue(BaseApplication.componentNames.containsAll(InitManager.startOrder))

        val start = ProgramStart()
        val guide = start.launch()
        assertEquals(listOf("com.talrirex.smarthome.SplashActivity", "com.talrirex.smarthome.guide.GuideActivity"),
                start.shown.map { it.javaClass.name })
        val titles = app.resources.getStringArray(R.array.splash_titles)
        assertTrue(start.visibleTexts().contains(titles[0]))

        val main = start.click(guide.findViewById<Button>(R.id.btnSkip))
        assertEquals("com.talrirex.smarthome.MainActivity", main.javaClass.name)
        assertTrue(guide.isFinishing)
        assertHomeTab(main)
    }

    @Test
    fun laterLaunchGoesStraightToTheHomeTab() {
        ProgramStart().launch()
        val start = ProgramStart()
        val main = start.launch()
        assertEquals(listOf("com.talrirex.smarthome.SplashActivity", "com.talrirex.smarthome.MainActivity"),
                start.shown.map { it.javaClass.name })
        assertTrue(start.shown.first().isFinishing)
        assertHomeTab(main)
    }

    private fun assertHomeTab(main: android.app.Activity) {
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(R.id.navHome, navigation.selectedItemId)
        assertEquals(0, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val texts = ProgramStart().visibleTexts(main)
        assertTrue(texts.contains(main.getString(R.string.nav_home)))
        assertTrue(main.getSharedPreferences("SharedData", Context.MODE_PRIVATE).contains("firse_launch"))
    }
}
