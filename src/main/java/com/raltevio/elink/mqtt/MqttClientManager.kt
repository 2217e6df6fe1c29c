/*
 * Keeps one MQTT client for the SDK and turns incoming JSON messages into calls on registered
 * listeners. start marks the manager running and connects at once. A coroutine, launched when the
 * object is first used, re-checks the connection every 30 seconds under the object's lock.
 * connectClient connects, installs the message callback and then starts the status and alarm
 * subscriptions. parseMessage reads each body's msgType envelope, picks the matching entry in
 * messageHandlers, rebinds the payload to that entry's class and calls its block once for each
 * listener; start, isValid and the poll check all lock on the object.
 */
package com.raltevio.elink.mqtt

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.raltevio.elink.impl.CallbackRegistry
import com.raltevio.elink.impl.ListenerRegistry
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.House
import com.raltevio.elink.type.Room
import com.raltevio.elink.type.Scene
import com.raltevio.elink.type.SharedRequestStatus
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.SdkLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions

object MqttClientManager {
    /**
     * Current client; stop disconnects it only when it reports itself connected, and null is
     * handled by the safe calls.
     */
    internal var mqttClient: MqttClient? = null

    private val started = AtomicBoolean(false)

    private val initialized = AtomicBoolean(false)

    /**
     * Set by start and cleared by stop; isValid requires it along with a matching token.
     */
    internal val running = AtomicBoolean(false)

    internal val paused = AtomicBoolean(false)
    internal val reconnecting = AtomicBoolean(false)

    /**
     * Token that isValid compares against; start does not assign it in this object.
     */
    internal var token: String? = null

    /**
     * A custom getter, so each access builds a new SdkLogger tagged with this class name.
     */
    internal val logger get() = SdkLogger("MqttClientManager")

    //添加轮询的任务(30秒)
    private var pollJob = GlobalScope.launch {
        // Runs for the life of the process; nothing in this object cancels pollJob.
        while (true) {
            // An exception thrown by the check is logged and the loop goes on to the next pause.
            AsyncUtils.runOrLogException {
                // Under the same lock as start(), so a check never opens a second client while
                // start() is connecting one.
                synchronized(MqttClientManager) { CheckConnectionTask() }
            }
            // The pause is thirty one-second delays with a yield after each, so the coroutine
            // gives way between steps.
            repeat(30) {
                AsyncUtils.delaySeconds(1)
                yield()
                // return@repeat only leaves the current iteration's lambda, so the remaining
                // iterations still run.
                if (!running.get()) {
                    return@repeat
                }
            }
            yield()
        }
    }

    /**
     * Routing table from msgType to payload class, listener set and handler; parseMessage takes
     * the first entry whose type matches, so order only matters if a type were listed twice, and
     * an unknown type does nothing.
     */
    private val messageHandlers = listOf(
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("device_status", DeviceStatusMsg::class.java, CallbackRegistry.deviceListeners.keys) { l, m ->
            DispatchStatus(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("device_online", DeviceStatusMsg::class.java, CallbackRegistry.deviceListeners.keys) { l, m ->
            OnlineDispatcher(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("device_add", ELinkIdMsg::class.java, CallbackRegistry.deviceListeners.keys) { l, m ->
            DeviceInfoFetcher(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("device_delete", Device::class.java, CallbackRegistry.deviceListeners.keys) { l, m ->
            DeviceEventDispatcher(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("device_aliasname", DeviceAliasMsg::class.java, CallbackRegistry.deviceListeners.keys) { l, m ->
            AliasDispatcher(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("house_add", House::class.java, CallbackRegistry.houseListeners.keys) { l, m ->
            HouseAddedDispatcher(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("house_update", House::class.java, CallbackRegistry.houseListeners.keys) { l, m ->
            HouseAddedDispatcher(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("house_del", HouseDelMsg::class.java, CallbackRegistry.houseListeners.keys) { l, m ->
            LinkBodyForwarder()(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("room_add", Room::class.java, CallbackRegistry.roomListeners.keys) { l, m ->
            PayloadForwarder()(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("room_update", Room::class.java, CallbackRegistry.roomListeners.keys) { l, m ->
            PayloadFlagForwarder()(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("room_del", Room::class.java, CallbackRegistry.roomListeners.keys) { l, m ->
            PayloadValueForwarder()(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("room_device_add", RoomDevices::class.java, CallbackRegistry.roomListeners.keys) { l, m ->
            PairForwarder()(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("room_device_delete", RoomDevices::class.java, CallbackRegistry.roomListeners.keys) { l, m ->
            PairFlagForwarder()(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("scene_add", Scene::class.java, CallbackRegistry.sceneListeners.keys) { l, m ->
            SceneForwarder()(l, m)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("scene_update", Scene::class.java, CallbackRegistry.sceneListeners.keys) { l, m ->
            SceneChangedDispatch(m)(l)
        },
        @Suppress("UNCHECKED_CAST")
        MsgProcessData("scene_delete", SceneMsg::class.java, CallbackRegistry.sceneListeners.keys) { l, m ->
            SceneRemovedDispatch(m)(l)
        },
        MsgProcessData("device_need_upgrade", FirmwareVersionMsg::class.java, ListenerRegistry.listeners.keys) { o, m ->
            FirmwareDispatch(m)(o)
        },
        MsgProcessData("device_event_report", DeviceEventMsg::class.java, CallbackRegistry.deviceListeners.keys) { o, m ->
            MappingDispatch(m)(o)
        },
        MsgProcessData("device_shared_delete", DeviceSharedDeleteMsg::class.java, CallbackRegistry.deviceListeners.keys) { o, m ->
            SharedDeleteDispatch(m)(o)
        },
        MsgProcessData("device_share_owner_status", DeviceShareStatusMsg::class.java, CallbackRegistry.deviceListeners.keys) { o, m ->
            AcceptDispatch(m)(o)
        },
        MsgProcessData("device_share_cancel", DeviceSharedDeleteMsg::class.java, CallbackRegistry.deviceListeners.keys) { o, m ->
            SharedDeleteValueDispatch(m)(o)
        },
    )

    /**
     * Locks on the object, the same monitor the poll loop uses, so the immediate connect and a
     * poll check never run together.
     */
    @Synchronized
    fun start(token: String) {
        running.set(true)
        // Connects at once; the 30-second poll only checks and restores the connection later.
        AsyncUtils.runOrLogException {
            ConnectIfNeeded(token)()
        }
    }

    /**
     * Not synchronized, so it can run while start or a poll check holds the lock.
     */
    fun stop() {
        running.set(false)
        // The closer is closed when the block ends, even if the disconnect throws.
        ClientCloser().use {
            logger.debug("stop 1")
            // runCatching swallows any disconnect failure, so stop never throws from here.
            runCatching {
                if (mqttClient?.isConnected == true) {
                    // Paho's disconnectForcibly waits up to 100 ms for in-flight work to finish
                    // before closing.
                    mqttClient?.disconnectForcibly(100)
                }
            }
            logger.debug("stop 2")
        }
    }

    @Synchronized
    internal fun isValid(token: String): Boolean = AsyncUtils.runSafely(false) {
        running.get() && this.token == token
    }

    internal fun startHeartbeat() {
        AsyncUtils.runOrLogException {
            StatusSubscribeAction()()
        }
    }

    internal fun startPolling() {
        AsyncUtils.runOrLogException {
            AlarmSubscribeAction()()
        }
    }

    /**
     * Connect is timed by measureBlock, and the later steps run only if it returns without
     * throwing.
     */
    internal fun connectClient(
        action: String,
        client: MqttClient,
        options: MqttConnectOptions,
    ) {
        AsyncUtils.measureBlock("mqtt connect", ConnectClient(client, options))
        // The callback is set before the subscriptions below, so messages from them have a handler
        // to arrive at.
        client.setCallback(MqttConnectionCallback())
        logger.debug("mqtt connect status is ${client.isConnected}")
        startHeartbeat()
        startPolling()
    }

    /**
     * One routing entry: a message type, the class its payload binds to, the listeners to notify
     * and the handler called for each.
     */
    private data class MsgProcessData<T, L>(
        val type: String,
        val cls: Class<T>,
        val listeners: Set<L>,
        val block: (L, T) -> Unit,
    ) {
        /**
         * Lists every field, including the handler lambda's default string form.
         */
        override fun toString(): String =
            "MsgProcessData(type='$type', cls=$cls, listeners=$listeners, block=$block)"
    }

    /**
     * Expects a body shaped like {"msgType": ..., "msg": {...}}; a null or empty body parses to
     * null and returns without dispatch.
     */
    internal fun parseMessage(body: String?) {
        try {
            val r = Gson().fromJson(body, ResponseMsg::class.java)

            if (r == null) {
                return
            }
            // A msgType with no entry is silently ignored.
            messageHandlers.firstOrNull { h ->
                h.type == r.msgType
            }?.also {
                // The cast erases the entry's generic types so one dispatchMessage call serves
                // every entry.
                @Suppress("UNCHECKED_CAST")
                dispatchMessage(r.msg, it as MsgProcessData<Any?, Any?>)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Because ResponseMsg.msg is declared Any, Gson first reads it as plain maps and lists;
     * writing it back to JSON and parsing again binds it to data.cls.
     */
    private fun <T, R> dispatchMessage(message: Any?, data: MsgProcessData<T, R>) {
        // 将msg转回JSON后按对应的消息类型重新解析
        val obj = Gson().fromJson(Gson().toJson(message), data.cls)
        // Each listener is called in the set's iteration order; an exception from one skips those
        // after it.
        for (listener in data.listeners) {
            data.block(listener, obj)
        }
    }

    /**
     * Envelope for every incoming message; msg stays untyped until a handler's class is known.
     */
    data class ResponseMsg(
        @SerializedName("msgType")
        val msgType: String,
        @SerializedName("msg")
        val msg: Any,
    )

    /**
     * Payload of device_event_report, a device id and a list of event/value pairs.
     */
    internal data class DeviceEventMsg(
        @SerializedName("elinkId")
        val deviceId: String,
        @SerializedName("timestamp")
        val timestamp: String,
        @SerializedName("data")
        val data: List<DeviceEventEntry>,
    ) {
        inner class DeviceEventEntry(
            @SerializedName("event")
            val event: String,

            @SerializedName("value")
            val value: String,
        )
    }

    /**
     * Payload of both device_status and device_online.
     */
    data class DeviceStatusMsg(
        @SerializedName("elinkId")
        val deviceId: String,
        @SerializedName("deviceStatus")
        val deviceStatus: Map<String, String>,
        @SerializedName("houseId")
        val houseId: String,
        @SerializedName("roomId")
        val roomId: String,
    )

    data class DeviceAliasMsg(
        @SerializedName("elinkId")
        val deviceId: String,
        @SerializedName("aliasName")
        val aliasName: String,
        @SerializedName("houseId")
        val houseId: String,
        @SerializedName("roomId")
        val roomId: String,
    )

    data class ELinkIdMsg(
        @SerializedName("elinkId")
        val elinkId: String,
    )

    data class SceneMsg(
        @SerializedName("houseId")
        val houseId: String,
        @SerializedName("sceneId")
        val sceneId: String,
    )

    /**
     * Payload of device_need_upgrade, whose handler is fed ListenerRegistry's listeners rather
     * than CallbackRegistry's.
     */
    internal data class FirmwareVersionMsg(
        @SerializedName("elinkId")
        val elinkId: String,
        @SerializedName("requestId")
        val requestId: String,
        @SerializedName("params")
        val params: FirmwareParam,
    )

    internal data class FirmwareParam(
        @SerializedName("currentVersion")
        val currentVersion: String,
        @SerializedName("newVersion")
        val newVersion: String,
        @SerializedName("message")
        val message: String,
    )

    data class HouseDelMsg(
        @SerializedName("token")
        val token: String,
        @SerializedName("houseId")
        val houseId: String,
    )

    data class RoomDevices(
        @SerializedName("roomId")
        val roomId: String,
        @SerializedName("deviceList")
        val deviceList: List<String>,
    )

    /**
     * Shared by device_shared_delete and device_share_cancel; every field is nullable with an
     * empty-string default.
     */
    internal data class DeviceSharedDeleteMsg(
        @SerializedName("elinkId")
        val elinkId: String? = "",
        @SerializedName("ownerUid")
        val ownerUid: String? = "",
        @SerializedName("shareUid")
        val shareUid: String? = "",
    )

    @Suppress("MemberVisibilityCanBePrivate")
    internal data class DeviceShareStatusMsg(
        @SerializedName("accept")
        private val _accept: Int? = 0,
        @SerializedName("elinkId")
        val elinkId: String? = "",
        @SerializedName("ownerUid")
        val ownerUid: String? = "",
        @SerializedName("shareUid")
        val shareUid: String? = "",
    ) {
        // Maps the raw accept number to the status whose id equals it, and gives null when no
        // status matches or accept is null.
        val requestStatus: SharedRequestStatus?
            get() = SharedRequestStatus.values().firstOrNull { s -> s.id == _accept }
    }

    /**
     * Describes an alarm record with a token; no handler in messageHandlers binds to it.
     */
    internal data class AlarmFromJson(
        @SerializedName("createTime")
        val createTime: String,
        @SerializedName("elinkId")
        val elinkId: String,
        @SerializedName("houseId")
        val houseId: String,
        @SerializedName("id")
        val id: String,
        @SerializedName("message")
        val message: String,
        @SerializedName("token")
        val token: String,
    )
}
