/*
 * Drives the settings screens under Robolectric: each test opens SettingsActivity with the intent
 * from SettingsActivity.createIntent, finds the fragment placed in android.R.id.content and clicks
 * through its views. A home-cloud server is started before every test and stopped after it, and it
 * records sessions and upgrade checks, so the tests check both the screen and what reached the
 * cloud. Background work is waited out by a local waitFor that advances the main looper as well as
 * real time. Dialogs are found by their fragment tags after the looper is idled. ElinkSdk
 * credentials and the package are registered in setUp before any screen opens.
 */
package com.talrirex.smarthome.mine

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.raltevio.elink.ElinkSdk
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.jsbridge.a.StoragePaths
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.mine.activity.SettingsActivity
import com.talrirex.smarthome.mine.fragment.AboutFragment
import com.talrirex.smarthome.mine.fragment.AgreementFragment
import com.talrirex.smarthome.mine.fragment.SettingFragment
import com.talrirex.smarthome.util.AccountUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Mine → settings (SettingsActivity opened with the intent MineFragment and the login agreement
 * dialog build), about, log out, the app self-upgrade against the stand-in's OTA service.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * Replaced in every setUp, since HomeCloud.start() runs per test; tests seed its upgrades map
     * and read its sessions and upgradeChecks.
     */
    private lateinit var cloud: HomeCloudServer
    /**
     * A getter, so each read returns the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        // Registered before any activity opens, so the login and upgrade-check calls made later in
        // a test find them set.
        ElinkSdk.setAppCredentials("app", "key")
        ElinkSdk.registerPackage("dev-1", "com.talrirex.smarthome")
    }

    @After
    fun tearDown() {
        // Stops the MQTT client and then the cloud server, so neither carries over into the next
        // test.
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is 15 s of real time. Each round advances the main looper by 10 ms of
        // simulated time and sleeps 10 ms, so work posted to the looper and work on background
        // threads both move on.
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            // AppUpgradeTask polls its check every 100 ms on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // done() is checked once more after the loop, so a condition met right at the deadline
        // still passes; on timeout the message names what was awaited.
        assertTrue("timed out: $what", done())
    }

    /** MineFragment's settings icon: SettingsActivity.createIntent(context, ""). */
    private fun openSettings(page: String = ""): AppCompatActivity {
        // An empty page gives the settings list; a named page such as agreementPage opens that
        // page directly. setup() takes the activity to resumed, and idle() runs the posted
        // fragment transaction so shown() can find the fragment.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent(app, page)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Gives null when nothing is in the content container; callers cast the result and fail on the
     * wrong fragment type.
     */
    private fun shown(activity: AppCompatActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(android.R.id.content)

    private fun dialogOf(activity: AppCompatActivity, tag: String): Dialog? {
        shadowOf(Looper.getMainLooper()).idle()
        // The idle above commits any pending show. The result is null when no fragment has the
        // tag; the cast throws if the tagged fragment is not a DialogFragment.
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog
    }

    private fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    @Test
    fun settingsShowsItsRowsAndAboutShowsTheVersion() {
        val activity = openSettings()
        val settings = shown(activity) as SettingFragment
        assertEquals(View.VISIBLE, settings.requireView().findViewById<View>(R.id.btn_exit).visibility)
        settings.requireView().findViewById<View>(R.id.aboutIiv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val about = shown(activity) as AboutFragment
        val version = about.requireView().findViewById<TextView>(R.id.tv_version).text.toString()
        // The version text is expected to start with "v" and contain "_gamma_release_"; the
        // message on failure is the text itself.
        assertTrue(version, version.startsWith("v") && version.contains("_gamma_release_"))
        // The about page's back arrow returns to the settings.
        about.requireView().findViewById<com.talrirex.smarthome.baseui.widget.CustomizedActionBar>(R.id.aboutAb).getLeftArrow()!!.performClick()
        // Idling commits the back navigation before the shown fragment is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown(activity) is SettingFragment)
    }

    @Test
    fun agreementAndPrivacyPagesLoadTheirContracts() {
        // The login agreement dialog's spans open these two pages.
        for ((page, title, type) in listOf(
                Triple(SettingsActivity.agreementPage, "服务协议", "lriot_service"),
                Triple(SettingsActivity.privacyPage, "隐私条款", "lriot_privacy"))) {
            // Opened straight to the page, so the back button below is expected to finish the
            // activity, not return to the settings list.
            val activity = openSettings(page)
            val fragment = shown(activity) as AgreementFragment
            assertEquals(title, fragment.requireView().findViewById<TextView>(R.id.titlebar_title).text.toString())
            val url = shadowOf(fragment.requireView().findViewById<WebView>(R.id.wb_agreement_view)).lastLoadedUrl
            // The contract type is expected as the final "types=" query value of the loaded URL.
            assertTrue(url, url.endsWith("types=$type"))
            fragment.requireView().findViewById<View>(R.id.titlebar_back).performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun logoutFromSettingsEndsTheCloudSessionAndClearsTheAccount() {
        // Logged in as the app does it: the account token handed to the cloud SDK.
        AccountManager.instance.token = "account-token"
        // Stays null until a callback runs: onStart sets false and onFinish sets true. The wait
        // also requires a non-empty elinkToken, so it lasts until the cloud session exists.
        var loggedIn: Boolean? = null
        AccountManager.instance.loginWithCallback(object : AccountManager.AccountCallback {
            override fun onStart() { loggedIn = false }
            override fun onFinish() { loggedIn = true }
        })
        waitFor("login") { loggedIn != null && SharedPreferenceManager.instance.elinkToken.isNotEmpty() }
        val session = SharedPreferenceManager.instance.elinkToken
        assertTrue(cloud.sessions.containsKey(session))
        // A uid and the initialized flag are set so the checks after logout can see them cleared.
        SharedPreferenceManager.instance.uid = "u-1"
        InitManager.setInitialized(true)

        val activity = openSettings()
        (shown(activity) as SettingFragment).requireView().findViewById<View>(R.id.btn_exit).performClick()
        // The confirm dialog is shown under the tag "alert"; the !! fails the test if it is
        // missing.
        val confirm = dialogOf(activity, "alert")!!
        assertEquals("确定要退出登录吗？", text(confirm, R.id.tv_title))
        confirm.findViewById<View>(R.id.btn_right).performClick()
        // Logout is complete once the activity finishes. After that, the session must be gone from
        // the server and the uid, the elinkToken and the initialized flag must all be reset.
        waitFor("logout") { activity.isFinishing }
        assertFalse(cloud.sessions.containsKey(session))
        assertEquals("", AccountUtil.uid)
        assertEquals("", SharedPreferenceManager.instance.elinkToken)
        assertFalse(InitManager.isInitialized())
    }

    @Test
    fun anOfferedUpgradeIsShownDownloadedFromTheStandInAndHandedToTheInstaller() {
        // A 40000-byte payload, compared byte for byte with both the saved file and what the
        // install URI serves.
        val apk = ByteArray(40000) { (it % 251).toByte() }
        // The offered version code is 10203, while the check reports 10000 as the running version;
        // the settings row is expected to show it as 1.2.3.
        cloud.upgrades[app.packageName] = HomeCloudServer.AppUpgrade(app.packageName, 10203, "新版本说明", apk)

        val activity = openSettings()
        val settings = shown(activity) as SettingFragment
        waitFor("upgrade check") { settings.requireView().findViewById<TextView>(R.id.tv_version).text.contains("1.2.3") }
        assertEquals(View.VISIBLE, settings.requireView().findViewById<View>(R.id.upgradeHint).visibility)
        // The last check must carry the package, the current version "10000" and a "_sign"
        // parameter.
        assertEquals(app.packageName, cloud.upgradeChecks.last()["package"])
        assertEquals("10000", cloud.upgradeChecks.last()["version"])
        assertNotNull(cloud.upgradeChecks.last()["_sign"])

        // The firmware row opens the offer dialog tagged "updateDialog" when a newer version was
        // found.
        settings.requireView().findViewById<View>(R.id.firmwareIiv).performClick()
        waitFor("update dialog") { dialogOf(activity, "updateDialog") != null }
        val offer = dialogOf(activity, "updateDialog")
        assertEquals(app.getString(R.string.update_notification), text(offer!!, R.id.tv_title))
        assertEquals("新版本说明", text(offer!!, R.id.tv_sub_title))
        // Accepting starts the download, which ends by starting the installer intent.
        offer!!.findViewById<View>(R.id.btn_right).performClick()

        // peekNextStartedActivity does not consume the intent, so the next line can still take it
        // with nextStartedActivity.
        waitFor("install intent") { shadowOf(app).peekNextStartedActivity() != null }
        val install: Intent? = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("${app.packageName}.fileprovider", install!!.data!!.authority)
        // Compared for equality, so the intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK, install!!.flags)
        // The download is saved at StoragePaths.apkPath, and the content URI from the fileprovider
        // authority serves the same bytes.
        assertTrue(apk.contentEquals(File(StoragePaths.apkPath).readBytes()))
        assertTrue(apk.contentEquals(app.contentResolver.openInputStream(install!!.data!!)!!.readBytes()))
    }

    @Test
    fun withNoNewerVersionTheFirmwareRowSaysSo() {
        // The stand-in offers the same version the app runs: nothing to upgrade.
        cloud.upgrades[app.packageName] = HomeCloudServer.AppUpgrade(app.packageName, 10000, "", ByteArray(1))
        val activity = openSettings()
        val settings = shown(activity) as SettingFragment
        waitFor("upgrade check") { cloud.upgradeChecks.isNotEmpty() }
        // After the check reaches the server, 1000 ms of simulated time lets the reply's handling
        // on the main looper run before the hint is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000))
        assertEquals(View.GONE, settings.requireView().findViewById<View>(R.id.upgradeHint).visibility)
        settings.requireView().findViewById<View>(R.id.firmwareIiv).performClick()
        // With nothing newer, the firmware row shows the "noUpdate" dialog, and no offer dialog or
        // installer intent appears.
        assertNotNull(dialogOf(activity, "noUpdate"))
        assertNull(dialogOf(activity, "updateDialog"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
