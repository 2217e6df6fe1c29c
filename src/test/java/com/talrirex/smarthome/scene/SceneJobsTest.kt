package com.talrirex.smarthome.scene

import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.manager.SceneManager
import com.talrirex.smarthome.scene.editscene.EditSceneFragment
import com.talrirex.smarthome.widget.IconEditText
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
 * The scene screens (jobs 12, 22, 23, 25) as the Home tab opens them (SceneActivity with "type"
 * and "sceneId" extras), logged in through the app's session against the home-cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SceneJobsTest {
    private lateinit var cloud: HomeCloudServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val houseId = "h-home"

    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        cloud.houses[houseId] = mutableMapOf("houseId" to houseId, "name" to "Home")
        device("lamp-1", "Lamp")
        device("fan-1", "Fan")
        // The user is signed in (account token stored) and has chosen the house: the session
        // logs in to the cloud and loads the house's devices and scenes.
        AccountManager.instance.token = "account-token"
        HouseManager.instance.setCurrentHouseId(houseId)
    }

    @After
    fun tearDown() {
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
        InitManager.setInitialized(false)
        SceneManager.instance.clearTmpScene()
    }

    private fun device(id: String, name: String) {
        cloud.devices[id] = mutableMapOf("elinkId" to id, "houseId" to houseId, "roomId" to "", "roomName" to "",
            "aliasName" to name, "modelName" to "m", "productKey" to "pk", "manufacturer" to "", "h5Router" to "",
            "imgUrl" to "", "isOnline" to "1", "position" to "0", "status" to mutableMapOf("power" to "0"),
            "mainAttr" to "power", "conditionAttr" to "power", "actionAttr" to "power", "isShared" to false,
            "profile" to mapOf("power" to mapOf("range" to mapOf("0" to "off", "1" to "on"), "accessMode" to "rw", "tag" to "Power", "type" to "bool")))
    }

    private fun scene(id: String, name: String, trigger: String, vararg onDevices: String) {
        cloud.scenes[id] = mutableMapOf("houseId" to houseId, "sceneName" to name, "sceneId" to id, "position" to "${cloud.scenes.size + 1}",
            "enable" to "true", "sceneIcon" to "1", "triggerType" to trigger, "type" to 0,
            "conditions" to if (trigger == "auto") mapOf("conditionLogic" to "or", "deviceCondition" to mapOf("deviceLogic" to "and",
                "deviceStatus" to listOf(mapOf("elinkId" to onDevices[0], "propName" to "power", "propValue" to "v==1")))) else mapOf("conditionLogic" to "or"),
            "actions" to mapOf("deviceControl" to onDevices.map { mapOf("elinkId" to it, "propName" to "power", "propValue" to "1") }),
            "timeLimit" to mapOf("repeat" to listOf<String>(), "wholeDay" to "true"))
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out: $what", done())
    }

    private fun logIn() {
        InitManager.getInstance().syncOrLogin()
        waitFor("cloud login") { InitManager.isInitialized() }
        waitFor("devices") { DeviceManager.instance.findFullDevice("fan-1") != null }
        waitFor("scenes") { SceneManager.instance.sceneList.size == cloud.scenes.size }
    }

    /** Opens SceneActivity as HomeFragment's scene strip does ("全部" → the manager). */
    private fun openManager(): SceneActivity {
        val intent = Intent(app, SceneActivity::class.java).putExtra("type", SceneActivity.getTypeManager())
        val activity = Robolectric.buildActivity(SceneActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun top(activity: SceneActivity): Fragment =
        activity.supportFragmentManager.fragments.last { it.isVisible && it !is DialogFragment }

    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1080, v.measuredHeight)
    }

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
        assertTrue(shown.indexOf("Morning") < shown.indexOf("自动场景"))

        row(activity, "Morning").findViewById<View>(R.id.btn_execute).performClick()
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
        bar.getRightMenu()!!.performClick()
        waitFor("scene renamed on the cloud") { cloud.scenes["sc-morning"]?.get("sceneName") == "Wake up" }
        assertEquals(2, ((cloud.scenes["sc-morning"]!!["actions"] as Map<*, *>)["deviceControl"] as List<*>).size)

        // Open it again from the list and delete it through the confirmation dialog.
        waitFor("back on the list") { top(activity) !is EditSceneFragment }
        row(activity, "Morning").performClick()
        idle()
        (top(activity) as EditSceneFragment).requireView().findViewById<View>(R.id.btn_delete).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("alert") as DialogFragment
        dialog.dialog!!.findViewById<View>(R.id.btn_right).performClick()
        waitFor("scene deleted on the cloud") { cloud.scenes.isEmpty() }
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
        edit.requireView().findViewById<CustomizedActionBar>(R.id.ab_edit_scene).getRightMenu()!!.performClick()
        idle()
        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast())
        assertTrue(cloud.scenes.isEmpty())
        assertFalse(activity.isFinishing)
    }
}
