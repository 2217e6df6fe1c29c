package com.talrirex.smarthome.device

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.raltevio.stubs.waitFor
import com.talrirex.smarthome.MainActivity
import com.talrirex.smarthome.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

/** The add-device screens' fragment of that class when it is on top. */
internal fun FragmentActivity.shown(name: String): Fragment? =
    supportFragmentManager.fragments.lastOrNull { it.javaClass.simpleName == name && it.isAdded && !it.isHidden && it.view != null }

/** Waits until the screen (the fragment of that class) is on top, and returns it. */
internal fun FragmentActivity.waitForScreen(name: String, seconds: Int = 15): Fragment {
    waitFor("screen $name, shown: ${supportFragmentManager.fragments.filter { !it.isHidden }.map { it.javaClass.simpleName }}", seconds) { shown(name) != null }
    return shown(name)!!
}

/** Taps the row of a list (RecyclerView) at position, as a user would. */
internal fun tapRow(list: RecyclerView, position: Int) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** The add-device screen as the Home tab's + opens it (HomeFragment.openAddDevice, by BaseApplication.appId). */
@Suppress("UNCHECKED_CAST")
internal fun openAddDeviceFromHome(): FragmentActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    main.findViewById<View>(R.id.homeAdd).performClick()
    val intent = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component!!.className.startsWith("com.talrirex.smarthome.device.") }
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get() as FragmentActivity
}

/** The phone is on the Wi-Fi network ssid, with location granted for the scan list. */
internal fun onWifi(ssid: String) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    val wifiInfo = ShadowWifiInfo.newInstance()
    shadowOf(wifiInfo).setSSID(ssid)
    shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifiInfo)
}
