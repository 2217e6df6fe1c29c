/*
 * Drives MainActivity's Home tab under Robolectric against a HomeCloudServer that setUp seeds with
 * two houses, one room and two devices: lamp-1 sits in the room at position 9, and plug-1 has no
 * room and sits at position 10. setUp signs in and fills DeviceManager and RoomManager before any
 * test builds the activity. Each test then calls openHome, which keeps the controller in main so
 * tearDown can close it. The tests act on laid-out tiles and wait until the effect shows in the
 * cloud's maps or in the tiles. Pushes from the cloud go to MQTT topics named after the single
 * session key.
 */
package com.talrirex.smarthome.home

import com.raltevio.stubs.waitFor
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.raltevio.elink.mqtt.MqttClientManager
import com.raltevio.elink.type.ProductManufacturer
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.synenix.audio.SpeechSamples
import com.talrirex.smarthome.MainActivity
import com.talrirex.smarthome.R
import com.talrirex.smarthome.jsbridge.activity.DeviceDetailActivity
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.widget.drag.DragRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The Home tab's device jobs: MainActivity opens on HomeFragment for a signed-in user
 * whose house has a room and two devices on the home-cloud stand-in (and a second, empty house).
 */
@RunWith(RobolectricTestRunner::class)
class HomeTabJobsTest {
    /**
     * Assigned fresh in each setUp. Tests write its houses, rooms and devices maps directly to set
     * the scene, and read the same maps back to see what the app sent.
     */
    private lateinit var cloud: HomeCloudServer
    /**
     * Assigned only by openHome. tearDown checks ::main.isInitialized, because reading an unset
     * lateinit throws and would hide the test's own failure.
     */
    private lateinit var main: ActivityController<MainActivity>
    private val houseId = "h-home"
    /**
     * The room record and lamp-1 share this id, so selecting the room's tab leaves exactly the
     * lamp.
     */
    private val roomId = "r-living"

    @Before
    fun setUp() {
        // a house switch starts a voice session (initVoice): the microphone gives room noise in real time,
        // not as fast as Robolectric's default answers, which fills the heap with recorded audio
        SpeechSamples.feedMicrophone(ByteArray(0))
        // Each test gets a newly started server; tearDown stops it again.
        cloud = HomeCloud.start()
        cloud.houses[houseId] = mutableMapOf("houseId" to houseId, "name" to "Home")
        cloud.houses["h-office"] = mutableMapOf("houseId" to "h-office", "name" to "Office")
        cloud.rooms[roomId] = mutableMapOf("houseId" to houseId, "roomId" to roomId, "roomName" to "Living room", "icon" to "")
        // Lamp: position 9, brightness 40, in the seeded room.
        device("lamp-1", "Lamp", roomId, "9", "40")
        // The empty roomId keeps the plug out of the room's tab. Its position 10 is above the
        // lamp's 9, so the plug's tile comes first.
        device("plug-1", "Plug", "", "10", "10")
        // signed in through the app's session, the house chosen
        AccountManager.instance.token = "account-token"
        HouseManager.instance.setCurrentHouseId(houseId)
        // The loads below run only after login, and login creates the one session that session()
        // and the push topics depend on.
        InitManager.getInstance().syncOrLogin()
        waitFor("cloud login") { InitManager.isInitialized() }
        DeviceManager.instance.loadDevicesForHouse(houseId)
        RoomManager.instance.loadRooms(houseId)
        // Both counts are awaited so that openHome starts from full managers rather than racing
        // the loads.
        waitFor("devices and rooms") { DeviceManager.instance.getDevices().size == 2 && RoomManager.instance.getAllRooms().size == 1 }
    }

    @After
    fun tearDown() {
        // Controllers must run pause, stop and destroy in that lifecycle order.
        if (::main.isInitialized) main.pause().stop().destroy()
        MqttClientManager.stop()
        HomeCloud.stop()
        // Resets the flag so the next setUp's waitFor on isInitialized waits for a real login
        // instead of passing at once.
        InitManager.setInitialized(false)
    }

    /**
     * Stores a device record in the cloud's devices map, switched off (PowerSwitch "0"). status is
     * a mutable map so a test can edit it in place and see the cloud's later changes through the
     * same reference. position is a string; the drag test compares these strings.
     */
    private fun device(id: String, name: String, room: String, position: String, brightness: String) {
        cloud.devices[id] = mutableMapOf("elinkId" to id, "houseId" to houseId, "roomId" to room, "roomName" to "",
            "aliasName" to name, "modelName" to "m", "productKey" to "pk-$id", "manufacturer" to "", "h5Router" to "",
            "imgUrl" to "", "isOnline" to "1", "position" to position,
            "status" to mutableMapOf("PowerSwitch" to "0", "Brightness" to brightness),
            "mainAttr" to "PowerSwitch,Brightness", "conditionAttr" to "", "actionAttr" to "", "isShared" to false,
            "shareDetail" to mapOf("ownerUid" to "", "permission" to 0, "createTime" to "0", "status" to 0))
    }

    /**
     * setup() runs create, start and resume. Idling the main looper then runs the posted work that
     * adds HomeFragment. single() fails if there is no HomeFragment or more than one.
     */
    private fun openHome(): HomeFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return main.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    /**
     * RecyclerView creates child views only during layout, so every child read below comes after
     * an exact 720x1280 measure and layout.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 720, 1280)
    }

    /** The first device page (all devices, or the focused room's). */
    private fun devicePage(home: HomeFragment): DragRecyclerView {
        // Walks the fragment's view tree depth-first and collects every DragRecyclerView. first()
        // takes the earliest one in that order and throws if there is none.
        val found = ArrayList<DragRecyclerView>()
        fun walk(v: View) {
            if (v is DragRecyclerView) found.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(home.requireView())
        return found.first()
    }

    /** Tile name -> its status rows, as shown. */
    private fun tiles(list: RecyclerView): Map<String, List<String>> {
        // Reads only the children laid out now. Keying by name means two tiles with the same name
        // would collapse into one entry.
        layout(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.associate { tile ->
            val rows = tile.findViewById<LinearLayout>(R.id.ly_attributes)
            // Each status row is a TextView, for example "Brightness:80" when the device is on, or
            // "Brightness:" plus default_text when it is off.
            tile.findViewById<TextView>(R.id.tv_device_name).text.toString() to
                (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() }
        }
    }

    private fun tile(list: RecyclerView, name: String): View {
        // single() fails unless exactly one laid-out tile carries the name, so a duplicate name or
        // a tile off screen fails here.
        layout(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tv_device_name).text.toString() == name }
    }

    /**
     * Requires exactly one session at the cloud. Its key ends the topics /sub/status/ and
     * /sub/alarm/ that the cloud pushes on.
     */
    private fun session() = cloud.sessions.keys.single()

    /** Picks a house from the house popup of the Home tab's title. */
    private fun switchHouse(home: HomeFragment, name: String) {
        // Tapping the title opens a PopupWindow. Its list is taken from the application shadow's
        // latest popup and laid out so that its rows exist.
        home.requireView().findViewById<View>(R.id.tv_select_home).performClick()
        val houses = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.homeList)
        layout(houses)
        (0 until houses.childCount).map { houses.getChildAt(it) }.single { it.findViewById<TextView>(R.id.homeTitle).text.toString() == name }.performClick()
        // Runs the work the row's click posted, which starts the house switch.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun devicesByRoomWithTheirStatusAndAPushedStatusUpdatesTheTile() {
        val home = openHome()
        val list = devicePage(home)
        waitFor("both tiles") { list.adapter!!.itemCount == 2 }
        // switched off, the values show the placeholder
        val off = home.getString(R.string.default_text)
        // Both devices start switched off, so each tile shows its Brightness row with the
        // placeholder instead of 40 or 10.
        assertEquals(mapOf("Lamp" to listOf("Brightness:$off"), "Plug" to listOf("Brightness:$off")), tiles(list))

        // the room tabs: all devices, the house's room, the online devices
        val tabs = home.requireView().findViewById<RecyclerView>(R.id.roomRecyclerView)
        layout(tabs)
        val labels = (0 until tabs.childCount).map { tabs.getChildAt(it).findViewById<TextView>(R.id.labelTab).text.toString() }
        // Three tabs: the first and third have fixed labels, and the middle one carries the seeded
        // room's name.
        assertEquals(listOf("我的设备", "Living room", "共享"), labels)
        // Focusing the second tab selects the room. The page keeps only devices whose roomId
        // matches, so the roomless plug drops out.
        tabs.getChildAt(1).requestFocusFromTouch()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Lamp"), tiles(list).keys.toList())

        // the cloud pushes the lamp's new status over MQTT, as its operate handler does
        cloud.push("/sub/status/" + session(), mapOf("msgType" to "device_status",
            "msg" to mapOf("elinkId" to "lamp-1", "deviceStatus" to mapOf("PowerSwitch" to "1", "Brightness" to "80"), "houseId" to houseId, "roomId" to roomId)))
        // The push switches the lamp on at brightness 80, so its row changes from the placeholder
        // to the value.
        waitFor("the pushed status on the tile") { tiles(list)["Lamp"] == listOf("Brightness:80") }
        assertEquals(View.VISIBLE, tile(list, "Lamp").findViewById<View>(R.id.img_power).visibility)
    }

    @Test
    fun togglingATileSwitchesTheDeviceOnTheCloudAndTheStatusComesBack() {
        val home = openHome()
        val list = devicePage(home)
        waitFor("both tiles") { list.adapter!!.itemCount == 2 }
        // Only the power icon is tapped, not the tile; a tap on the tile itself opens the device
        // page.
        tile(list, "Plug").findViewById<View>(R.id.img_power).performClick()
        @Suppress("UNCHECKED_CAST")
        waitFor("the plug switched on at the cloud") { (cloud.devices.getValue("plug-1")["status"] as Map<String, String>)["PowerSwitch"] == "1" }
        // the cloud's status push comes back to the tile: switched on, the value shows
        waitFor("the plug's tile on") { tiles(list)["Plug"] == listOf("Brightness:10") }
        // mainStatus holds both attributes: PowerSwitch changed to "1", and Brightness is still
        // the seeded "10".
        assertEquals(mapOf("PowerSwitch" to "1", "Brightness" to "10"), DeviceManager.instance.getDevices().single { it.id == "plug-1" }.mainStatus)
    }

    @Test
    fun tappingATileOpensTheDevicePage() {
        val home = openHome()
        val list = devicePage(home)
        waitFor("both tiles") { list.adapter!!.itemCount == 2 }
        // nextStartedActivity takes the first intent the tile's click started, without launching
        // it.
        tile(list, "Lamp").performClick()
        val started = shadowOf(main.get()).nextStartedActivity
        assertEquals(DeviceDetailActivity::class.java.name, started.component!!.className)
        assertEquals("lamp-1", started.getStringExtra("devID"))
    }

    @Test
    fun longPressDragAndFinishSendsTheNewOrder() {
        val home = openHome()
        val list = devicePage(home)
        waitFor("both tiles") { list.adapter!!.itemCount == 2 }
        // let the start's loads (houses, devices, rooms, scenes) land before the gesture
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        // highest position first, as numbers
        layout(list)
        // The seeded positions are compared as numbers, so plug-1 (10) comes before lamp-1 (9).
        assertEquals(listOf("Plug", "Lamp"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_device_name).text.toString() })

        // long press on the first tile: edit mode, the delete marks and Finish show
        val first = list.getChildAt(0)
        // The gesture aims at the centre of the first tile, in the list's coordinates.
        val x = first.left + first.width / 2f
        val y = first.top + first.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Moves the paused looper's clock past the long-press timeout, so the pending long-press
        // callback fires as if the finger had stayed down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        val finish = home.requireView().findViewById<Button>(R.id.btn_finished)
        assertTrue(home.devAdapter.isEditMode)
        assertEquals(View.VISIBLE, finish.visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.img_delete).visibility)

        // the drag carries the plug onto the lamp's place
        for (dx in listOf(60f, 180f, 300f, 420f)) {
            // Laying out again before and after each move lets swapped items take their new
            // places, so the next move is measured against the current positions.
            layout(list)
            // Every event reuses the DOWN event's downTime t, so the list treats them as one
            // gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
            layout(list)
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + 420f, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the order by adapter position, not child index, since the drag may leave children
        // out of order.
        assertEquals(listOf("Lamp", "Plug"), (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_device_name).text.toString() })
        finish.performClick()
        // the cloud holds the dragged order: the lamp takes the plug's higher position
        waitFor("the order at the cloud") { cloud.devices.mapValues { it.value["position"] } == mapOf("lamp-1" to "10", "plug-1" to "9") }
        waitFor("edit mode ended") { !home.devAdapter.isEditMode }
        assertEquals(View.INVISIBLE, finish.visibility)
        assertEquals(mapOf("lamp-1" to "10", "plug-1" to "9"), DeviceManager.instance.getDevices().associate { it.id to it.position })
        assertFalse(home.devAdapter.isEditMode)

        // switching house and back loads the devices from the cloud again, in the dragged order
        switchHouse(home, "Office")
        // The empty Office house proves the manager was cleared, so the later list comes from a
        // reload and not from memory.
        waitFor("the other house's empty list") { DeviceManager.instance.getDevices().isEmpty() }
        switchHouse(home, "Home")
        // Both conditions are checked in one wait, so the count alone cannot satisfy it while the
        // tiles are still in the old order.
        waitFor("the reloaded tiles in the dragged order") { list.adapter!!.itemCount == 2 && tiles(list).keys.toList() == listOf("Lamp", "Plug") }
    }

    @Test
    fun deletingATileUnbindsTheDeviceNamedInTheDialogAfterTheListReloads() {
        // the house's own (lafu) devices, unbound at the home cloud
        cloud.devices.values.forEach { it["manufacturer"] = "lafu" }
        DeviceManager.instance.loadDevicesForHouse(houseId)
        // Reloads first, so the manager has the lafu records before the Home tab reads them.
        waitFor("the lafu devices") { DeviceManager.instance.getDevices().all { it.manufacturer == ProductManufacturer.LAFU } }
        val home = openHome()
        val list = devicePage(home)
        waitFor("both tiles") { list.adapter!!.itemCount == 2 }
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        // long press: edit mode, then the plug's delete mark
        layout(list)
        val first = list.getChildAt(0)
        val x = first.left + first.width / 2f
        val y = first.top + first.height / 2f
        val t = SystemClock.uptimeMillis()
        // A DOWN, a long-press wait and an UP at the same point: the list enters edit mode without
        // any drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // The plug's delete mark shows only in edit mode, and tapping it opens the confirm dialog.
        tile(list, "Plug").findViewById<View>(R.id.img_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is a DialogFragment with the tag "alert" on the activity's fragment manager;
        // dialog!! reads its shown Dialog.
        val dialog = (main.get().supportFragmentManager.findFragmentByTag("alert") as DialogFragment).dialog!!
        assertEquals("Plug", dialog.findViewById<TextView>(R.id.tv_sub_title).text.toString())

        // while the dialog is open a fan joins the house above the plug, and the list reloads
        device("fan-1", "Fan", "", "3", "5")
        // The fan is at position 3, below both others. The device_add push makes the app reload
        // the list while the dialog is still open.
        cloud.devices.getValue("fan-1")["manufacturer"] = "lafu"
        cloud.push("/sub/status/" + session(), mapOf("msgType" to "device_add", "msg" to mapOf("elinkId" to "fan-1")))
        waitFor("the fan's tile") { list.adapter!!.itemCount == 3 }
        // The dialog is confirmed only after the reload has changed the list to three items.
        dialog.findViewById<View>(R.id.btn_right).performClick()
        waitFor("the plug unbound at the cloud") { !cloud.devices.containsKey("plug-1") }
        // The exact set fails if the lamp or the fan had been unbound instead of, or as well as,
        // the plug.
        assertEquals(setOf("lamp-1", "fan-1"), cloud.devices.keys)
    }

    @Test
    fun confirmingAPushedAlarmStopsItAtTheCloud() {
        // The same map object the cloud holds, so the app's later change to AlarmStatus shows up
        // here.
        @Suppress("UNCHECKED_CAST") val status = cloud.devices.getValue("lamp-1")["status"] as MutableMap<String, String>
        status["AlarmStatus"] = "1"
        val home = openHome()
        waitFor("both tiles") { devicePage(home).adapter!!.itemCount == 2 }
        // The alarm push goes on the session's alarm topic and names lamp-1.
        cloud.push("/sub/alarm/" + session(), mapOf("createTime" to "0", "elinkId" to "lamp-1", "message" to "门磁报警"))
        // The dialog appears as a fragment tagged deviceAlert once the push has reached the app.
        waitFor("the alarm dialog") { main.get().supportFragmentManager.findFragmentByTag("deviceAlert") != null }
        val dialog = main.get().supportFragmentManager.findFragmentByTag("deviceAlert") as DialogFragment
        val confirm = dialog.dialog!!.findViewById<Button>(R.id.btn_single)
        assertEquals("我知道了", confirm.text.toString())
        confirm.performClick()
        // The confirm button's click sets AlarmStatus back to "0" at the cloud.
        waitFor("the alarm stopped at the cloud") { status["AlarmStatus"] == "0" }
    }
}
