/*
 * Exercises device and scene sharing between two accounts that sign in on the same phone one after
 * the other. setUp starts SsoServer and HomeCloud, points GlobalConfig and the cloud at the SSO
 * base URL, registers both accounts and launches the app through ProgramStart, keeping the main
 * activity used to sign in and log out. Tests switch accounts by logging out through Settings and
 * signing the other one in, and signInAtHome seeds a house and devices for an account first. Share
 * screens are ShareDeviceActivity controllers kept in opened and are followed through the fragment
 * at android.R.id.content and its child pages. Results are checked on screen and in the cloud's
 * shares and sceneShares lists.
 */
package com.talrirex.smarthome.share

import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.ItemListCallback
import com.raltevio.elink.mqtt.MqttClientManager
import com.raltevio.elink.type.House
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.DeviceManager
import com.talrirex.smarthome.mine.activity.SettingsActivity
import com.talrirex.smarthome.myhome.MyHomeActivity
import com.talrirex.smarthome.start.ProgramStart
import com.talrirex.smarthome.util.AccountUtil
import com.talrirex.smarthome.share.device.AddShareFragment
import com.talrirex.smarthome.share.device.ManageShareDeviceFragment
import com.talrirex.smarthome.share.device.ReceiveShareFragment
import com.talrirex.smarthome.share.device.ShareDeviceFragment
import com.talrirex.smarthome.share.device.ShareDeviceMainFragment
import com.talrirex.smarthome.share.device.ShareSelectFriendsFragment
import com.talrirex.smarthome.share.device.ShareSettingFragment
import com.talrirex.smarthome.share.scene.AddShareSceneFragment
import com.talrirex.smarthome.share.scene.ShareSceneFragment
import com.talrirex.smarthome.manager.SceneManager
import com.raltevio.elink.type.Scene
import android.widget.RadioButton
import com.talrirex.smarthome.widget.IconEditText
import com.talrirex.smarthome.widget.VerticalButtonLayout
import com.zenromex.login.network.util.GlobalConfig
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
import standin.sso.SsoServer

/**
 * Device and scene sharing from Mine's "shared devices" entry (ShareDeviceActivity with the Intent MineFragment
 * builds), driven on the screens against the home-cloud stand-in, with the owner and the friend as
 * two accounts of the SSO stand-in that sign in on the same phone in turn, as the app signs in.
 */
@RunWith(RobolectricTestRunner::class)
class ShareDeviceJobsTest {
    /**
     * Assigned in setUp. Tests read its sessions, shares and sceneShares, and write houses and
     * devices.
     */
    private lateinit var cloud: HomeCloudServer
    private lateinit var sso: SsoServer
    private val ownerPhone = "13900000000"
    private val friendPhone = "13900000001"
    /**
     * One launcher for the whole test: it launches the app, signs accounts in and follows to the
     * activity a tap started.
     */
    private val start = ProgramStart()
    /**
     * The activity reached after the guide. Sign-in, Settings and My Home are all reached from it.
     */
    private lateinit var mainActivity: android.app.Activity
    /**
     * Every ShareDeviceActivity a test builds is added here so that closeShareScreens can destroy
     * it.
     */
    private val opened = ArrayList<org.robolectric.android.controller.ActivityController<ShareDeviceActivity>>()

    @Before
    fun setUp() {
        sso = SsoServer().start()
        // The SSO server starts first because its baseUrl is given both to the login config and to
        // the cloud before any sign-in.
        GlobalConfig.ssoUrl = sso.baseUrl
        cloud = HomeCloud.start()
        cloud.accountServer = sso.baseUrl
        sso.addUser(ownerPhone, "secret123")
        sso.addUser(friendPhone, "secret123")
        // the guide shows on the first launch of the run only
        val launched = start.launch()
        // If the guide's skip button exists, tapping it leads to the main activity. Otherwise the
        // launched activity already is the main one.
        mainActivity = launched.findViewById<Button?>(R.id.btnSkip)?.let { start.click(it) } ?: launched
    }

    @After
    fun tearDown() {
        // Share screens are destroyed first, while MQTT and both servers are still running.
        closeShareScreens()
        MqttClientManager.stop()
        HomeCloud.stop()
        sso.stop()
        // the account the app keeps in memory, signed out as a failed cloud login does
        AccountUtil.clearUserInfo()
    }

    /** Leaves the share screens opened so far. */
    private fun closeShareScreens() {
        // Takes each activity through pause, stop and destroy in lifecycle order. Clearing the
        // list keeps tearDown from destroying the same activity twice after a test has already
        // closed them.
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
    }

    /**
     * Polls for up to 30000 ms, running queued main-looper tasks and sleeping 10 ms between
     * checks. The final assertTrue checks the condition once more, so a condition that becomes
     * true at the deadline still passes. Otherwise the message names what was awaited.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out: $what", done())
    }

    /** Signs the account in on Mine as the app does (the login SDK, then the cloud login); returns its uid on the cloud. */
    private fun signIn(phone: String): String {
        // The uid comes from the cloud's session for this phone's deviceId. getValue throws if the
        // sign-in never reached the cloud.
        start.signIn(mainActivity, phone, "secret123")
        return cloud.sessions.getValue(AccountManager.instance.deviceId)
    }

    /** Mine → settings → log out, confirmed. */
    private fun logOut() {
        // Opens Settings, taps exit and confirms with btn_right on the "alert" dialog. Log-out
        // counts as done once SettingsActivity is finishing.
        mainActivity.findViewById<View>(R.id.settingIv).performClick()
        val settings = start.follow() as SettingsActivity
        settings.findViewById<View>(R.id.btn_exit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (settings.supportFragmentManager.findFragmentByTag("alert") as DialogFragment).dialog!!.findViewById<View>(R.id.btn_right).performClick()
        waitFor("logged out") { settings.isFinishing }
    }

    /** The names of the houses the cloud lists to the signed-in user. */
    private fun cloudHouses(): List<String> {
        // Queries the cloud through the SDK as the signed-in user. An error is returned as a
        // one-item list "error <code>", so a failed call shows its code in the assert instead of
        // timing out.
        var listed: List<String>? = null
        ElinkSdk.houseManager.queryItems(object : ItemListCallback {
            override fun onSuccess(data: List<House>) { listed = data.map { it.houseName } }
            override fun onError(errorCode: Int) { listed = listOf("error $errorCode") }
        })
        waitFor("houses") { listed != null }
        return listed!!
    }

    /** The houses Mine → my home shows. */
    private fun housesOnScreen(): List<String> {
        // Opens My Home, reads each laid-out row's house name, then finishes that activity so the
        // main activity is on top again.
        mainActivity.findViewById<View>(R.id.myHomeIiv).performClick()
        val myHome = start.follow() as MyHomeActivity
        return rows(myHome.findViewById(R.id.recycler_my_home)).map { it.text(R.id.house_name) }.also { myHome.finish() }
    }

    /**
     * Signs the account in after placing its house with the given devices at the cloud, and waits until the app
     * has loaded them at its sign-in, as it does for a returning user; returns the account's uid and the house.
     */
    private fun signInAtHome(phone: String, vararg deviceIds: String): Pair<String, String> {
        // The house id is "h-" plus the account's uid, with that uid as owner. Each device gets
        // its id as its alias name and a shareDetail naming the same owner, so the device list and
        // the share screens show the raw ids.
        val uid = sso.findUser(phone).uid
        val houseId = "h-$uid"
        cloud.houses[houseId] = mutableMapOf("houseId" to houseId, "name" to "Home", "ownerUid" to uid)
        deviceIds.forEach { id ->
            cloud.devices[id] = mutableMapOf("elinkId" to id, "houseId" to houseId, "roomId" to "", "roomName" to "",
                "aliasName" to id, "modelName" to "jd", "productKey" to "jd", "manufacturer" to "jd", "h5Router" to "",
                "imgUrl" to "", "isOnline" to "1", "position" to "0", "status" to mutableMapOf<String, String>(),
                "mainAttr" to "power", "conditionAttr" to "", "actionAttr" to "", "isShared" to false,
                "shareDetail" to mapOf("ownerUid" to uid, "permission" to 0, "createTime" to "0", "status" to 0))
        }
        // Checks that the cloud session belongs to the account just seeded.
        assertEquals(uid, signIn(phone))
        // Waits until the app's device ids are exactly the ones given, with none missing and none
        // extra.
        waitFor("device list") { DeviceManager.instance.getFullDeviceList(true)!!.map { it.deviceId }.toSet() == deviceIds.toSet() }
        return uid to houseId
    }

    /**
     * Adds a share directly to the cloud with the given accept value. In these tests 0 is a
     * pending share, as the app sends it, and 2 is an accepted one.
     */
    private fun share(deviceId: String, owner: String, friend: String, accept: Int) =
        cloud.shares.add(mutableMapOf("elinkId" to deviceId, "ownerUid" to owner, "shareUid" to friend, "permission" to "1", "accept" to accept))

    /** Mine → "shared devices": the Intent MineFragment builds. */
    private fun openFromMine(): ShareDeviceActivity {
        // Only the "type" extra is set. deviceShareType opens the device pages, and
        // sceneShareType, used in shareASceneWithAFriend, opens the scene list.
        val intent = Intent(RuntimeEnvironment.getApplication(), ShareDeviceActivity::class.java)
            .putExtra("type", ShareDeviceActivity.deviceShareType)
        val activity = Robolectric.buildActivity(ShareDeviceActivity::class.java, intent).setup().also { opened.add(it) }.get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The fragment filling the activity's content view, or null if none is attached.
     */
    private fun top(activity: ShareDeviceActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(android.R.id.content)

    /**
     * Finds the one child page of the given type inside the main fragment. It throws if there is
     * none or more than one.
     */
    private inline fun <reified T : Fragment> page(main: Fragment): T =
        main.childFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Lays the list out at 720×1280 and returns the item views for positions that have a view
     * holder. Rows that did not fit are dropped, so this covers only what one screen shows.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun shareTwoDevicesByPhoneNumberThenTheFriendAcceptsOneAndRefusesTheOther() {
        // the friend has signed in before, so the cloud knows the number
        val friend = signIn(friendPhone)
        logOut()
        // Only the owner's uid is kept from the returned pair.
        val (owner) = signInAtHome(ownerPhone, "plug-1", "lamp-1")

        val activity = openFromMine()
        val main = top(activity) as ShareDeviceMainFragment
        val shared = page<ShareDeviceFragment>(main)
        val shareButton = shared.requireView().findViewById<VerticalButtonLayout>(R.id.share_button)
        // The share button shows once the share list has loaded empty.
        waitFor("empty share list") { shareButton.visibility == View.VISIBLE }
        shareButton.findViewById<View>(R.id.btn_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // pick both devices
        val add = top(activity) as AddShareFragment
        val devices = rows(add.requireView().findViewById(R.id.recycler_add_share_device))
        assertEquals(setOf("plug-1", "lamp-1"), devices.map { it.text(R.id.tv_device_name) }.toSet())
        val shareNow = add.requireView().findViewById<View>(R.id.btn_share)
        // "Share now" stays disabled until at least one device row is tapped.
        assertFalse(shareNow.isEnabled)
        devices.forEach { it.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(shareNow.isEnabled)
        shareNow.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // no friends yet: the "other account" row
        val select = top(activity) as ShareSelectFriendsFragment
        val list = select.requireView().findViewById<RecyclerView>(R.id.recycler_share_select_friends)
        // With no friends yet, the list has three rows. The third, at index 2, is the one tapped
        // here.
        waitFor("friend rows") { list.adapter!!.itemCount == 3 }
        rows(list)[2].performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val setting = top(activity) as ShareSettingFragment
        setting.requireView().findViewById<IconEditText>(R.id.editText).editView.setText(friendPhone)
        setting.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        waitFor("shares on the cloud") { cloud.shares.size == 2 }
        assertEquals(setOf("plug-1", "lamp-1"), cloud.shares.map { it["elinkId"] }.toSet())
        // Both new shares link the owner to the friend, with accept still 0.
        assertTrue(cloud.shares.all { it["ownerUid"] == owner && it["shareUid"] == friend && it["accept"] == 0 })

        // back on the main screen: both devices listed, no friend has accepted yet
        waitFor("main screen") { top(activity) is ShareDeviceMainFragment }
        val after = page<ShareDeviceFragment>(top(activity)!!)
        val sharedList = after.requireView().findViewById<RecyclerView>(R.id.recycler_share_device)
        waitFor("shared devices listed") { sharedList.adapter!!.itemCount == 2 }
        // Both rows count zero friends, because neither share has been accepted.
        assertEquals(listOf("共享0 个好友", "共享0 个好友"), rows(sharedList).map { it.text(R.id.tv_share_device_info) })
        assertEquals(listOf("Home"), cloudHouses())
        // Closed before logging out, so no share screen stays open across the account change.
        closeShareScreens()
        logOut()

        // the friend signs in again on this phone: the same user, none of the owner's houses
        assertEquals(friend, signIn(friendPhone))
        // A share, even a pending one, gives the friend none of the owner's houses, both on the
        // cloud and on screen.
        assertEquals(listOf<String>(), cloudHouses())
        assertEquals(listOf<String>(), housesOnScreen())
        val received = openFromMine()
        val receivedMain = top(received) as ShareDeviceMainFragment
        // Switches to the received-shares page.
        receivedMain.requireView().findViewById<View>(R.id.ti_receive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val inbox = page<ReceiveShareFragment>(receivedMain).requireView().findViewById<RecyclerView>(R.id.recycler_receive_share_device)
        waitFor("received shares") { inbox.adapter!!.itemCount == 2 }
        fun rowOrNull(name: String) = rows(inbox).singleOrNull { it.text(R.id.tv_device_name) == name }
        fun row(name: String) = rowOrNull(name)!!
        // The sender is shown as "user " followed by the owner's uid.
        assertEquals("来自 user $owner", row("plug-1").text(R.id.tv_from))
        assertEquals("同意", row("plug-1").text(R.id.btn_agree))

        row("plug-1").findViewById<View>(R.id.btn_agree).performClick()
        waitFor("accepted on the cloud") { cloud.shares.single { it["elinkId"] == "plug-1" }["accept"] == 2 }
        waitFor("accepted on screen") { rowOrNull("plug-1")?.text(R.id.btn_agree) == "已同意" }
        // Once accepted, the cloud's accept value becomes 2, the button reads the accepted label
        // and the button is disabled.
        assertFalse(row("plug-1").findViewById<View>(R.id.btn_agree).isEnabled)

        row("lamp-1").findViewById<View>(R.id.tv_reject).performClick()
        waitFor("refused share gone from the cloud") { cloud.shares.none { it["elinkId"] == "lamp-1" } }
        // Refusing removes the share entirely rather than marking it. The screen must drop that
        // row while keeping the accepted one.
        waitFor("refused share gone from the screen") { rowOrNull("lamp-1") == null && rowOrNull("plug-1") != null }
        assertEquals(listOf("plug-1"), rows(inbox).map { it.text(R.id.tv_device_name) })
        // Only the accepted plug-1 share is left, with accept still 2.
        assertEquals(2, cloud.shares.single()["accept"])
    }

    @Test
    fun ownerCancelsAShareFromItsManageScreen() {
        // The friend never signs in here, so its uid is read from the SSO server.
        val friend = sso.findUser(friendPhone).uid
        val (owner) = signInAtHome(ownerPhone, "plug-1")
        // Seeded as already accepted, so the owner's list counts one friend.
        share("plug-1", owner, friend, 2)

        val activity = openFromMine()
        val shared = page<ShareDeviceFragment>(top(activity)!!)
        val list = shared.requireView().findViewById<RecyclerView>(R.id.recycler_share_device)
        waitFor("shared devices") { list.adapter!!.itemCount == 1 }
        assertEquals("共享1 个好友", rows(list).single().text(R.id.tv_share_device_info))
        rows(list).single().performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val manage = top(activity) as ManageShareDeviceFragment
        assertEquals("plug-1 共享给好友：", manage.requireView().text(R.id.tv_share_device_name))
        val friends = manage.requireView().findViewById<RecyclerView>(R.id.recycler_share_friends)
        val row = rows(friends).single()
        assertEquals("user $friend", row.text(R.id.tv_friends_name))
        // Cancelling the share on the manage screen removes it from the cloud and removes the
        // friend's row from the list.
        row.findViewById<View>(R.id.tv_reject).performClick()
        waitFor("share cancelled on the cloud") { cloud.shares.isEmpty() }
        waitFor("friend gone from the screen") { friends.adapter!!.itemCount == 0 }
    }

    @Test
    fun shareASceneWithAFriend() {
        val friend = signIn(friendPhone)
        logOut()
        val (owner, houseId) = signInAtHome(ownerPhone, "plug-1")
        // Saves a scene through the SDK as the signed-in owner, then loads it into SceneManager so
        // the add screen has one scene to list.
        val saved = object : com.raltevio.elink.manager.StringCallback {
            var v: String? = null
            override fun onSuccess(data: String) { v = data }
            override fun onError(errorCode: Int) { v = "error $errorCode" }
        }
        ElinkSdk.sceneManager.saveScene(Scene(houseId, "Good night"), saved)
        waitFor("scene saved") { saved.v != null }
        SceneManager.instance.loadSceneList(houseId)
        waitFor("scene list") { SceneManager.instance.sceneList.size == 1 }

        val intent = Intent(RuntimeEnvironment.getApplication(), ShareDeviceActivity::class.java)
            .putExtra("type", ShareDeviceActivity.sceneShareType)
        val activity = Robolectric.buildActivity(ShareDeviceActivity::class.java, intent).setup().also { opened.add(it) }.get()
        shadowOf(Looper.getMainLooper()).idle()
        val scenes = top(activity) as ShareSceneFragment
        scenes.requireView().findViewById<VerticalButtonLayout>(R.id.share_button).findViewById<View>(R.id.btn_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val add = top(activity) as AddShareSceneFragment
        val row = rows(add.requireView().findViewById(R.id.recycler_add_share_device)).single()
        assertEquals("Good night", row.text(R.id.tv_device_name))
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        add.requireView().findViewById<View>(R.id.btn_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val select = top(activity) as ShareSelectFriendsFragment
        val list = select.requireView().findViewById<RecyclerView>(R.id.recycler_share_select_friends)
        waitFor("friend rows") { list.adapter!!.itemCount == 3 }
        rows(list)[2].performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // scenes are shared with a permission: "control"
        val setting = top(activity) as ShareSettingFragment
        // Only scene sharing shows a permission choice. rb_left is sent as permission "1".
        val control = setting.requireView().findViewById<RadioButton>(R.id.rb_left)
        assertTrue(control.isShown)
        control.performClick()
        setting.requireView().findViewById<IconEditText>(R.id.editText).editView.setText(friendPhone)
        setting.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        waitFor("scene share on the cloud") { cloud.sceneShares.size == 1 }
        val sceneShare = cloud.sceneShares.single()
        // The share must carry the scene's id as SceneManager loaded it, along with the owner and
        // friend uids.
        assertEquals(SceneManager.instance.sceneList.single().sceneId, sceneShare["sceneId"])
        assertEquals(owner, sceneShare["ownerUid"])
        assertEquals(friend, sceneShare["shareUid"])
        assertEquals("1", sceneShare["permission"])

        // back on the scene share list, which now shows the scene
        waitFor("scene share list") { top(activity) is ShareSceneFragment }
        val sharedList = (top(activity) as ShareSceneFragment).requireView().findViewById<RecyclerView>(R.id.recycler_share_device)
        // Back on the scene share list, it must now show the shared scene by name.
        waitFor("shared scene listed") { sharedList.adapter!!.itemCount == 1 }
        assertEquals("Good night", rows(sharedList).single().text(R.id.tv_device_name))
    }
}
