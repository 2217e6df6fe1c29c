/*
 * Hosts the app's three-tab main screen: a ViewPager of home, mall and mine fragments driven by a
 * bottom navigation bar, with bar and pager kept in step in both directions through
 * navigationListener and the page change listener. selectTab records currentType, which
 * onBackPressed reads to route the back key. onCreate requests permissions, may start upgrade
 * checks, and registers a local broadcast receiver, a device alarm listener and a network
 * callback, all of which onDestroy unregisters. Device alarms become an in-app dialog while the
 * activity is resumed and a system notification otherwise, using the resumed flag kept by onPause
 * and onResume. Choosing the mall tab requires a login first.
 */
package com.talrirex.smarthome

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.raltevio.elink.DeviceCallback2
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.type.DeviceAlarmMessage
import com.talrirex.smarthome.account.AccountContract
import com.talrirex.smarthome.account.AccountPresenter
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.common.utils.NetworkUtils
import com.talrirex.smarthome.common.utils.OtaUtils
import com.talrirex.smarthome.common.utils.PermissionUtil
import com.talrirex.smarthome.common.utils.StatusBarUtil
import com.talrirex.smarthome.home.HomeFragment
import com.talrirex.smarthome.jsbridge.manager.WebViewManager
import com.talrirex.smarthome.manager.InitManager
import com.talrirex.smarthome.mall.MallFragment
import com.talrirex.smarthome.mine.fragment.MineFragment
import com.talrirex.smarthome.mine.upgrade.AppUpgradeTask
import com.talrirex.smarthome.msg.MessageActivity
import com.talrirex.smarthome.receiver.LocalBroadcastReceiver
import com.talrirex.smarthome.widget.dialog.SingleButtonAlertDialog
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), AccountContract.AccountContractView {
    private lateinit var mainAdapter: MainFragmentPagerAdapter
    // Indexed by FragmentType.ordinal, so the array order HOME, MALL, MINE must match the enum
    // order and the pager positions; onBackPressed and refreshMallFragment cast entries by that
    // index.
    private lateinit var fragments: Array<BaseFragment>
    // Assigned only in checkOtaUpdate when Wi-Fi is connected, which is why onDestroy checks
    // isInitialized before calling release.
    private lateinit var updateTask: AppUpgradeTask
    private val receiver = LocalBroadcastReceiver()
    // Written only by selectTab; onBackPressed reads it to decide which fragment gets the back
    // press.
    private var currentType = FragmentType.HOME
    val accountPresenter = AccountPresenter(this)
    // True between onResume and onPause, and starts true; the alarm callback reads it to choose a
    // dialog or a notification.
    private var resumed = true
    // Kept so onDestroy can unregister this same instance; it stays null below Lollipop or when
    // registration threw.
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    // Returning true lets the bar mark the item as selected; returning false leaves the previous
    // selection and page in place.
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener navigation@{ item ->
        if (item.itemId == R.id.navMall && !accountPresenter.isLogin2()) {
            accountPresenter.login()
            return@navigation false
        }
        // Icons are reset to normal first so the selected icon set by selectTab is the only
        // highlighted one.
        resetTabIcons()
        selectTab(item)
        when (item.itemId) {
            R.id.navHome -> {
                // Passing false jumps straight to the page with no scroll animation; positions
                // equal FragmentType ordinals.
                viewPager.setCurrentItem(FragmentType.HOME.ordinal, false)
                return@navigation true
            }
            R.id.navMall -> {
                viewPager.setCurrentItem(FragmentType.MALL.ordinal, false)
                // The mall page is reloaded every time its tab is chosen from the bar.
                refreshMallFragment()
                return@navigation true
            }
            R.id.navMine -> {
                viewPager.setCurrentItem(FragmentType.MINE.ordinal, false)
                return@navigation true
            }
        }
        // Any other item id is rejected.
        false
    }
    // The anonymous listener refers to this activity's members, so it must be unregistered in
    // onDestroy. Example: an alarm arriving after onPause posts a notification with the message
    // text instead of a dialog.
    private val deviceAlarmListener = object : DeviceCallback2 {
        override fun onResult(message: DeviceAlarmMessage) {
            LogUtil.debug(LOGGER_TAG, "==onDeviceAlarm : $message==")
            if (resumed) {
                showDeviceAlarmDialog(message)
            } else {
                postNotification(message.message)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT, null)
        // Runs before anything else so the pager and bar exist; selecting home there fires the
        // listener, setting currentType to HOME and the dark status bar.
        setupBottomNavigation()
        // 获取权限
        PermissionUtil.run {
            // The storage check below is made straight after this request, regardless of its
            // answer; the answer itself is handled in onRequestPermissionsResult.
            requestPermissions(this@MainActivity, getAllPermissions())
            // 检查SD卡权限
            if (hasPermissions(this@MainActivity, storagePermissions)) {
                LogUtil.verbose(LOGGER_TAG, "---- storage permission allow ---")
                // 允许
                WebViewManager.sInstance.startUpgradeCheck()
                // The OTA check is started only on this path, not from the permission result
                // callback.
                checkOtaUpdate()
            } else {
                LogUtil.verbose(LOGGER_TAG, "---- storage permission reject ---")
            }
        }
        val filter = IntentFilter("com.talrirex.action.SHARE_DEVICE")
        filter.addAction("com.talrirex.action.CONFIG_CHILD")
        filter.addAction("com.talrirex.action.JD_AUTH_ACCOUNT")
        // The receiver gets only the three actions added to the filter above, and only from local
        // broadcasts inside this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        ElinkSdk.messageService.registerDeviceListener(deviceAlarmListener)
        registerNetworkCallback()
        // Connectivity is checked just once here; later losses are only logged by the network
        // callback.
        if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
            showNetworkErrorDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading an uninitialized lateinit property throws UninitializedPropertyAccessException,
        // so the guard is required.
        if (::updateTask.isInitialized) {
            updateTask.release()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        ElinkSdk.messageService.unregisterDeviceListener(deviceAlarmListener)
        // Mirrors the version check in registerNetworkCallback; the reference is cleared
        // afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback?.let {
                (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
            }
            networkCallback = null
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        LogUtil.logError(LOGGER_TAG, "---- onSaveInstanceState ----")
    }

    // 权限
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only request code 100 is handled here; other codes get the default handling.
        when (requestCode) {
            100 -> {
                // handleResult picks the callback from grantResults; on denial the user is offered
                // a dialog that leads to the app settings screen.
                PermissionUtil.handleResult(grantResults, object : PermissionUtil.PermissionCallback {
                    override fun onGranted() {
                        LogUtil.verbose(LOGGER_TAG, "--- all permission allow ---")
                        WebViewManager.sInstance.startUpgradeCheck()
                    }

                    override fun onDenied() {
                        LogUtil.verbose(LOGGER_TAG, "--- all permission reject ---")
                        showPermissionDialog()
                    }
                })
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun showUserInfo(nickname: String, picture: String) {
        LogUtil.info(LOGGER_TAG, "--- App onLogin ---")
    }

    override fun onLogout() {
        LogUtil.verbose(LOGGER_TAG, "--- App onLogout ---")
    }

    override fun onBackPressed() {
        LogUtil.verbose(LOGGER_TAG, "--- current Fragment Type ---$currentType")
        // 商城模块
        if (currentType == FragmentType.MALL) {
            val mallFragment = fragments[FragmentType.MALL.ordinal] as MallFragment
            if (mallFragment.handleBackPress()) {
                finish()
            }
            return
        }
        // 主页模块
        val homeFragment = fragments[FragmentType.HOME.ordinal] as HomeFragment
        // isDevAdapterInitialized guards the read of devAdapter; in home edit mode, back leaves
        // sort mode instead of the screen.
        if (currentType == FragmentType.HOME && homeFragment.isDevAdapterInitialized()) {
            if (homeFragment.devAdapter.isEditMode) {
                homeFragment.exitSortMode()
                // 吃掉事件
                return
            }
        }
        super.onBackPressed()
    }

    // Sets currentType, the status bar mode (light for mall, dark for home and mine) and the
    // selected icon; called from both the bar listener and onPageSelected.
    private fun selectTab(item: MenuItem) {
        when (item.itemId) {
            R.id.navHome -> {
                currentType = FragmentType.HOME
                StatusBarUtil.setStatusBarDarkMode(this)
                item.setIcon(R.mipmap.img_tab_home_selected)
            }
            R.id.navMall -> {
                currentType = FragmentType.MALL
                StatusBarUtil.setStatusBarLightMode(this)
                item.setIcon(R.mipmap.img_tab_shop_selected)
            }
            R.id.navMine -> {
                currentType = FragmentType.MINE
                StatusBarUtil.setStatusBarDarkMode(this)
                item.setIcon(R.mipmap.img_tab_mine_selected)
            }
        }
    }

    // Shows a one-button dialog titled with the alarm text; confirming dismisses it and calls
    // registerAlarmListener on the message, logging success or the error code.
    private fun showDeviceAlarmDialog(d: DeviceAlarmMessage) {
        val dialog = SingleButtonAlertDialog()
        val bundle = Bundle()
        bundle.putString("title", d.message)
        bundle.putString("button", "我知道了")
        try {
            // Fragment transactions have to run on the main thread, and runOnUiThread posts the
            // block there when called from another thread.
            this@MainActivity.runOnUiThread {
                dialog.arguments = bundle
                dialog.show(supportFragmentManager, "deviceAlert")
                dialog.setListener(object : SingleButtonAlertDialog.ButtonListener {
                    override fun onConfirm() {
                        dialog.dismiss()
                        d.registerAlarmListener(object : RoomRequest {
                            override fun onRequestDone() {
                                LogUtil.debug(LOGGER_TAG, "==message.stopAlarm success==")
                            }

                            override fun onError(code: Int) {
                                LogUtil.debug(LOGGER_TAG, "==message.stopAlarm error: $code==")
                            }
                        })
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Builds and posts a notification with the given text that opens MessageActivity when tapped
    // and is removed on tap.
    private fun postNotification(s: String) {
        val intent = Intent(applicationContext, MessageActivity::class.java)
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent, which is updated in place.
        val pendingIntent = PendingIntent.getActivity(applicationContext,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(applicationContext)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O a notification needs a channel; its id is the package name, so every call
        // uses the same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(packageName, s, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
            builder.setChannelId(packageName)
        }
        builder.setGroupSummary(false)
        builder.setGroup("group")
        builder.setContentText(s)
        builder.setSmallIcon(R.mipmap.ic_talrirex)
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND)
        builder.setContentIntent(pendingIntent)
        builder.setAutoCancel(true)
        // Post-increment passes the old value, so the first alarm uses id 0 and the next uses 1;
        // distinct ids keep earlier notifications from being replaced.
        notificationManager.notify(notificationId++, builder.build())
    }

    private fun resetTabIcons() {
        navigation.menu.findItem(R.id.navHome).setIcon(R.mipmap.img_tab_home_normal)
        navigation.menu.findItem(R.id.navMall).setIcon(R.mipmap.img_tab_shop_normal)
        navigation.menu.findItem(R.id.navMine).setIcon(R.mipmap.img_tab_mine_normal)
    }

    // Below Lollipop no callback is registered and networkCallback stays null.
    private fun registerNetworkCallback() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val callback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network?) {
                        super.onAvailable(network)
                        LogUtil.debug(LOGGER_TAG, "=== net work available===")
                        // Each time a network becomes available, InitManager's syncOrLogin runs
                        // again.
                        InitManager.getInstance().syncOrLogin()
                    }

                    override fun onLost(network: Network?) {
                        super.onLost(network)
                        LogUtil.debug(LOGGER_TAG, "=== net work lost===")
                    }
                }
                // The request is built with default settings, and the callback is stored only if
                // this call did not throw.
                cm.requestNetwork(NetworkRequest.Builder().build(), callback)
                networkCallback = callback
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // The positive button opens this app's details page in system settings so permissions can be
    // granted there; the negative button only closes the dialog.
    private fun showPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.run {
            setMessage(R.string.permission_title)
            // 授权
            setPositiveButton(R.string.permission_granted) { _, _ ->
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:$packageName")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                startActivity(intent)
            }
            setNegativeButton(R.string.permission_canceled, null)
            show()
        }
    }

    private fun setupBottomNavigation() {
        setupViewPager()
        // A null tint list keeps the icons' own colours, so the normal and selected mipmaps show
        // as drawn.
        navigation.itemIconTintList = null
        navigation.setOnNavigationItemSelectedListener(navigationListener)
        // 默认显示Home
        val item = navigation.menu.findItem(R.id.navHome)
        // Setting selectedItemId invokes navigationListener, so the listener has to be attached
        // first.
        navigation.selectedItemId = item.itemId
    }

    private fun setupViewPager() {
        mainAdapter = MainFragmentPagerAdapter(supportFragmentManager)
        fragments = arrayOf(HomeFragment(), MallFragment(), MineFragment())
        mainAdapter.setFragments(fragments)
        viewPager.run {
            adapter = mainAdapter
            offscreenPageLimit = 4
            // 禁止左右滑动
            setScanScroll(false)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    LogUtil.verbose(LOGGER_TAG, "--- onPageScrollStateChanged --- state: $state")
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    LogUtil.verbose(LOGGER_TAG, "--- onPageScrolled ---")
                }

                override fun onPageSelected(position: Int) {
                    LogUtil.verbose(LOGGER_TAG, "--- onPageSelected --- position: $position")
                    // Keeps the bar in step when the page changes by any route; menu item index
                    // equals page position.
                    navigation.menu.getItem(position).isChecked = true
                    resetTabIcons()
                    selectTab(navigation.menu.getItem(position))
                }
            })
        }
    }

    private fun checkOtaUpdate() {
        // Without Wi-Fi, updateTask stays uninitialized.
        if (NetworkUtils.isWifiConnected(applicationContext)) { // Wifi自动更新
            updateTask = AppUpgradeTask(this)
            updateTask.startUpgrade(OtaUtils.UpgradeWay.MAIN)
        }
    }

    // Shown from onCreate when no network is available, with a single confirm button that just
    // dismisses it.
    private fun showNetworkErrorDialog() {
        val dialog = SingleButtonAlertDialog()
        val bundle = Bundle()
        bundle.putString("title", "当前网络异常，请检查网络后重试！")
        bundle.putString("button", "我知道了")
        try {
            this@MainActivity.runOnUiThread {
                dialog.arguments = bundle
                dialog.show(supportFragmentManager, "deviceAlert")
                dialog.setListener(object : SingleButtonAlertDialog.ButtonListener {
                    override fun onConfirm() {
                        dialog.dismiss()
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Calls loadMarketPage on the fragment stored at MALL's index.
    private fun refreshMallFragment() {
        (fragments?.get(FragmentType.MALL.ordinal) as MallFragment).loadMarketPage()
    }

    // Ordinals double as pager positions, menu item indexes and indexes into fragments.
    enum class FragmentType {
        HOME,
        MALL,
        MINE
    }

    companion object {
        private const val LOGGER_TAG = "MainActivity"
        /**
         * Kept in the companion so ids keep growing across recreated activities within the same
         * process.
         */
        private var notificationId = 0
    }


}
