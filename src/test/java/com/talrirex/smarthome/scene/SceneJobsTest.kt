/*
 * Drives the scene screens end to end under Robolectric. Each test seeds houses, devices and
 * scenes straight into the HomeCloudServer maps, signs the session in through InitManager, opens
 * SceneActivity with an Intent and taps views as a user would. Assertions read both the screen, by
 * walking visible TextViews, and the server's maps, so a test passes only when the app's request
 * reached the cloud and the UI reflected it. Work already queued on the main thread is flushed
 * with idle(), while results that depend on the cloud are polled with waitFor. setUp must run
 * before any scene() call, and logIn must follow all seeding.
 */
package com.talrirex.smarthome.scene

import com.raltevio.stubs.waitFor
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.baseui.widget.CustomizedActionBarNew
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.scene.editscene.EditSceneFragment
import com.talrirex.smarthome.widget.IconEditText
import com.talrirex.smarthome.widget.wheel.WheelItem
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
import org.robolectric.shadows.ShadowToast

/**
 * The scene screens (jobs 12, 22 to 25) as the Home tab opens them (SceneActivity with "type"
 * and "sceneId" extras), logged in through the app's session against the home-cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SceneJobsTest {
    /**
     * A new server for each test, started in setUp. Tests write its houses, devices and scenes
     * maps to seed data and read the same maps to check what the app sent.
     */
    private lateinit var cloud: HomeCloudServer
    /**
     * A getter, so each use reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both the key of the seeded house and the houseId of every device and scene the helpers add.
     * setUp also selects it as the current house, so everything seeded belongs to the house the
     * app shows.
     */
    private val houseId = "h-home"

    @Before
    fun setUp() {
        // The server is started before its maps are written, because the maps belong to the
        // returned instance.
        cloud = HomeCloud.start()
        cloud.houses[houseId] = mutableMapOf("houseId" to houseId, "name" to "Home")
        // Two devices, so a scene can hold more than one action. logIn waits for "fan-1", the
        // second one added.
        device("lamp-1", "Lamp")
        device("fan-1", "Fan")
        // The user is signed in (account token stored) and has chosen the house: the session
        // logs in to the cloud and loads the house's devices and scenes.
        AccountManager.instance.token = "account-token"
        // Must match the seeded house id. Otherwise the session loads another house, and logIn's
        // wait for fan-1 never succeeds.
        HouseManager.instance.setCurrentHouseId(houseId)
    }

    @After
    fun tearDown() {
        // Resets every singleton a test touched so the next test starts signed out with an empty
        // editor.
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
        // Without this reset, the next test's logIn would find isInitialized() already true, so
        // its "cloud login" wait would pass before any login happened.
        InitManager.setInitialized(false)
        // Drops a scene left half-built in the editor, such as the unnamed one the validation test
        // abandons.
        SceneManager.instance.clearTmpScene()
    }

    /**
     * Every device gets one read-write bool property "power", with range 0→"off" and 1→"on",
     * starting at "0". mainAttr, conditionAttr and actionAttr all name it, so "power" is what the
     * condition and action screens offer, and "on" is the label addOnAction looks for. status is a
     * mutable map so its "power" value can change to "1" when a scene runs.
     */
    private fun device(id: String, name: String) {
        cloud.devices[id] = mutableMapOf("elinkId" to id, "houseId" to houseId, "roomId" to "", "roomName" to "",
            "aliasName" to name, "modelName" to "m", "productKey" to "pk", "manufacturer" to "", "h5Router" to "",
            "imgUrl" to "", "isOnline" to "1", "position" to "0", "status" to mutableMapOf("power" to "0"),
            "mainAttr" to "power", "conditionAttr" to "power", "actionAttr" to "power", "isShared" to false,
            "profile" to mapOf("power" to mapOf("range" to mapOf("0" to "off", "1" to "on"), "accessMode" to "rw", "tag" to "Power", "type" to "bool")))
    }

    /**
     * position is computed before the put: the first seeded scene gets "1" and the second gets
     * "2", which reordersManualScenes relies on. An "auto" scene gets one device condition, power
     * "v==1" on onDevices[0], so it needs at least one device. A manual scene gets only a
     * conditionLogic. Every listed device gets an action setting power to "1". All scenes start
     * enabled, whole-day and with no repeat days.
     */
    private fun scene(id: String, name: String, trigger: String, vararg onDevices: String) {
        cloud.scenes[id] = mutableMapOf("houseId" to houseId, "sceneName" to name, "sceneId" to id, "position" to "${cloud.scenes.size + 1}",
            "enable" to "true", "sceneIcon" to "1", "triggerType" to trigger, "type" to 0,
            "conditions" to if (trigger == "auto") mapOf("conditionLogic" to "or", "deviceCondition" to mapOf("deviceLogic" to "and",
                "deviceStatus" to listOf(mapOf("elinkId" to onDevices[0], "propName" to "power", "propValue" to "v==1")))) else mapOf("conditionLogic" to "or"),
            "actions" to mapOf("deviceControl" to onDevices.map { mapOf("elinkId" to it, "propName" to "power", "propValue" to "1") }),
            "timeLimit" to mapOf("repeat" to listOf<String>(), "wholeDay" to "true"))
    }

    /**
     * Call after all seeding. It starts the login, then waits in turn for the initialized flag,
     * for the last seeded device and for the app's scene count to equal the cloud's. With nothing
     * seeded, that last wait means an empty list.
     */
    private fun logIn() {
        InitManager.getInstance().syncOrLogin()
        waitFor("cloud login") { InitManager.isInitialized() }
        waitFor("devices") { DeviceManager.instance.findFullDevice("fan-1") != null }
        waitFor("scenes") { SceneManager.instance.sceneList.size == cloud.scenes.size }
    }

    /** Opens SceneActivity as HomeFragment's scene strip does ("全部" → the manager). */
    private fun openManager(): SceneActivity {
        // The "type" extra set to getTypeManager() selects the manager screen rather than the
        // editor. The edit test uses getTypeEdit() together with a "sceneId".
        val intent = Intent(app, SceneActivity::class.java).putExtra("type", SceneActivity.getTypeManager())
        // setup() drives the activity through create, start and resume. The following idle() runs
        // the fragment work it posted, so the views can be found.
        val activity = Robolectric.buildActivity(SceneActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Runs only the tasks already queued on the main looper. It does not wait for cloud replies,
     * so cloud results are checked with waitFor.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The manager's add menu, new automatic scene: returns the new scene's preview. */
    private fun openNewAutomaticScene(activity: SceneActivity): View {
        // The "+" button is taken to be the last child of the action bar's container. The add menu
        // is then found as the application's latest popup window.
        val bar = activity.findViewById<CustomizedActionBar>(R.id.ab_manager_scene_normal)
        val container = bar.findViewById<ViewGroup>(R.id.bar_container)
        container.getChildAt(container.childCount - 1).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_add_auto_scene).performClick()
        idle()
        // Returns the view of whatever fragment the menu choice brought to the top.
        return top(activity).requireView()
    }

    /**
     * The last fragment that is visible and not a dialog. This relies on the newest screen being
     * last in the manager's list. It throws if no such fragment exists, and the cast fails if it
     * is not a BaseFragment.
     */
    private fun top(activity: SceneActivity): BaseFragment =
        activity.supportFragmentManager.fragments.last { it.isVisible && it !is DialogFragment } as BaseFragment

    /**
     * A RecyclerView creates row views only after measure and layout. Width is exactly 1080 px and
     * height is at most 4000 px, so only rows that fit in that height exist as children.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
    }

    /**
     * Collects texts depth-first in view-tree order, which the "indexOf" ordering checks rely on.
     * It skips any subtree that is not VISIBLE, as well as blank texts, so hidden labels never
     * match.
     */
    private fun texts(v: View): List<String> {
        val out = ArrayList<String>()
        fun walk(x: View) {
            if (x.visibility != View.VISIBLE) return
            if (x is TextView && x.text.isNotBlank()) out.add(x.text.toString())
            if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(v)
        return out
    }

    /** The scene list's row that shows the scene's name. */
    private fun row(activity: SceneActivity, name: String): View {
        // Matches tv_scene_name exactly. On failure, the AssertionError lists every visible text
        // in the list to show what was there instead.
        val list = activity.findViewById<RecyclerView>(R.id.scene_recyclerview)
        layout(list)
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (child.findViewById<TextView>(R.id.tv_scene_name)?.text?.toString() == name) return child
        }
        throw AssertionError("no row $name in ${texts(list)}")
    }

    @Test
    fun sceneListShowsManualAndAutoScenesAndRunsOne() {
        scene("sc-morning", "Morning", "manual", "lamp-1", "fan-1")
        scene("sc-night", "Night", "auto", "lamp-1")
        logIn()
        val activity = openManager()
        val list = activity.findViewById<RecyclerView>(R.id.scene_recyclerview)
        layout(list)
        val shown = texts(list)
        assertTrue(shown.toString(), shown.containsAll(listOf("手动场景", "Morning", "自动场景", "Night")))
        // Morning appearing before the automatic header means the manual section is listed first.
        assertTrue(shown.indexOf("Morning") < shown.indexOf("自动场景"))

        row(activity, "Morning").findViewById<View>(R.id.btn_execute).performClick()
        // The "all" check covers exactly lamp-1 and fan-1, which are both seeded devices and both
        // of Morning's actions. It passes only once the cloud has switched both on.
        waitFor("scene run on the cloud") { cloud.devices.values.all { (it["status"] as Map<*, *>)["power"] == "1" } }
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "执行成功" }
    }

    @Test
    fun editRenamesTheSceneThenDeletesIt() {
        scene("sc-morning", "Morning", "manual", "lamp-1", "fan-1")
        logIn()
        val activity = openManager()
        row(activity, "Morning").performClick()
        idle()
        val edit = top(activity) as EditSceneFragment
        val view = edit.requireView()
        assertEquals("Morning", view.findViewById<IconEditText>(R.id.editText).text)
        // Both actions are listed by their device names.
        assertTrue(texts(view).containsAll(listOf("Lamp", "Fan")))

        view.findViewById<IconEditText>(R.id.editText).setText("Wake up")
        val bar = view.findViewById<CustomizedActionBar>(R.id.ab_edit_scene)
        // The bar's right menu saves the edited scene.
        bar.getRightMenu()!!.performClick()
        waitFor("scene renamed on the cloud") { cloud.scenes["sc-morning"]?.get("sceneName") == "Wake up" }
        // Renaming keeps the scene's two device actions on the cloud.
        assertEquals(2, ((cloud.scenes["sc-morning"]!!["actions"] as Map<*, *>)["deviceControl"] as List<*>).size)

        // Open it again from the list and delete it through the confirmation dialog.
        waitFor("back on the list") { top(activity) !is EditSceneFragment }
        row(activity, "Morning").performClick()
        idle()
        (top(activity) as EditSceneFragment).requireView().findViewById<View>(R.id.btn_delete).performClick()
        idle()
        // The confirmation is a DialogFragment tagged "alert". btn_right confirms the delete.
        val dialog = activity.supportFragmentManager.findFragmentByTag("alert") as DialogFragment
        dialog.dialog!!.findViewById<View>(R.id.btn_right).performClick()
        waitFor("scene deleted on the cloud") { cloud.scenes.isEmpty() }
        // Both checks are needed: one proves the cloud deleted the scene, the other that the app
        // dropped it from its own list.
        waitFor("scene left the app's list") { SceneManager.instance.sceneList.isEmpty() }
    }

    @Test
    fun aNewManualSceneWithoutANameIsTurnedBack() {
        logIn()
        val activity = openManager()
        // "+" then "add manual scene" in the popup, as the user taps them.
        val bar = activity.findViewById<CustomizedActionBar>(R.id.ab_manager_scene_normal)
        val container = bar.findViewById<ViewGroup>(R.id.bar_container)
        val add = container.getChildAt(container.childCount - 1)
        add.performClick()
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.tv_add_manual_scene).performClick()
        idle()
        val edit = top(activity) as EditSceneFragment
        // Saves right away without typing a name.
        edit.requireView().findViewById<CustomizedActionBar>(R.id.ab_edit_scene).getRightMenu()!!.performClick()
        idle()
        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast())
        assertTrue(cloud.scenes.isEmpty())
        assertFalse(activity.isFinishing)
    }
    /** The device's row on AddActionFragment, chosen, set to "on" on DeviceStateSelectFragment and saved. */
    private fun addOnAction(activity: SceneActivity, deviceName: String) {
        val choose = top(activity).requireView().findViewById<ViewGroup>(R.id.ll_chose_devices)
            ?: throw AssertionError(activity.supportFragmentManager.fragments.map { "${it.javaClass.simpleName}:${it.isVisible}:${it.isHidden}" }.toString())
        val item = (0 until choose.childCount).map { choose.getChildAt(it) }.first { texts(it).contains(deviceName) }
        item.performClick()
        idle()
        val state = top(activity).requireView()
        val list = state.findViewById<RecyclerView>(R.id.recycler_device_state)
        layout(list)
        // Only the first state row is used, since each seeded device has just the one "power"
        // property.
        val group = list.getChildAt(0).findViewById<ViewGroup>(R.id.swich_group)
        listOf(R.id.tv_left, R.id.tv_right).map { group.findViewById<TextView>(it) }.first { it.text == "on" }.performClick()
        idle()
        state.findViewById<CustomizedActionBarNew>(R.id.ab_device_state_select).getRightMenu()!!.performClick()
        idle()
    }

    @Test
    fun createsAManualSceneWithTwoDeviceActions() {
        logIn()
        val activity = openManager()
        val bar = activity.findViewById<CustomizedActionBar>(R.id.ab_manager_scene_normal)
        val container = bar.findViewById<ViewGroup>(R.id.bar_container)
        container.getChildAt(container.childCount - 1).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_add_manual_scene).performClick()
        idle()
        val edit = top(activity) as EditSceneFragment
        // The icon, from the icon grid.
        edit.requireView().findViewById<View>(R.id.img_scene_icon).performClick()
        idle()
        val icons = top(activity).requireView().findViewById<RecyclerView>(R.id.recycler_icon)
        layout(icons)
        // The first icon in the grid is chosen and the screen returns to the editor.
        icons.getChildAt(0).findViewById<View>(R.id.img_icon).performClick()
        idle()
        edit.requireView().findViewById<IconEditText>(R.id.editText).setText("Evening")
        // Two actions: the lamp on and the fan on.
        for (device in listOf("Lamp", "Fan")) {
            // The editor's view is looked up again on each pass, after the previous action screens
            // have closed.
            edit.requireView().findViewById<View>(R.id.fy_add_action).performClick()
            idle()
            addOnAction(activity, device)
            // Saving the state goes back past the device list to the scene.
            assertTrue(top(activity) is EditSceneFragment)
        }
        // ll_event is where the editor lists the scene's actions.
        assertTrue(texts(edit.requireView().findViewById(R.id.ll_event)).containsAll(listOf("Lamp", "Fan")))
        edit.requireView().findViewById<CustomizedActionBar>(R.id.ab_edit_scene).getRightMenu()!!.performClick()
        waitFor("scene added on the cloud") { cloud.scenes.size == 1 }
        val saved = cloud.scenes.values.single()
        assertEquals("Evening", saved["sceneName"])
        assertEquals("manual", saved["triggerType"])
        val controls = (saved["actions"] as Map<*, *>)["deviceControl"] as List<*>
        // Compared as sets, so the order in which the two actions are sent does not matter.
        assertEquals(setOf("lamp-1" to "1", "fan-1" to "1"), controls.map { (it as Map<*, *>)["elinkId"] to it["propValue"] }.toSet())
        waitFor("back on the list") { top(activity) !is EditSceneFragment }
        // row() throws if the new scene is missing from the list after saving.
        row(activity, "Evening")
    }

    @Test
    fun reordersManualScenes() {
        scene("sc-a", "Alpha", "manual", "lamp-1")
        scene("sc-b", "Beta", "manual", "fan-1")
        logIn()
        val activity = openManager()
        // Highest position first: Beta (2) above Alpha (1).
        layout(activity.findViewById(R.id.scene_recyclerview))
        val before = texts(activity.findViewById(R.id.scene_recyclerview))
        assertTrue(before.indexOf("Beta") < before.indexOf("Alpha"))
        activity.findViewById<View>(R.id.tv_sort).performClick()
        idle()
        val sort = top(activity).requireView()
        val list = sort.findViewById<RecyclerView>(R.id.manualSceneRecycler)
        layout(list)
        // Drag the first row below the second, as the drag helper reports the move.
        (list.adapter as com.talrirex.smarthome.widget.drag.DragAdapter).onItemMove(0, 1)
        sort.findViewById<CustomizedActionBar>(R.id.ab_scene_sort).getRightMenu()!!.performClick()
        // The positions are swapped: the row now on top gets the higher number.
        waitFor("order synced to the cloud") { cloud.scenes["sc-a"]!!["position"] == "2" && cloud.scenes["sc-b"]!!["position"] == "1" }
        waitFor("sort screen closed") { activity.supportFragmentManager.fragments.none { it.isVisible && it is com.talrirex.smarthome.scene.scenesort.SceneSortFragment } }
        layout(activity.findViewById(R.id.scene_recyclerview))
        val after = texts(activity.findViewById(R.id.scene_recyclerview))
        assertTrue(after.toString(), after.indexOf("Alpha") < after.indexOf("Beta"))
    }

    /** Picks a time on BottomTimeWheelDialog (tag "hour") and closes it. */
    private fun pickTime(activity: SceneActivity, hour: Int, minute: Int) {
        val dialog = activity.supportFragmentManager.findFragmentByTag("hour") as DialogFragment
        val window = dialog.dialog!!
        window.findViewById<WheelItem>(R.id.wheel_hour).setCurrentItem(hour, false)
        window.findViewById<WheelItem>(R.id.wheel_minute).setCurrentItem(minute, false)
        window.cancel()
        idle()
    }

    @Test
    fun createsAnAutomaticSceneWithAConditionAnActionAndAnEffectiveTime() {
        logIn()
        val activity = openManager()
        val preview = openNewAutomaticScene(activity)
        preview.findViewById<IconEditText>(R.id.editText1).setText("Evening light")
        // When the lamp is on ...
        preview.findViewById<View>(R.id.tv_add_condition_tips).performClick()
        idle()
        // This opens the condition screen, yet the same device-and-state screens follow as for an
        // action.
        addOnAction(activity, "Lamp")
        // ... turn the fan on ...
        preview.findViewById<View>(R.id.tv_add_action_tips).performClick()
        idle()
        addOnAction(activity, "Fan")
        // ... from 08:30 to 18:00.
        preview.findViewById<View>(R.id.rl_select_time).performClick()
        idle()
        val time = top(activity).requireView()
        time.findViewById<View>(R.id.rl_start_time).performClick()
        idle()
        pickTime(activity, 8, 30)
        time.findViewById<View>(R.id.rl_end_time).performClick()
        idle()
        pickTime(activity, 18, 0)
        assertEquals("08:30", time.findViewById<TextView>(R.id.tv_select_start).text.toString())
        // The left arrow goes back to the preview, which must then show the range as
        // "08:30--18:00".
        time.findViewById<CustomizedActionBar>(R.id.ab_select_time).getLeftArrow()!!.performClick()
        idle()
        assertEquals("08:30--18:00", preview.findViewById<TextView>(R.id.tv_repeat_time).text.toString())
        preview.findViewById<CustomizedActionBarNew>(R.id.ab_scene_preview).getRightMenu()!!.performClick()
        waitFor("scene added on the cloud") { cloud.scenes.size == 1 }
        val saved = cloud.scenes.values.single()
        assertEquals("Evening light", saved["sceneName"])
        assertEquals("auto", saved["triggerType"])
        val condition = ((saved["conditions"] as Map<*, *>)["deviceCondition"] as Map<*, *>)["deviceStatus"] as List<*>
        assertEquals(listOf("lamp-1" to "v==1"), condition.map { (it as Map<*, *>)["elinkId"] to it["propValue"] })
        val action = (saved["actions"] as Map<*, *>)["deviceControl"] as List<*>
        assertEquals(listOf("fan-1" to "1"), action.map { (it as Map<*, *>)["elinkId"] to it["propValue"] })
        val limit = saved["timeLimit"] as Map<*, *>
        assertEquals("false", limit["wholeDay"])
        assertEquals(mapOf("startTime" to "08:30", "endTime" to "18:00"), limit["timeSection"])
        // No weekday was chosen, so all seven days are sent.
        assertEquals(7, (limit["repeat"] as List<*>).size)
    }

    @Test
    fun anAutomaticSceneKeepsItsRepeatDaysWhenItsConditionAndActionAreAddedAfterwards() {
        logIn()
        val activity = openManager()
        val preview = openNewAutomaticScene(activity)
        preview.findViewById<IconEditText>(R.id.editText1).setText("Weekday light")
        // Repeat on Monday and Wednesday only ...
        preview.findViewById<View>(R.id.rl_select_time).performClick()
        idle()
        val time = top(activity).requireView()
        time.findViewById<View>(R.id.rl_select_weekday).performClick()
        idle()
        val weekdays = top(activity).requireView()
        val list = weekdays.findViewById<RecyclerView>(R.id.recycler_weekday_select)
        // Each day's row is as tall as the list: scroll to each in turn.
        for (day in listOf("每周一", "每周三")) {
            (0 until list.adapter!!.itemCount).asSequence()
                .map { list.scrollToPosition(it); layout(list); list.findViewHolderForAdapterPosition(it)!!.itemView }
                .first { texts(it).contains(day) }.performClick()
        }
        weekdays.findViewById<CustomizedActionBar>(R.id.ab_select_weekday).getLeftArrow()!!.performClick()
        idle()
        time.findViewById<CustomizedActionBar>(R.id.ab_select_time).getLeftArrow()!!.performClick()
        idle()
        // The preview joins the chosen days with a space.
        assertEquals("每周一 每周三", preview.findViewById<TextView>(R.id.tv_repeat_week).text.toString())
        // ... then: when the lamp is on, turn the fan on.
        preview.findViewById<View>(R.id.tv_add_condition_tips).performClick()
        idle()
        addOnAction(activity, "Lamp")
        preview.findViewById<View>(R.id.tv_add_action_tips).performClick()
        idle()
        addOnAction(activity, "Fan")
        preview.findViewById<CustomizedActionBarNew>(R.id.ab_scene_preview).getRightMenu()!!.performClick()
        waitFor("scene added on the cloud") { cloud.scenes.size == 1 }
        val limit = cloud.scenes.values.single()["timeLimit"] as Map<*, *>
        // The chosen days are sent as English day names, in week order.
        assertEquals(listOf("Monday", "Wednesday"), limit["repeat"])
    }

    @Test
    fun homeOpensTheEditorForASceneWhoseDevicesAreGone() {
        // "gone-1" is not seeded, while logIn still succeeds because it waits only for fan-1.
        scene("sc-old", "Old", "manual", "gone-1")
        logIn()
        // HomeFragment's scene strip: a scene with no known device opens the editor by id.
        val intent = Intent(app, SceneActivity::class.java).putExtra("type", SceneActivity.getTypeEdit()).putExtra("sceneId", "sc-old")
        val activity = Robolectric.buildActivity(SceneActivity::class.java, intent).setup().get()
        idle()
        val edit = top(activity) as EditSceneFragment
        assertEquals("Old", edit.requireView().findViewById<IconEditText>(R.id.editText).text)
        assertEquals(0, edit.requireView().findViewById<ViewGroup>(R.id.ll_event).childCount)
        assertEquals("保存", (edit.requireView().findViewById<CustomizedActionBar>(R.id.ab_edit_scene).getRightMenu() as TextView).text.toString())
    }

    @Test
    fun switchesAnAutomaticSceneOff() {
        scene("sc-night", "Night", "auto", "lamp-1")
        logIn()
        val activity = openManager()
        row(activity, "Night").findViewById<View>(R.id.switch_bt).performClick()
        waitFor("scene disabled on the cloud") { cloud.scenes["sc-night"]!!["enable"] == "false" }
        waitFor("toast") { ShadowToast.getTextOfLatestToast() == "场景：Night 关闭成功" }
    }
}
