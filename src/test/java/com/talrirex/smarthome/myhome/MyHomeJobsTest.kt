/*
 * Robolectric tests that drive MyHomeActivity through its own views and dialogs against a
 * HomeCloudServer started for each test, then check that server's maps (houses, rooms, devices,
 * sessions, shares, jdTokens, feedbacks) for the outcome. A test seeds the server, logs in through
 * login(), which stores the account token and runs InitManager until it reports initialized, and
 * then opens the activity with an Intent extra "type" that picks the first page. The helpers page,
 * dialogView and row poll with waitFor until a visible fragment, a showing DialogFragment or a
 * laid-out list row exists, so every tap must come after the helper that waits for its target.
 * setUp resets InitManager, the user session and DeviceManager's devices, and tearDown stops the
 * MQTT client and the server, so nothing carries over between tests.
 */
package com.talrirex.smarthome.myhome

import com.raltevio.stubs.waitFor
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.http.ApiUrls
import com.jd.smartcloudmobilesdk.init.AppManager
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.talrirex.jdsdk.SdkInitializer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.application.BaseApplication
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.common.managers.SharedPreferenceManager
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.manager.RoomManager
import com.talrirex.smarthome.manager.UserSessionImpl
import com.talrirex.smarthome.mine.fragment.feedback.FeedbackFragment
import com.talrirex.smarthome.myhome.fragment.AddRoomForHomeFragment
import com.talrirex.smarthome.myhome.fragment.BindAccountDetailFragment
import com.talrirex.smarthome.myhome.fragment.EditHomeFragment
import com.talrirex.smarthome.myhome.fragment.ManageRoomFragment
import com.talrirex.smarthome.myhome.fragment.MyHomeFragment
import com.talrirex.smarthome.myhome.fragment.MyRoomFragment
import com.talrirex.smarthome.myhome.friend.MyFriendsFragment
import jdcloud.JdCloudServer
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
 * MyHomeActivity's jobs, opened with the Intent MineFragment (type 0, 1, 2, 5) and the add-device
 * screens (type 4) build, against the home-cloud stand-in (and the JD cloud stand-in for the JD
 * account), driven through the screens' own views and dialogs.
 */
@RunWith(RobolectricTestRunner::class)
class MyHomeJobsTest {
    /**
     * Started fresh by HomeCloud.start() in setUp; tests seed its maps before logging in and read
     * them back as the result.
     */
    private lateinit var cloud: HomeCloudServer
    /**
     * Set only by login(), from AccountManager's deviceId, and used as the key into
     * cloud.sessions, so any test that reads it has to call login first.
     */
    private lateinit var session: String

    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        // Marks the app uninitialized so that login()'s wait only passes once this test's own
        // syncOrLogin has finished.
        InitManager.setInitialized(false)
        UserSessionImpl().clearUserData()
        DeviceManager.instance.clearDevices()
    }

    @After
    fun tearDown() {
        // MqttClientManager is called on the class rather than an instance, so its state outlives
        // the test unless it is stopped here, before the server goes away.
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
    }

    /**
     * Runs the tasks already due on the paused main looper without moving its clock, so work
     * posted with a delay stays pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The account's cloud login as the program does it: the stored account token, then InitManager. */
    private fun login(currentHouseId: String = "") {
        SharedPreferenceManager.instance.token = "account-token"
        // The default empty id selects no house; openRoomsWithBedroomLamp passes h1 so the house
        // holding the seeded lamp is the current one.
        SharedPreferenceManager.instance.currentHouseId = currentHouseId
        // The login completes in the background, which is why the next line polls isInitialized
        // instead of asserting straight away.
        InitManager.getInstance().syncOrLogin()
        waitFor("cloud login") { InitManager.isInitialized() }
        session = AccountManager.instance.deviceId
        // Fails at once if the id AccountManager holds is not one of this server's sessions.
        assertTrue(cloud.sessions.containsKey(session))
    }

    /** House h1 with a lamp in its bedroom rA, signed in; opens the house's room list. */
    private fun openRoomsWithBedroomLamp(): MyHomeActivity {
        // Seeded before login so that the device list loaded at login already holds d1 in room rA
        // of house h1; callers seed house h1 and room rA themselves before calling this.
        cloud.devices["d1"] = mutableMapOf("elinkId" to "d1", "houseId" to "h1", "roomId" to "rA", "roomName" to "Bedroom",
            "aliasName" to "Lamp", "modelName" to "lamp", "productKey" to "lamp", "manufacturer" to "", "h5Router" to "", "imgUrl" to "",
            "isOnline" to "1", "position" to "0", "status" to mutableMapOf<String, String>(), "mainAttr" to "power",
            "conditionAttr" to "", "actionAttr" to "", "isShared" to false,
            "shareDetail" to mutableMapOf("ownerUid" to "", "permission" to 0, "createTime" to "0", "status" to 0))
        login("h1")
        // Both waits matter because the rows tapped next are built from the device and house
        // lists, which arrive separately.
        waitFor("devices loaded") { DeviceManager.instance.getDevices().any { it.id == "d1" } }
        waitFor("houses loaded") { HouseManager.instance.getHouses().isNotEmpty() }

        // Type 0 opens MyHomeFragment; the Home row opens EditHomeFragment, and its room-manager
        // entry opens MyRoomFragment, which callers then fetch with page.
        val a = open(0)
        row(page<MyHomeFragment>(a).requireView().findViewById(R.id.recycler_my_home), "Home").performClick()
        page<EditHomeFragment>(a).requireView().findViewById<View>(R.id.rl_manager_room).performClick()
        return a
    }

    private fun open(type: Int): MyHomeActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, MyHomeActivity::class.java).putExtra("type", type)
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted, so the first page can attach.
        return Robolectric.buildActivity(MyHomeActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * reified lets the is-check use T at runtime; last picks the most recently added visible
     * instance when an earlier one of the same class is still visible.
     */
    private inline fun <reified T : Fragment> page(a: MyHomeActivity): T {
        waitFor("page ${T::class.java.simpleName}") {
            a.supportFragmentManager.fragments.any { it is T && it.isVisible }
        }
        return a.supportFragmentManager.fragments.last { it is T && it.isVisible } as T
    }

    private fun dialogView(a: MyHomeActivity, tag: String): View {
        // Waits until the fragment under this tag is a dialog that is actually showing, not merely
        // added.
        waitFor("dialog $tag") {
            (a.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true
        }
        val d = a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        // A DialogFragment that builds its own view returns it from view; otherwise the widgets
        // are searched under the dialog window's decor view.
        return d.view ?: d.dialog!!.window!!.decorView
    }

    /** Types a text into the input dialog and taps its right button. */
    private fun input(a: MyHomeActivity, text: String) {
        val v = dialogView(a, "input")
        v.findViewById<EditText>(R.id.et_input).setText(text)
        v.findViewById<TextView>(R.id.btn_right).performClick()
        // idle lets the click's posted work, such as a toast or a request, run before the caller
        // checks for it.
        idle()
    }

    /**
     * Collects, depth first, the non-blank texts of visible TextViews under v; a hidden parent
     * hides its whole subtree, and Buttons and EditTexts count because they are TextViews.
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

    /** The row of a list that shows the text, after the list has laid out. */
    private fun row(list: RecyclerView, text: String): View {
        waitFor("row $text") {
            // No layout pass runs on its own here, so each poll measures the list at exactly 720
            // px wide and at most 1280 px tall and lays it out; only rows that fit become child
            // views.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 720, list.measuredHeight)
            (0 until list.childCount).any { texts(list.getChildAt(it)).contains(text) }
        }
        // Matches whole texts, so "Home" does not match "Home 2", and rows that fall below the
        // 1280 px height never become children and cannot be found.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
    }

    /**
     * Records are found by name rather than id, because the server chooses the ids of houses and
     * rooms the app creates.
     */
    private fun house(name: String) = cloud.houses.values.firstOrNull { it["name"] == name }
    private fun room(name: String) = cloud.rooms.values.firstOrNull { it["roomName"] == name }

    @Test
    fun housesCreateRenameDeleteAndEmptyNamesTurnedBack() {
        login()
        val a = open(0)
        val home = page<MyHomeFragment>(a)
        home.requireView().findViewById<View>(R.id.btn_add_home).performClick()
        // An empty name is refused before any request is made: the toast asks for a name and the
        // server still has no house.
        input(a, "")
        assertEquals("请输入家庭名称", ShadowToast.getTextOfLatestToast())
        assertTrue(cloud.houses.isEmpty())

        input(a, "Villa")
        waitFor("house created") { house("Villa") != null }
        // The alert shown after creation is dismissed with its left button before the house list
        // is used.
        dialogView(a, "alert").findViewById<TextView>(R.id.btn_left).performClick()
        val list = home.requireView().findViewById<RecyclerView>(R.id.recycler_my_home)
        row(list, "Villa").performClick()

        val edit = page<EditHomeFragment>(a)
        assertEquals("Villa", edit.requireView().findViewById<TextView>(R.id.tv_home_name).text.toString())
        edit.requireView().findViewById<View>(R.id.rl_edit_home_name).performClick()
        input(a, "")
        assertEquals("请输入家庭名称", ShadowToast.getTextOfLatestToast())
        input(a, "Lodge")
        waitFor("house renamed") { house("Lodge") != null }
        waitFor("name shown") { edit.requireView().findViewById<TextView>(R.id.tv_home_name).text.toString() == "Lodge" }
        // The rename changed the existing house rather than adding a second one.
        assertEquals(1, cloud.houses.size)

        // The delete entry is a compound view, so the click goes to its inner btn_icon; the alert
        // that follows is confirmed with its right button.
        edit.requireView().findViewById<View>(R.id.btn_remove_room).findViewById<View>(R.id.btn_icon).performClick()
        dialogView(a, "alert").findViewById<TextView>(R.id.btn_right).performClick()
        waitFor("house deleted") { cloud.houses.isEmpty() }
    }

    @Test
    fun roomsAddRenameMoveADeviceAndDelete() {
        // House and room are seeded on the server before login so that they come back in the lists
        // loaded at login.
        cloud.houses["h1"] = mutableMapOf("houseId" to "h1", "name" to "Home", "state" to "1")
        cloud.rooms["rA"] = mutableMapOf("houseId" to "h1", "roomId" to "rA", "roomName" to "Bedroom", "icon" to "1")
        val a = openRoomsWithBedroomLamp()
        val rooms = page<MyRoomFragment>(a)
        val roomList = rooms.requireView().findViewById<RecyclerView>(R.id.recyclerview_my_room)
        // Waits for the seeded bedroom to show, so the list is populated before a room is added to
        // it.
        row(roomList, "Bedroom")

        // add a room: a preset, then its name (an empty name is turned back)
        rooms.requireView().findViewById<CustomizedActionBar>(R.id.ab_my_room).getRightMenuView()!!.performClick()
        val add = page<AddRoomForHomeFragment>(a)
        // Picking the preset row labelled 卧室 then asks for the room's name through the same input
        // dialog.
        row(add.requireView().findViewById(R.id.recyclerview_add_room), "卧室").performClick()
        input(a, "")
        assertEquals("请输入房间名称", ShadowToast.getTextOfLatestToast())
        // The refused empty name left the server with rA as its only room.
        assertEquals(1, cloud.rooms.size)
        input(a, "Study")
        waitFor("room added") { room("Study")?.get("houseId") == "h1" }
        val studyId = room("Study")!!["roomId"] as String

        // the new room in the list; open it and move the lamp into it from the bedroom
        row(roomList, "Study").performClick()
        val manage = page<ManageRoomFragment>(a)
        // The lamp, still in the bedroom, is listed in ll_devices_other; its checkbox raises an
        // alert whose right button confirms the move.
        val lamp = manage.requireView().findViewById<ViewGroup>(R.id.ll_devices_other)
        assertTrue(texts(lamp).contains("Lamp"))
        lamp.findViewById<CheckBox>(R.id.checkbox1).performClick()
        dialogView(a, "alert").findViewById<TextView>(R.id.btn_right).performClick()
        waitFor("device moved") { cloud.devices["d1"]!!["roomId"] == studyId }

        // rename the room
        manage.requireView().findViewById<TextView>(R.id.tv_room_name).performClick()
        input(a, "Office")
        waitFor("room renamed") { room("Office")?.get("roomId") == studyId }
        waitFor("name shown") { manage.requireView().findViewById<TextView>(R.id.tv_room_name).text.toString() == "Office" }

        // back to the list at once: the screen's refresh, due 500 ms after the rename, comes after it is gone
        manage.requireView().findViewById<CustomizedActionBar>(R.id.ab_manager_room).getLeftArrow()!!.performClick()
        // Advances the paused main-looper clock by one second, so any work delayed by less than
        // that, the 500 ms refresh among it, has run before the list is used.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // delete the bedroom
        val list = page<MyRoomFragment>(a).requireView().findViewById<RecyclerView>(R.id.recyclerview_my_room)
        row(list, "Bedroom").findViewById<View>(R.id.tv_delete).performClick()
        idle()
        (a.supportFragmentManager.findFragmentByTag("alert") as? DialogFragment)?.takeIf { it.dialog?.isShowing == true }?.let {
            dialogView(a, "alert").findViewById<TextView>(R.id.btn_right).performClick()
        }
        waitFor("room deleted") { !cloud.rooms.containsKey("rA") }
        // Only the bedroom was deleted; the room created in this test remains.
        assertTrue(cloud.rooms.containsKey(studyId))
    }

    @Test
    fun aRoomWithDevicesConfirmedForDeletionIsTheOneDeletedAfterTheListChanged() {
        cloud.houses["h1"] = mutableMapOf("houseId" to "h1", "name" to "Home", "state" to "1")
        cloud.rooms["rA"] = mutableMapOf("houseId" to "h1", "roomId" to "rA", "roomName" to "Bedroom", "icon" to "1")
        cloud.rooms["rB"] = mutableMapOf("houseId" to "h1", "roomId" to "rB", "roomName" to "Attic", "icon" to "1")
        val a = openRoomsWithBedroomLamp()
        val list = page<MyRoomFragment>(a).requireView().findViewById<RecyclerView>(R.id.recyclerview_my_room)
        // Waits until the attic row is shown, so that the refresh below really removes a row from
        // the list.
        row(list, "Attic")
        // the bedroom holds the lamp, so its deletion asks first
        row(list, "Bedroom").findViewById<View>(R.id.tv_delete).performClick()
        val confirm = dialogView(a, "alert")
        // meanwhile the attic is deleted on another phone and the room list is refreshed
        cloud.rooms.remove("rB")
        RoomManager.instance.refreshRooms("h1")
        waitFor("the attic gone from the list") { !texts(list).contains("Attic") }
        // The confirmation must still delete rA, the room it was raised for, whatever now sits
        // where the bedroom's row used to be.
        confirm.findViewById<TextView>(R.id.btn_right).performClick()
        waitFor("the bedroom deleted") { !cloud.rooms.containsKey("rA") }
    }

    @Test
    fun friendsListShowsTheAccountsIShareWith() {
        login()
        val me = cloud.sessions[session]!!
        // An accepted share (accept 1) of device d9, owned by the logged-in user's id taken from
        // the session, with u-friend; the friends page should list that account.
        cloud.shares.add(mutableMapOf("elinkId" to "d9", "ownerUid" to me, "shareUid" to "u-friend", "permission" to "1", "accept" to 1))
        val a = open(1)
        val friends = page<MyFriendsFragment>(a)
        // Type 1 opens MyFriendsFragment; the friend's row is expected to read "user u-friend".
        row(friends.requireView().findViewById(R.id.recycler_my_friends), "user u-friend")
    }

    @Test
    fun jdAccountBindThenUnbind() {
        val jd = JdCloudServer()
        jd.start()
        try {
            // Points the API base URL at the local JdCloudServer before the SDK starts, so the
            // app-key check awaited next goes to that server.
            ApiUrls.BASE_URL = jd.baseUrl()
            // The second argument is true only when BaseApplication.serverUrl equals "release".
            SdkInitializer.initSdk(RuntimeEnvironment.getApplication(), BaseApplication.serverUrl == "release")
            waitFor("JD app key validated") { AppManager.getInstance().isValidated }
            login()
            val me = cloud.sessions[session]!!

            val a = open(4)
            val detail = page<BindAccountDetailFragment>(a)
            val button = detail.requireView().findViewById<Button>(R.id.btn_bind_account)
            // The button label follows the bind state; the unbound label has to show before the
            // tap so that the tap starts a bind.
            waitFor("not bound yet") { button.text.toString() == "账号绑定" }
            button.performClick()
            // Confirming the bottom dialog starts the authorization, which the server sees as a
            // request whose text contains "authorize".
            dialogView(a, "bottom").findViewById<TextView>(R.id.btn_confirm).performClick()
            waitFor("bound") { button.text.toString() == "解除绑定" }
            // The home cloud keeps the token under the user id from cloud.sessions, so its
            // presence shows the bind reached that server.
            assertTrue(cloud.jdTokens.containsKey(me))
            assertTrue(jd.requests.any { it.contains("authorize") })
            // sessionKey and nickname are filled in after the bind, hence a wait of their own
            // after the label has changed.
            waitFor("JD account info loaded") { AccountManager.instance.sessionKey.startsWith("jd-") }
            assertTrue(AccountManager.instance.nickname.startsWith("JD "))

            // Mine's "third-party accounts" entry (type 2) shows the bound account and leads to the same page
            val b = open(2)
            val account = page<com.talrirex.smarthome.myhome.fragment.BindAccountFragment>(b)
            waitFor("JD nick shown") { account.requireView().findViewById<TextView>(R.id.tv_third_user_name).text.toString() == AccountManager.instance.nickname }
            account.requireView().findViewById<View>(R.id.rl_bind).performClick()
            page<BindAccountDetailFragment>(b)

            // button still belongs to activity a, which stays open while b is used; on a bound
            // account the tap asks through an alert before unbinding.
            button.performClick()
            dialogView(a, "alert").findViewById<TextView>(R.id.btn_right).performClick()
            waitFor("unbound") { button.text.toString() == "账号绑定" }
            assertFalse(cloud.jdTokens.containsKey(me))
        } finally {
            jd.stop()
        }
    }

    @Test
    fun jdAccountBindWithTheJdCloudDownOffersARetry() {
        val jd = JdCloudServer()
        jd.start()
        try {
            ApiUrls.BASE_URL = jd.baseUrl()
            SdkInitializer.initSdk(RuntimeEnvironment.getApplication(), BaseApplication.serverUrl == "release")
            waitFor("JD app key validated") { AppManager.getInstance().isValidated }
            login()

            val a = open(4)
            val detail = page<BindAccountDetailFragment>(a)
            val button = detail.requireView().findViewById<Button>(R.id.btn_bind_account)
            waitFor("not bound yet") { button.text.toString() == "账号绑定" }
            // the JD authorization gets no code while its cloud is down
            jd.stop()
            button.performClick()
            dialogView(a, "bottom").findViewById<TextView>(R.id.btn_confirm).performClick()
            dialogView(a, "alert")
            val failed = a.supportFragmentManager.findFragmentByTag("alert") as DialogFragment
            // The failure alert's title is read from its arguments bundle, which checks the exact
            // text passed to it.
            assertEquals("账号授权失败，是否需要重新绑定？", failed.arguments!!.getString("title"))
            // After the failure the label still shows the unbound state.
            assertEquals("账号绑定", button.text.toString())
        } finally {
            jd.stop()
        }
    }

    @Test
    fun feedbackIsSentOnAFirstRunAndAnIncompleteFormTurnedBack() {
        // storage granted at the start's permission request, answered as the first screen shows
        val app = RuntimeEnvironment.getApplication()
        // Granted on the application before the activity opens, so the storage request made at
        // start is answered without a prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        login()
        val a = open(5)
        val fb = page<FeedbackFragment>(a)
        val v = fb.requireView()
        v.findViewById<EditText>(R.id.et_phone).setText("13800000000")
        v.findViewById<View>(R.id.btn_commit).performClick()
        // With only the phone number filled in, the first missing field reported is the
        // description; once it is filled, the category is reported.
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.et_desc).setText("lamp does not turn on")
        v.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals("请选择问题分类", ShadowToast.getTextOfLatestToast())
        // Neither refused submit reached the server.
        assertTrue(cloud.feedbacks.isEmpty())

        v.findViewById<View>(R.id.rl_pro_cate).performClick()
        val choice = dialogView(a, "bottom_listview")
        val categories = choice.findViewById<RecyclerView>(R.id.recyclerView)
        // The category row is matched by the app's own "other" string resource, so the test
        // follows whatever text that resource holds.
        row(categories, a.getString(R.string.other)).performClick()
        choice.findViewById<TextView>(R.id.btn_confirm).performClick()
        idle()
        assertEquals(a.getString(R.string.other), v.findViewById<TextView>(R.id.tv_pro_select).text.toString())

        v.findViewById<View>(R.id.btn_commit).performClick()
        // The submit completes in the background, and the body is stored as sent, which is why it
        // is URL-decoded below before the check.
        waitFor("feedback received") { cloud.feedbacks.any { it["body"].toString().contains("lamp") } }
        waitFor("thanks shown") { ShadowToast.getTextOfLatestToast() == "感谢您的反馈" }
        val text = java.net.URLDecoder.decode(cloud.feedbacks.first { it["body"].toString().contains("lamp") }["body"].toString(), "UTF-8")
        // The decoded body must join category and description as category:description and include
        // the phone number; the decoded text is the failure message.
        assertTrue(text, text.contains("其他:lamp does not turn on") && text.contains("13800000000"))
    }
}
