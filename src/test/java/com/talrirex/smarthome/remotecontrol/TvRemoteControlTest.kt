package com.talrirex.smarthome.remotecontrol

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.HandlerThread
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.ToggleButton
import com.pritelor.dnssd.DNSSDEmbedded
import com.pritelor.source.aidl.DeviceInfo
import com.pritelor.source.discovery.service.MdnsService
import com.pritelor.source.smartlink.jni.ShadowJninterface
import com.pritelor.source.smartlink.service.LePlayService
import com.talrirex.smarthome.remotecontrol.acitivity.nearby.NearbyActivity
import com.talrirex.smarthome.remotecontrol.device.DeviceManager
import com.talrirex.smarthome.remotecontrol.main.maincontrol.ControllerSettingActivity
import com.talrirex.smarthome.remotecontrol.main.maincontrol.MainControlActivity
import com.talrirex.smarthome.remotecontrol.main.maincontrol.SpeakActivity
import com.talrirex.smarthome.remotecontrol.tv.TvConnectionManager
import com.talrirex.smarthome.remotecontrol.util.AppPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import standin.leplay.StandInTv
import java.net.InetAddress

/**
 * The remote control screens (jobs 27-29) against the stand-in TV: the TV is found through
 * TvConnectionManager as the nearby screen does, picked, and driven from MainControlActivity.
 * TvLinkTest's TVs may be on the multicast group at the same time (the other surefire fork), and
 * MdnsService keeps the list of an earlier test's service: each test has TVs of its own names and ids.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowJninterface::class])
class TvRemoteControlTest {
    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var service: ServiceController<LePlayService>
    /**
     * Nothing starts MdnsService by itself under Robolectric; runServices builds one per start
     * request and keeps it here, so a stop request and tearDown can destroy it.
     */
    private val mdns = ArrayList<ServiceController<MdnsService>>()
    /**
     * Every TV a test starts, stopped in tearDown.
     */
    private val tvs = ArrayList<StandInTv>()

    @Before
    fun setUp() {
        // Keeps DNS-SD on loopback, matching the Wi-Fi address set below, so discovery reaches TVs
        // on this machine.
        DNSSDEmbedded.setInterfaceAddress(InetAddress.getByName("127.0.0.1"))
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"))
        shadowOf(wifi).setConnectionInfo(info)
        // the phone is on Wi-Fi
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A Wi-Fi network of subtype 0, available and connected, set both for TYPE_WIFI and as the
        // active network.
        val wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNetwork)
        shadowOf(connectivity).setActiveNetworkInfo(wifiNetwork)
        // the system binds the TV link service for TvConnectionManager
        service = Robolectric.buildService(LePlayService::class.java).create()
        // Any bindService for LePlayService now receives the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, LePlayService::class.java), service.get().onBind(Intent()))
        // Committed before any screen opens, so the app reads isFirst as false from first_pref.
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit()
        // each test is a fresh start of the app: no TvConnectionManager bound to an earlier test's service
        TvConnectionManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // Services are destroyed before the TVs stop.
        mdns.forEach { it.destroy() }
        tvs.forEach { it.stop() }
    }

    private fun runServices() {
        val shadowApp = shadowOf(app)
        while (true) {
            // Stop requests are drained before start requests, so after a stop-then-restart the
            // old instances are gone before the new one is built.
            val stopped = shadowApp.nextStoppedService ?: break
            // A stop destroys every kept instance, not just one.
            if (stopped.component?.className == MdnsService::class.java.name) { mdns.forEach { it.destroy() }; mdns.clear() }
        }
        while (true) {
            val started = shadowApp.nextStartedService ?: break
            if (started.component?.className == MdnsService::class.java.name) {
                // startCommand(0, 1) passes flags 0 and start id 1.
                mdns.add(Robolectric.buildService(MdnsService::class.java, started).create().startCommand(0, 1))
            }
        }
    }

    /**
     * Returns whether condition turned true before timeoutMs of wall-clock time ran out, leaving
     * the assert to the caller; each round sleeps 50 ms on top of the looper step, so 5000 ms
     * allows at most about 50 checks.
     */
    private fun waitFor(timeoutMs: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            runServices()
            // the screens post their work with delays: let the main looper's clock follow real time
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Finds stand-in TVs of these names through TvConnectionManager and picks the first, as the nearby list does. */
    private fun findAndPickTv(vararg names: String): List<StandInTv> {
        // Each TV gets the name and an id made from it in lowercase with spaces turned into
        // dashes, so "Lounge TV" becomes "lounge-tv".
        val standIns = names.map { name -> StandInTv(name, name.lowercase().replace(' ', '-'), 0, 0).start().also { tvs.add(it) }.advertise() }
        val manager = TvConnectionManager.getInstance(app)
        // binds the service and starts a scan; the nearby list then asks for the devices every second
        manager.scanDevices { }
        assertTrue("the TVs are found", waitFor(20000) {
            // The ?. calls count a null manager or list as nothing found yet; the wait ends only
            // when every requested id is in the list.
            val found = manager.remoteDeviceManager?.LeGetDeviceList(-1)?.map { it.deviceId }
            found != null && standIns.all { it.deviceId in found }
        })
        // ArrayList copies the returned list, so DeviceManager keeps this snapshot.
        val devices = ArrayList(manager.remoteDeviceManager.LeGetDeviceList(-1))
        // The first name given becomes the selected TV; every device found, TVs of other names
        // included, goes into DeviceManager's list.
        DeviceManager.getInstance().selectedDevice = devices.first { it.deviceId == standIns[0].deviceId }
        DeviceManager.getInstance().devices = devices
        return standIns
    }

    /** A finger put down in the middle of view and moved a third of its height (up: -1, down: 1). */
    private fun swipe(view: View, direction: Int) {
        // For a view 300 px high the finger goes down at y 150 and moves to 50 for direction -1,
        // or to 250 for 1.
        val x = view.width / 2f
        val y = view.height / 2f
        val to = y + direction * view.height / 3f
        // Event times of 0, 10 and 20 ms make the whole gesture last 20 ms at a fixed x.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, to, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, to, 0))
    }

    @Test
    fun nearbyScreenListsTheTvAndOpensTheRemote() {
        val standIn = StandInTv("Porch TV", "tv-nearby-1", 0, 0).start().also { tvs.add(it) }.advertise()
        // NearbyActivity runs its own scan, so this test does not go through findAndPickTv.
        val nearby = Robolectric.buildActivity(NearbyActivity::class.java).setup().get()
        val list = nearby.findViewById<RecyclerView>(R.id.recyclerview_nearby)
        // the screen asks for the TVs every second for 5 s, then offers a retry
        var item: View? = null
        assertTrue("the TV is listed", waitFor(20000) {
            // Measured and laid out at 720 x 1280 on each poll so the RecyclerView binds the rows
            // on screen; findViewHolderForAdapterPosition gives null for the others, which
            // mapNotNull drops.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 1280)
            item = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { it.findViewById<TextView>(R.id.tv_name).text.toString() == "Porch TV" }
            val retry = nearby.findViewById<View>(R.id.search_retry_button)
            // Retry is tapped only while no matching row exists and the button shows, which starts
            // the search again.
            if (item == null && retry.visibility == View.VISIBLE) retry.performClick()
            item != null
        })
        item!!.performClick()
        // The tap must start MainControlActivity and store the TV's id as the selected one.
        assertEquals(MainControlActivity::class.java.name, shadowOf(nearby).nextStartedActivity.component!!.className)
        assertEquals("tv-nearby-1", DeviceManager.getInstance().selectedDeviceId)
    }

    @Test
    fun sendsRemoteKeysFromTheControlScreen() {
        val standIn = findAndPickTv("Lounge TV")[0]
        val activity = Robolectric.buildActivity(MainControlActivity::class.java).setup().get()
        // The title shows the selected device's name even before the connection completes.
        assertEquals("Lounge TV", activity.findViewById<TextView>(R.id.action_bar_title).text.toString())
        assertTrue("connected", waitFor(5000) { DeviceManager.getInstance().isConnected })
        activity.findViewById<ImageButton>(R.id.home).performClick()
        // awaitAction waits up to 3000 ms for the named action; the back button reaches the TV as
        // "return".
        assertNotNull("the TV got the home key", standIn.awaitAction("home", 3000))
        activity.findViewById<ImageButton>(R.id.back).performClick()
        assertNotNull("the TV got the return key", standIn.awaitAction("return", 3000))

        // the speak key opens the voice input screen, the settings item the remote's settings
        activity.findViewById<ImageButton>(R.id.speak).performClick()
        assertEquals(SpeakActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // clickMenuItem fires the options item R.id.more as a tap would.
        shadowOf(activity).clickMenuItem(R.id.more)
        assertEquals(ControllerSettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun gestureModeDrawsAndItsSwipesReachTheTv() {
        val standIn = findAndPickTv("Garage TV")[0]
        val activity = Robolectric.buildActivity(MainControlActivity::class.java).setup().get()
        assertTrue("connected", waitFor(5000) { DeviceManager.getInstance().isConnected })
        // the control-type menu: remote control, gesture
        shadowOf(activity).clickMenuItem(R.id.action_control_type)
        // Position 1 of the popup's list is the gesture mode, after remote control at 0.
        shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.control_type_list).performItemClick(null, 1, 1)
        val volume = activity.findViewById<View>(R.id.touch_pad_vol_view)
        // The panel must be shown and have a height, since swipe derives its coordinates from the
        // view's size.
        assertTrue("the gesture panel shows", waitFor(2000) { volume.isShown && volume.height > 0 })
        val screen = activity.window.decorView
        // Draws the whole window once into a bitmap, so an error while drawing the gesture panel
        // fails the test.
        screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))

        // An upward swipe on the volume pad must arrive as volume_up, a downward one on the
        // channel pad as channel_down.
        swipe(volume, -1)
        assertNotNull("the TV got volume up", standIn.awaitAction("volume_up", 3000))
        swipe(activity.findViewById(R.id.touch_pad_ch_view), 1)
        assertNotNull("the TV got channel down", standIn.awaitAction("channel_down", 3000))
    }

    @Test
    fun switchingTvsFromTheSlideMenuReachesTheNewTv() {
        // Both TVs are found and the first is picked; the second is the one switched to.
        val second = findAndPickTv("Attic TV", "Cellar TV")[1]
        val activity = Robolectric.buildActivity(MainControlActivity::class.java).setup().get()
        assertTrue("connected to the first TV", waitFor(5000) { DeviceManager.getInstance().isConnected })
        // the manager's worker takes the queued connect up before the tap's handling goes on (as the
        // title changes): the connect has to find the new TV selected and not yet connected
        val worker = TvConnectionManager::class.java.getDeclaredField("workThread").apply { isAccessible = true }
            .get(TvConnectionManager.getInstance(app)) as HandlerThread
        val title = activity.findViewById<TextView>(R.id.action_bar_title)
        title.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs the worker's queue the moment the title text changes, which is still inside the
            // tap's handling.
            override fun afterTextChanged(s: Editable?) = shadowOf(worker.looper).idle()
        })
        // the slide menu lists the TVs found; a tap on the other one switches to it
        val menu = activity.findViewById<ListView>(R.id.left_menu_List)
        // The row is found by device id, since the menu may also list TVs with other names.
        val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as DeviceInfo).deviceId == second.deviceId }
        // getView supplies a row view for the click; the listener receives the position and id.
        menu.performItemClick(menu.adapter.getView(position, null, menu), position, position.toLong())
        // The title changes within the click itself.
        assertEquals("Cellar TV", title.text.toString())
        assertTrue("connected to the new TV", waitFor(5000) { DeviceManager.getInstance().isConnected })
        activity.findViewById<ImageButton>(R.id.home).performClick()
        assertNotNull("the new TV got the home key", second.awaitAction("home", 3000))
    }

    @Test
    fun settingsScreenStoresTheToggles() {
        // A DeviceInfo built here is enough for the settings screen to show the name, so no
        // discovery runs.
        DeviceManager.getInstance().selectedDevice = DeviceInfo(0, "tv-1", "Bedroom TV", "", "")
        val settings = Robolectric.buildActivity(ControllerSettingActivity::class.java).setup().get()
        assertEquals("Bedroom TV", settings.findViewById<TextView>(R.id.name_tv).text.toString())
        val shake = settings.findViewById<ToggleButton>(R.id.shake_tb)
        // The shake toggle starts checked, and one tap stores false in AppPrefs.
        assertTrue(shake.isChecked)
        shake.performClick()
        assertFalse(AppPrefs.canVibrator(app))
        settings.findViewById<ToggleButton>(R.id.vol_tb).performClick()
        // The volume toggle's starting state is not asserted; after the tap, AppPrefs must agree
        // with whatever state the toggle shows.
        assertEquals(!settings.findViewById<ToggleButton>(R.id.vol_tb).isChecked, !AppPrefs.canUseVolButton(app))
    }

}
