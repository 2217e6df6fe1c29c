/*
 * Drives LePlayService through its AIDL binder in Robolectric, against TVs served on 127.0.0.1.
 * Before each test, the service is created and its onBind binder is wrapped as ILePlayService,
 * with a callback that collects added devices. Robolectric only records the services the code
 * starts, so runServices builds or destroys MdnsService instances. waitFor runs that and idles the
 * main looper on every poll, which is what lets discovery make progress. discover starts a TV that
 * advertises over mDNS, scans, and checks the reported host and ports. The remaining tests build
 * the mirror, remote-view and file-transfer activities and services directly, and tearDown
 * unbinds, destroys the mDNS services and stops every TV.
 */
package com.pritelor.source.smartlink.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Looper
import com.pritelor.dnssd.DNSSDEmbedded
import com.pritelor.source.aidl.DeviceCallback
import com.pritelor.source.aidl.DeviceInfo
import com.pritelor.source.aidl.ILePlayService
import com.pritelor.source.discovery.service.MdnsService
import com.pritelor.source.file.FilesChooserActivity
import com.pritelor.source.file.FilesTransActivity
import com.pritelor.source.file.FilesTransServer
import com.pritelor.source.mirror.MirrorActivity
import com.pritelor.source.rvc.protocol.RvcMainProcess
import com.pritelor.source.rvc.ui.RvcMainActivity
import com.pritelor.source.smartlink.jni.ShadowJninterface
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowWifiInfo
import standin.leplay.StandInTv
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The TV link through its entry point, the bound LePlayService, against the stand-in TV on
 * 127.0.0.1: find it over mDNS, connect, send keys, text, an app start and a photo.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowJninterface::class])
class TvLinkTest {
    /**
     * A getter, so every use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ServiceController<LePlayService>
    private lateinit var service: ILePlayService
    private val tvs = ArrayList<StandInTv>()
    private val mdns = ArrayList<ServiceController<MdnsService>>()
    /**
     * A thread-safe list, because callbacks append to it while waitFor polls it.
     */
    private val added = CopyOnWriteArrayList<DeviceInfo>()

    @Before
    fun bindService() {
        // the phone's network address on this machine
        DNSSDEmbedded.setInterfaceAddress(InetAddress.getByName("127.0.0.1"))
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"))
        shadowOf(wifi).setConnectionInfo(info)

        controller = Robolectric.buildService(LePlayService::class.java).create()
        // onBind is called directly. For a local binder, asInterface returns the service's own
        // stub, so calls stay in-process.
        service = ILePlayService.Stub.asInterface(controller.get().onBind(Intent(app, LePlayService::class.java)))
        service.LeRegisterDeviceCallback(object : DeviceCallback.Stub() {
            override fun onDeviceAdded(udn: String?, deviceInfo: DeviceInfo?) { if (deviceInfo != null) added.add(deviceInfo) }
            override fun onDeviceRemoved(udn: String?) {}
            override fun onDeviceConnected(udn: String?) {}
            override fun onDeviceDisconnected(udn: String?) {}
            override fun onMessage(udn: String?, message: String?) {}
        }, 0)
    }

    @After
    fun tearDown() {
        controller.get().onUnbind(Intent())
        mdns.forEach { it.destroy() }
        tvs.forEach { it.stop() }
    }

    /** Does what the system does with the services the code starts and stops. */
    private fun runServices() {
        val shadowApp = shadowOf(app)
        while (true) {
            // Stops are handled before starts, so a stop followed by a start leaves one fresh
            // MdnsService and not a destroyed one.
            val stopped = shadowApp.nextStoppedService ?: break
            if (stopped.component?.className == MdnsService::class.java.name) {
                mdns.forEach { it.destroy() }
                mdns.clear()
            }
        }
        while (true) {
            val started = shadowApp.nextStartedService ?: break
            if (started.component?.className == MdnsService::class.java.name) {
                // Builds the service with the started intent, creates it, and runs onStartCommand
                // with flags 0 and startId 1.
                mdns.add(Robolectric.buildService(MdnsService::class.java, started).create().startCommand(0, 1))
            }
        }
    }

    /**
     * Returns false on timeout rather than throwing, so each caller writes its own assertion
     * message.
     */
    private fun waitFor(timeoutMs: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            runServices()
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun discover(name: String, id: String): DeviceInfo {
        // The ports are given as 0 and read back through controlPort and httpPort, which the
        // discovered entry must match.
        val tv = StandInTv(name, id, 0, 0).start().advertise()
        tvs.add(tv)
        service.LeScanDevices(0)
        // Up to 15 seconds, because mDNS answers take longer than the other waits here.
        assertTrue("the TV is found over mDNS", waitFor(15000) { service.LeGetDeviceList(-1).any { it.deviceId == id } })
        val found = service.LeGetDeviceList(-1).first { it.deviceId == id }
        assertEquals(name, found.deviceName)
        assertEquals("127.0.0.1", found.deviceHost)
        assertEquals(tv.controlPort(), found.devicePort)
        assertEquals(tv.httpPort(), found.deviceHttpPort)
        return found
    }

    @Test
    fun findsTheTvOverMdnsAndTellsTheCallback() {
        discover("Living room TV", "tv-standin-1")
        assertTrue(waitFor(2000) { added.any { it.deviceId == "tv-standin-1" } })
    }

    @Test
    fun connectsAndSendsARemoteKey() {
        val tv = discover("Bedroom TV", "tv-standin-2")
        // 0 means success, and -1 marks an unknown device, as anUnknownTvIsRefused shows.
        assertEquals(0, service.LeConnectDevice(tv.deviceId, app.packageName))
        assertEquals(0, service.LeSendControlAction(tv.deviceId, "volume_up", null))
        // tvs[0] is the TV created by discover in this test.
        val msg = tvs[0].awaitAction("volume_up", 3000)
        assertNotNull("the TV got the key", msg)
    }

    @Test
    fun sendsTextAndStartsAnAppOnTheTv() {
        val tv = discover("Kitchen TV", "tv-standin-3")
        assertEquals(0, service.LeConnectDevice(tv.deviceId, app.packageName))
        service.LeSendInputText(tv.deviceId, "hello tv")
        assertEquals("hello tv", tvs[0].awaitAction("InputText", 3000)!!.getString("Value"))
        service.LeStartActivity(tv.deviceId, Intent("com.example.PLAY").setPackage("com.example.player"))
        val start = tvs[0].awaitAction("StartActivity", 3000)!!
        // The intent travels as a URI string in Value, and parsing it back gives the same action.
        assertEquals("com.example.PLAY", Intent.parseUri(start.getString("Value"), 0).action)
    }

    @Test
    fun pushesAPhotoThatTheTvFetchesFromThePhone() {
        val tv = discover("Hall TV", "tv-standin-4")
        assertEquals(0, service.LeConnectDevice(tv.deviceId, app.packageName))
        // Byte i is i.toByte(), so the pattern wraps every 256 bytes: byte 300 holds 44.
        val photo = File(app.filesDir, "photo.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The TV fetches the photo from the phone's HTTP server, whose port comes from
        // LeGetHttpServerPort through ShadowJninterface.
        assertTrue(waitFor(3000) { com.pritelor.source.smartlink.jni.Jninterface.LeGetHttpServerPort() > 0 })
        service.LePushMedia(tv.deviceId, Uri.fromFile(photo), JSONObject().put("mediaType", "image/*").toString())
        val push = tvs[0].awaitAction("PushMedia", 3000)!!
        val url = JSONObject(push.getString("Value")).getString("Url")
        // The URL points at the phone on loopback, so the TV can fetch it from this machine.
        assertTrue(url, url.startsWith("http://127.0.0.1:"))
        // fetchedMedia is filled on another thread, so it is read under its own lock.
        assertTrue(waitFor(3000) { synchronized(tvs[0].fetchedMedia) { tvs[0].fetchedMedia[url] != null } })
        assertArrayEquals(photo.readBytes(), tvs[0].fetchedMedia[url])
    }

    @Test
    fun mirrorsThePhoneScreenAfterAskingForScreenCapture() {
        val tv = discover("Den TV", "tv-standin-6")
        assertEquals(0, service.LeConnectDevice(tv.deviceId, app.packageName))
        assertEquals(0, service.LeStartMirror(tv.deviceId))
        assertNotNull(tvs[0].awaitAction("startMirror", 3000))
        val start = shadowOf(app).nextStartedActivity
        assertEquals(MirrorActivity::class.java.name, start.component!!.className)
        // The mirror target is the TV's host with port 7777.
        assertEquals("127.0.0.1:7777", start.getStringExtra("com.pritelor.source.mirror.HOST"))
        // Robolectric can't capture the screen: the activity asks for MediaProjection, and a refusal ends it
        val mirror = Robolectric.buildActivity(MirrorActivity::class.java, start).create().get()
        val ask = shadowOf(mirror).nextStartedActivityForResult
        assertNotNull("MediaProjection is asked for", ask)
        shadowOf(mirror).receiveResult(ask.intent, android.app.Activity.RESULT_CANCELED, null)
        assertTrue(mirror.isFinishing)
    }

    @Test
    fun opensTheRemoteViewWhenTheTvAgrees() {
        val tv = discover("Office TV", "tv-standin-7")
        assertEquals(0, service.LeConnectDevice(tv.deviceId, app.packageName))
        assertEquals(0, service.LeStartRvc(tv.deviceId))
        assertNotNull(tvs[0].awaitAction("startRvc", 3000))
        var started: Intent? = null
        // The TV agrees asynchronously, so this polls for the started activity and keeps it in
        // started.
        assertTrue(waitFor(3000) { started = shadowOf(app).nextStartedActivity; started != null })
        assertEquals(RvcMainActivity::class.java.name, started!!.component!!.className)
        assertEquals("127.0.0.1", started!!.getStringExtra("com.pritelor.source.rvc.ui.HOST"))

        // the remote view shows the TV's frame and sends touches back (the code connects to port 7777)
        tvs[0].serveRemoteView(7777, 0x3366CC, 64, 48)
        val screen = Robolectric.buildActivity(RvcMainActivity::class.java, started).setup().get()
        val canvas = screen.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as RvcMainProcess
        assertTrue("the TV's frame is shown", waitFor(5000) {
            canvas.bitmapData?.bitmapPixels?.get(0) == 0xFF3366CC.toInt()
        })
        // A touch down at (10, 10) must reach the TV as an event string beginning "5;".
        assertTrue(screen.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        val event = tvs[0].remoteViewEvents.poll(3, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue("the TV got the touch: $event", event != null && event.startsWith("5;"))
        screen.finish()
    }

    @Test
    fun sendsAPickedFileToTheTv() {
        // the code sends files to the TV's port 13400
        val tv = StandInTv("Loft TV", "tv-standin-8", 0, 0).start().receiveFiles(13400)
        tvs.add(tv)
        val file = File(app.filesDir, "notes.txt").apply { writeText("shopping list: milk, tea") }
        val chooser = Robolectric.buildActivity(FilesChooserActivity::class.java,
            Intent(app, FilesChooserActivity::class.java).putExtra(FilesChooserActivity.hostAddr, "127.0.0.1:7777")).create().get()
        val pick = shadowOf(chooser).nextStartedActivityForResult
        shadowOf(chooser).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val send = shadowOf(app).nextStartedService
        assertEquals(FilesTransServer::class.java.name, send.component!!.className)
        // Started by hand, because Robolectric only records the service start.
        Robolectric.buildService(FilesTransServer::class.java, send).create().startCommand(0, 1)
        // the transfer shows its progress screen before sending
        var progress: Intent? = null
        // Drains started activities until the transfer's progress screen turns up, and discards
        // the others.
        assertTrue(waitFor(5000) {
            val started = shadowOf(app).nextStartedActivity
            if (started?.component?.className == FilesTransActivity::class.java.name) progress = started
            progress != null
        })
        Robolectric.buildActivity(FilesTransActivity::class.java, progress).create()
        // receivedFiles is filled on the TV's thread, so it is read under its lock.
        assertTrue(waitFor(10000) { synchronized(tv.receivedFiles) { tv.receivedFiles["notes.txt"] != null } })
        assertEquals("shopping list: milk, tea", String(tv.receivedFiles["notes.txt"]!!))
    }

    @Test
    fun aVolumeKeyBeforeTheRemoteViewHasConnectedDoesNotCrash() {
        // no TV answers on 127.0.0.1:7777, so the remote view never gets its connection
        val screen = Robolectric.buildActivity(RvcMainActivity::class.java,
            Intent(app, RvcMainActivity::class.java).putExtra(RvcMainActivity.EXTRA_HOST, "127.0.0.1")).setup().get()
        // No connection exists, so this only has to return without throwing. Reaching finish is
        // the test.
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP))
        screen.onKeyUp(android.view.KeyEvent.KEYCODE_VOLUME_UP, android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_VOLUME_UP))
        screen.finish()
    }

    @Test
    fun theRemoteViewTellsWhenTheTvClosesTheConnection() {
        // a TV that answers the phone's hello with its sizes, ports and capture mode, then closes
        val tv = java.net.ServerSocket()
        // reuseAddress is set before bind, so port 7777 can be bound again soon after earlier
        // tests used it.
        tv.reuseAddress = true
        tv.bind(java.net.InetSocketAddress("127.0.0.1", 7777))
        Thread {
            tv.accept().use { s ->
                val hello = java.io.DataInputStream(s.getInputStream())
                // Reads and ignores the phone's hello, a short, a byte and a boolean, in the order
                // the phone writes them.
                hello.readShort(); hello.readByte(); hello.readBoolean()
                val out = java.io.DataOutputStream(s.getOutputStream())
                // Answers with seven shorts, 64, 48, 64, 48, 0, 0, 0, and a byte 0, then closes
                // the socket when use ends.
                for (size in intArrayOf(64, 48, 64, 48, 0, 0, 0)) out.writeShort(size)
                out.writeByte(0)
                out.flush()
            }
            tv.close()
        }.start()
        val screen = Robolectric.buildActivity(RvcMainActivity::class.java,
            Intent(app, RvcMainActivity::class.java).putExtra(RvcMainActivity.EXTRA_HOST, "127.0.0.1")).setup().get()
        assertTrue("the closed connection is shown", waitFor(5000) {
            val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
            // A ProgressDialog is excluded, because the connecting dialog may also be the latest
            // alert dialog.
            dialog != null && dialog !is android.app.ProgressDialog && dialog.isShowing
                && shadowOf(dialog).message.toString().contains("Server Connection Closed")
        })
        screen.finish()
    }

    @Test
    fun keepsTakingFilesAfterAFailedTransfer() {
        // the code listens on the phone's network address
        val host = com.pritelor.source.rvc.utils.ServiceUtils.getIpAddress() ?: "127.0.0.1"
        // Gets a free port by binding port 0 briefly and closing it before the service listens
        // there.
        val port = java.net.ServerSocket(0).use { it.localPort }
        val files = Robolectric.buildService(FilesTransServer::class.java,
            Intent(app, FilesTransServer::class.java).putExtra(FilesTransServer.Listen_Port, port)).create()
        // With the receive dialog off, files are taken without a prompt. The setting is switched
        // back in finally.
        files.get().setRecvDialogShow(false)
        try {
            files.startCommand(0, 1)
            // the TV gives up before naming the file
            assertTrue(waitFor(3000) {
                // Retried until the service accepts. Each connection closes without sending a
                // name, which makes it the failed transfer.
                try { java.net.Socket(host, port).close(); true } catch (e: java.io.IOException) { false }
            })
            // the next transfer arrives whole
            java.net.Socket(host, port).use { s ->
                val out = java.io.DataOutputStream(s.getOutputStream())
                // Writes, in order, the name with writeUTF, a long of 1, and the content bytes.
                out.writeUTF("second.txt")
                out.writeLong(1)
                out.write("the second file".toByteArray())
                out.flush()
            }
            // Received files are saved under LePlay in external storage.
            val saved = File(android.os.Environment.getExternalStorageDirectory(), "LePlay/second.txt")
            assertTrue("the second file is saved", waitFor(5000) { saved.exists() && saved.readText() == "the second file" })
        } finally {
            // The stop broadcast ends the service, and idling delivers it before the dialog
            // setting is restored.
            app.sendBroadcast(Intent(FilesTransServer.STOP_FILE_Service))
            shadowOf(Looper.getMainLooper()).idle()
            files.get().setRecvDialogShow(true)
        }
    }

    @Test
    fun scansAgainAfterAClientLeavesDuringAScan() {
        val client = object : DeviceCallback.Stub() {
            override fun onDeviceAdded(udn: String?, deviceInfo: DeviceInfo?) {}
            override fun onDeviceRemoved(udn: String?) {}
            override fun onDeviceConnected(udn: String?) {}
            override fun onDeviceDisconnected(udn: String?) {}
            override fun onMessage(udn: String?, message: String?) {}
        }
        // A second client joins and then leaves while its scan is running.
        service.LeRegisterDeviceCallback(client, 0)
        service.LeScanDevices(0)
        service.LeUnregisterDeviceCallback(app.packageName, client)
        // Clears recorded broadcasts, so only the second scan's broadcasts are checked.
        shadowOf(app).clearBroadcastIntents()
        service.LeScanDevices(0)
        // The second scan must broadcast DISCOVERY_STARTED again even though a client left during
        // the first.
        assertTrue("the later scan runs", shadowOf(app).broadcastIntents.any { it.action == "android.leplay.intent.action.DISCOVERY_STARTED" })
    }

    @Test
    fun addsATvByItsIpAddress() {
        // the code reaches a TV given by IP on its fixed ports (HTTP 8520, control 25430)
        val tv = StandInTv("Study TV", "tv-standin-5", 8520, 25430).start()
        tvs.add(tv)
        // LeSetRemoteIp returns the device id of the TV it reaches at that IP, or null when none
        // answers, as in anUnknownTvIsRefused.
        assertEquals("tv-standin-5", service.LeSetRemoteIp("127.0.0.1"))
        assertEquals("Study TV", service.LeGetDeviceInfo("tv-standin-5").deviceName)
        assertEquals(0, service.LeConnectDevice("tv-standin-5", app.packageName))
        service.LeSendControlAction("tv-standin-5", "home", null)
        assertNotNull(tv.awaitAction("home", 3000))
    }

    @Test
    fun anUnknownTvIsRefused() {
        // An id the service never found gives -1 for both connecting and sending.
        assertEquals(-1, service.LeConnectDevice("no-such-tv", app.packageName))
        assertEquals(-1, service.LeSendControlAction("no-such-tv", "up", null))
        assertEquals(null, service.LeSetRemoteIp("127.0.0.2"))
    }
}
