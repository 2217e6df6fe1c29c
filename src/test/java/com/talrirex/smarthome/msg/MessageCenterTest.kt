/*
 * Runs the message center against the home-cloud server. setUp seeds one house, gives
 * AccountManager a token and makes that house current. The test then logs in through InitManager
 * before it opens MessageActivity. The list's visible text is read by laying the RecyclerView out
 * at a fixed size and walking its views, so the checks compare rows in display order. The test
 * moves from all days, to one day picked on the date wheels, back to all days, then deletes
 * everything in edit mode and waits for the server's message store to empty.
 */
package com.talrirex.smarthome.msg

import com.raltevio.stubs.waitFor
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltevio.stubs.HomeCloud
import com.raltevio.stubs.HomeCloudServer
import com.talrirex.smarthome.R
import com.talrirex.smarthome.baseui.widget.CustomizedActionBar
import com.talrirex.smarthome.manager.AccountManager
import com.talrirex.smarthome.manager.HouseManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.widget.wheel.WheelItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

/**
 * The messages center's jobs as the Home tab's message icon opens it: the
 * house's log by day, a day picked on the date wheels, and deleting with select-all, against the
 * home-cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MessageCenterTest {
    private lateinit var cloud: HomeCloudServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val houseId = "h-home"

    @Before
    fun setUp() {
        cloud = HomeCloud.start()
        // The house the messages are logged against and the one HouseManager makes current below.
        cloud.houses[houseId] = mutableMapOf("houseId" to houseId, "name" to "Home")
        AccountManager.instance.token = "account-token"
        HouseManager.instance.setCurrentHouseId(houseId)
    }

    @After
    fun tearDown() {
        com.raltevio.elink.mqtt.MqttClientManager.stop()
        HomeCloud.stop()
        // Resets the initialized flag so the next test has to log in again.
        InitManager.setInitialized(false)
    }

    private fun texts(v: View): List<String> {
        val list = v as RecyclerView
        // Measuring exactly at 1080 by 4000 and laying out makes the RecyclerView bind its rows.
        // Without a layout pass it has no child views to walk, and the 4000 height gives room for
        // every row here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val out = ArrayList<String>()
        fun walk(x: View) {
            // Hidden views and everything under them are skipped, so rows that are not shown do
            // not count.
            if (x.visibility != View.VISIBLE) return
            // CheckBox extends TextView, so it is excluded here, and blank texts are dropped.
            if (x is TextView && x !is android.widget.CheckBox && x.text.isNotBlank()) out.add(x.text.toString())
            if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(list)
        return out
    }

    @Test
    fun messagesByDayThenOneDayThenDeleteAll() {
        val lamp = mapOf("elinkId" to "lamp-1", "houseId" to houseId)
        // Ten days back at hour 10; the minutes and seconds are those of now.
        val earlier = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -10); set(Calendar.HOUR_OF_DAY, 10) }
        cloud.log("t", lamp, "lamp on")
        // One message is logged at the current time and one at the earlier time, so the list
        // groups them under two days.
        cloud.log("t", lamp, "lamp off", earlier.timeInMillis)
        InitManager.getInstance().syncOrLogin()
        // The message activity is opened only after the cloud login has finished.
        waitFor("cloud login") { InitManager.isInitialized() }

        val activity = Robolectric.buildActivity(MessageActivity::class.java, Intent(app, MessageActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_message)
        // Calendar.MONTH counts from zero, hence the +1; for example year 2024, MONTH 2 and day 5
        // give "2024-03-05".
        val day = String.format("%04d-%02d-%02d", earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH) + 1, earlier.get(Calendar.DAY_OF_MONTH))
        waitFor("messages shown") { texts(list).contains("lamp off") }
        // The expected order is today's header, today's message, the earlier day's header, its
        // message, then the load-more footer.
        assertEquals(listOf("今天", "lamp on", day, "lamp off", "加载更多"), texts(list))

        // The date wheels: pick the earlier day, then close the dialog. The dialog reads today
        // from android.text.format.Time, which follows Robolectric's clock: set it to now.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        activity.findViewById<View>(R.id.time_select).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("date") as DialogFragment
        val window = dialog.dialog!!
        // The year wheel is indexed by year minus 2018 (2024 gives item 6), the month wheel by the
        // zero-based Calendar.MONTH, and the day wheel by day minus 1.
        window.findViewById<WheelItem>(R.id.wheel_year).setCurrentItem(earlier.get(Calendar.YEAR) - 2018, false)
        window.findViewById<WheelItem>(R.id.wheel_month).setCurrentItem(earlier.get(Calendar.MONTH), false)
        window.findViewById<WheelItem>(R.id.wheel_day).setCurrentItem(earlier.get(Calendar.DAY_OF_MONTH) - 1, false)
        // Closing the dialog is expected to apply the picked day; the wait below ends once today's
        // message is gone from the list.
        window.cancel()
        waitFor("one day shown") { !texts(list).contains("lamp on") }
        assertEquals(listOf(day, "lamp off", "加载更多"), texts(list))
        // The title is expected to show the picked day after the results prefix.
        assertEquals("记录结果:$day", activity.findViewById<TextView>(R.id.tv_message_title).text.toString())

        // "today" drops the filter; then edit, select all, delete.
        activity.findViewById<View>(R.id.tv_message_today).performClick()
        waitFor("all shown again") { texts(list).contains("lamp on") }
        val bar = activity.findViewById<CustomizedActionBar>(R.id.ab_message)
        // The right menu turns on edit mode, which shows the select-all and delete bar.
        bar.getRightMenu()!!.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_edit_message).visibility)
        activity.findViewById<View>(R.id.tv_select_all).performClick()
        texts(list)
        activity.findViewById<View>(R.id.tv_delete).performClick()
        // The server's store must empty first; then 200 ms of simulated time lets the list refresh
        // until only the footer is left.
        waitFor("deleted on the cloud") { cloud.messages.isEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("加载更多"), texts(list))
    }
}
