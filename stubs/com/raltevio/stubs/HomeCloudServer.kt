// Stand-in for the home cloud that com.raltevio.elink talks to (accounts, friends, houses, rooms,
// devices, scenes, device and scene sharing, message log, products, feedback) and the app's OTA service
// (upgrade profiles, APK and H5 bundle downloads), which can't be had here. A
// plain in-memory server on 127.0.0.1 (com.sun.net.httpserver) answering the retrofit services'
// paths from what the requests send, with the envelope ResponseDTO reads (status 0 = success,
// otherwise result holds {code, message}). Each change (a command on a device, a device bound,
// unbound or renamed, a house added or updated, a scene changed or deleted) is pushed as a
// {msgType, msg} message to /sub/status/<token> on the MQTT broker (MqttBroker). Tuya interop: it
// hands out pairing tokens, learns through the TuyaConfig stand-in's listener which configuration
// the app started, and lets the devices the test places in `nearby` join (a Wi-Fi device only with
// its network's ssid and password, a sub-device only while its gateway's discovery is on).
package com.raltevio.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class HomeCloudServer(private val brokerUrl: String? = null) {
    private val gson = Gson()
    private val ids = AtomicInteger(1)
    private lateinit var server: HttpServer

    /** houseId -> house: one added through the cloud names its creator (ownerUid), the one user it is listed to; one placed without an owner is listed to all */
    val houses = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val rooms = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val devices = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val scenes = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val shares = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    val sceneShares = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    val messages = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    val feedbacks = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    /** phone number -> uid of the accounts that signed in */
    val users = ConcurrentHashMap<String, String>()
    /**
     * The account (SSO) server the cloud asks which account a token belongs to (its /SdkAccount/checkTk
     * and getUserByID); the user is keyed by that account. Without one, each token is an account of its own.
     */
    var accountServer: String? = null
    /** session token -> uid */
    val sessions = ConcurrentHashMap<String, String>()
    /** uid -> the JD access token of the JD account bound to it */
    val jdTokens = ConcurrentHashMap<String, String>()

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"

    fun start(): HomeCloudServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        com.tuya.smart.config.TuyaConfig.listener = com.tuya.smart.config.TuyaConfig.Listener { mode, ssid, password, token -> onTuyaConfig(mode, ssid, password, token) }
        return this
    }

    fun stop() = server.stop(0)

    private fun nextId(prefix: String) = "$prefix${ids.getAndIncrement()}"

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val raw = ex.requestBody.readBytes()
        val text = String(raw, Charsets.UTF_8)
        val token = ex.requestHeaders.getFirst("token") ?: ""
        if (path == "iptv/api/apk/getUpgradeProfile" || files.containsKey(path)) return ota(ex, path)
        val reply: Pair<Int, Any?> = try {
            if (path.startsWith("api/v2/feedback") || path.startsWith("api/v1/psfeedback")) {
                feedback(path, text)
            } else {
                val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).let { if (it.isJsonObject) it.asJsonObject else JsonObject().apply { add("list", it) } }
                0 to route(path, token, body)
            }
        } catch (e: CloudError) {
            e.code to mapOf("code" to e.code, "message" to e.message)
        }
        val out = if (path.startsWith("api/v2/feedback") || path.startsWith("api/v1/psfeedback")) gson.toJson(reply.second)
        else gson.toJson(mapOf("request" to path, "requestId" to nextId("r"), "result" to reply.second, "status" to reply.first))
        val bytes = out.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    class CloudError(val code: Int, message: String) : Exception(message)

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    private fun JsonObject.need(key: String): String = str(key) ?: throw CloudError(1001, "missing $key")
    private fun <T> MutableMap<String, T>.need(id: String, what: String): T = get(id) ?: throw CloudError(1002, "no such $what $id")

    private fun uidOf(token: String) = sessions[token] ?: throw CloudError(401, "not logged in")

    /** The uid of the account the sign-in token belongs to, as the account server answers (refused if it knows none). */
    private fun accountOf(token: String): String {
        val sso = accountServer ?: return "u-" + token.hashCode().toUInt().toString(16)
        fun ask(call: String) = JsonParser.parseString(java.net.URL("$sso/SdkAccount/$call").readText()).asJsonObject
            .takeIf { it.str("status") == "1" }?.getAsJsonObject("bean")
        val uid = ask("checkTk?tk=" + java.net.URLEncoder.encode(token, "UTF-8"))?.str("result") ?: throw CloudError(401, "unknown account token")
        ask("getUserByID/uid/$uid/dlevel/total")?.str("mobile")?.let { users[it] = uid }
        return uid
    }

    private fun route(path: String, token: String, b: JsonObject): Any? = when (path) {
        // account
        "api/account/login" -> {
            val uid = accountOf(token)
            val session = "s-" + java.util.UUID.randomUUID() + "-" + uid
            sessions[session] = uid
            mapOf("familyId" to "", "token" to session)
        }
        "api/account/logout" -> { sessions.remove(token); mapOf("familyId" to "", "token" to "") }
        "api/account/queryuid" -> mapOf("userId" to (users[b.need("phone")] ?: throw CloudError(1003, "unknown phone")))
        "api/account/queryinfobyuid" -> mapOf("nickName" to "user ${b.need("uid")}", "picture" to "")
        "api/friend/list" -> { val me = uidOf(token); shares.filter { it["ownerUid"] == me }.groupBy { it["shareUid"] }.map { (uid, l) -> mapOf("friendUid" to uid, "nickName" to "user $uid", "picture" to "", "shareDeviceCount" to l.size, "shareSceneCount" to 0) } }
        // JD account binding: the auth code from the JD cloud is swapped for a JD access token kept per user
        "api/jd/access" -> { val me = uidOf(token); val t = "jdt-" + b.need("code").hashCode().toUInt().toString(16); jdTokens[me] = t; mapOf("accessToken" to t) }
        "api/jd/token" -> { val t = jdTokens[uidOf(token)]; mapOf("accessToken" to (t ?: ""), "needLogin" to if (t == null) "1" else "0") }
        "api/jd/userinfo" -> { val t = jdTokens[uidOf(token)] ?: throw CloudError(1004, "no JD account bound"); mapOf("uid" to "jd-" + t.removePrefix("jdt-"), "user_nick" to "JD ${t.takeLast(4)}", "avatar" to "") }
        "api/jd/unregister" -> { jdTokens.remove(uidOf(token)) ?: throw CloudError(1004, "no JD account bound"); mapOf<String, Any>() }
        // houses
        "api/house/query" -> { val me = uidOf(token); houses.values.filter { (it["ownerUid"] ?: me) == me } }
        "api/house/add" -> { val me = uidOf(token); val id = nextId("h"); houses[id] = gson.fromJson(b, MutableMap::class.java).let { @Suppress("UNCHECKED_CAST") (it as MutableMap<String, Any?>) }.apply { put("houseId", id); put("ownerUid", me) }; notify(token, "house_add", houses[id]); mapOf("houseid" to id) }
        "api/house/update" -> { val h = houses.need(b.need("houseId"), "house"); b.entrySet().forEach { (k, v) -> h[k] = gson.fromJson(v, Any::class.java) }; notify(token, "house_update", h); mapOf("houseid" to h["houseId"]) }
        "api/house/delete" -> { val id = b.need("houseId"); houses.remove(id) ?: throw CloudError(1002, "no such house $id"); mapOf("houseid" to id) }
        // rooms
        "api/familyroom/query" -> rooms.values.filter { it["houseId"] == b.str("houseId") }
        "api/familyroom/add" -> { val h = b.need("houseId"); houses.need(h, "house"); val id = nextId("r"); rooms[id] = mutableMapOf("houseId" to h, "roomId" to id, "roomName" to b.str("roomName"), "icon" to (b.str("icon") ?: "")); mapOf("roomId" to id) }
        "api/familyroom/rename" -> { rooms.need(b.need("roomId"), "room")["roomName"] = b.need("roomName"); mapOf("roomId" to b.need("roomId")) }
        "api/familyroom/delete" -> { rooms.remove(b.need("roomId")) ?: throw CloudError(1002, "no such room"); mapOf("roomId" to b.need("roomId")) }
        "api/familyroom/adddevices", "api/familyroom/deldevices" -> {
            val roomId = b.need("roomId"); rooms.need(roomId, "room")
            val list = b.getAsJsonArray("deviceList") ?: b.getAsJsonArray("elinkIds") ?: b.getAsJsonArray("deviceIds") ?: b.getAsJsonArray("list")
            list?.forEach { devices[it.asString]?.set("roomId", if (path.endsWith("adddevices")) roomId else "") }
            mapOf("roomId" to roomId)
        }
        "api/familyroom/querydevices" -> devices.values.filter { it["roomId"] == b.need("roomId") }
        // devices
        "api/platform/appbind" -> {
            val id = b.need("elinkId"); val house = b.need("houseId")
            devices[id] = mutableMapOf("elinkId" to id, "houseId" to house, "roomId" to (b.str("roomId") ?: ""), "roomName" to "",
                "aliasName" to (b.str("name") ?: id), "modelName" to (b.str("typeId") ?: ""), "productKey" to (b.str("typeId") ?: ""),
                "manufacturer" to (b.str("manufacturer") ?: ""), "h5Router" to "", "imgUrl" to "", "isOnline" to "1", "position" to "0",
                "status" to mutableMapOf<String, String>(), "mainAttr" to "power", "conditionAttr" to "", "actionAttr" to "", "isShared" to false, "shareDetail" to ownShare(sessions[token]))
            notify(token, "device_add", mapOf("elinkId" to id))
            listOf(devices[id])
        }
        "api/platform/appunbind" -> { val d = devices.remove(b.need("elinkId")) ?: throw CloudError(1002, "no such device"); notify(token, "device_delete", d); mapOf("elinkId" to b.need("elinkId")) }
        "api/familydevice/listdetail" -> devices.values.filter { it["houseId"] == b.need("houseId") && (b.str("elinkId") == null || it["elinkId"] == b.str("elinkId")) }
        "api/familydevice/detail" -> devices.need(b.need("elinkId"), "device")
        // with params it sets the device's attributes (an alarm's AlarmStatus) as a command does, else its name
        "api/familydevice/rename" -> if (b.has("params")) route("api/familydevice/operate", token, b) else { val d = devices.need(b.need("elinkId"), "device"); d["aliasName"] = b.need("name"); notify(token, "device_aliasname", mapOf("elinkId" to d["elinkId"], "aliasName" to d["aliasName"], "houseId" to d["houseId"], "roomId" to d["roomId"])); mapOf("elinkId" to d["elinkId"]) }
        // each device's new position comes under deviceTypeId
        "api/familydevice/syncorder" -> { b.getAsJsonArray("deviceIds")?.forEach { e -> val o = e.asJsonObject; devices[o.str("elinkId")]?.set("position", o.need("deviceTypeId")) }; mapOf<String, Any>() }
        "api/familydevice/operate" -> {
            val d = devices.need(b.need("elinkId"), "device")
            @Suppress("UNCHECKED_CAST") val status = d["status"] as MutableMap<String, String>
            b.getAsJsonArray("params")?.forEach { p -> p.asJsonObject.entrySet().forEach { (k, v) -> status[k] = v.asString } }
            notify(token, "device_status", mapOf("elinkId" to d["elinkId"], "deviceStatus" to status, "houseId" to d["houseId"], "roomId" to d["roomId"]))
            log(token, d, "status $status")
            mapOf("elinkId" to d["elinkId"])
        }
        // scenes
        "api/familyscene/listall" -> scenes.values.filter { it["houseId"] == b.need("houseId") }
        "api/familyscene/add" -> { val id = nextId("sc"); val last = scenes.values.filter { it["houseId"] == b.str("houseId") }.maxOfOrNull { "${it["position"]}".toIntOrNull() ?: 0 } ?: 0; scenes[id] = toMap(b).apply { put("sceneId", id); put("position", "${last + 1}") }; mapOf("sceneId" to id) }
        "api/familyscene/modify" -> { val id = b.need("sceneId"); val old = scenes.need(id, "scene"); scenes[id] = toMap(b).apply { put("position", old["position"]) }; notify(token, "scene_update", scenes[id]); mapOf("sceneId" to id) }
        "api/familyscene/delete" -> { scenes.remove(b.need("sceneId")) ?: throw CloudError(1002, "no such scene"); notify(token, "scene_delete", mapOf("houseId" to b.str("houseId"), "sceneId" to b.need("sceneId"))); mapOf("sceneId" to b.need("sceneId")) }
        "api/familyscene/query" -> scenes.need(b.need("sceneId"), "scene")
        "api/familyscene/execute" -> { runActions(token, scenes.need(b.need("sceneId"), "scene")); mapOf("sceneId" to b.need("sceneId")) }
        "api/familyscene/syncorder" -> { b.getAsJsonArray("list")?.forEach { e -> scenes[e.asJsonObject.str("sceneId")]?.set("position", e.asJsonObject.str("position")) }; mapOf<String, Any>() }
        // device sharing
        "api/sharedevice/share" -> {
            val me = uidOf(token); val target = b.need("shareUid")
            val ids = b.getAsJsonArray("elinkId").map { it.asString }
            val ok = ids.filter { devices.containsKey(it) }
            ok.forEach { shares.add(mutableMapOf("elinkId" to it, "ownerUid" to me, "shareUid" to target, "permission" to b.str("permission"), "accept" to 0)) }
            mapOf("successList" to ok, "failureList" to ids - ok.toSet())
        }
        "api/sharedevice/devices" -> devices.values.filter { it["houseId"] == b.need("houseId") }.map { d ->
            mapOf("elinkId" to d["elinkId"], "alias" to d["aliasName"], "imgUrl" to d["imgUrl"],
                "shareList" to shares.filter { it["elinkId"] == d["elinkId"] }.map { mapOf("friendUid" to it["shareUid"], "statusDesc" to shareStatus(it), "createTime" to "0") })
        }.filter { (it["shareList"] as List<*>).isNotEmpty() }
        "api/sharedevice/request", "api/sharedevice/othershare" -> { val me = uidOf(token); shares.filter { it["shareUid"] == me }.map { s -> val d = devices[s["elinkId"]]; mapOf("elinkId" to s["elinkId"], "alias" to d?.get("aliasName"), "imgUrl" to (d?.get("imgUrl") ?: ""), "friendUid" to s["ownerUid"], "statusDesc" to shareStatus(s), "createTime" to "0") } }
        "api/sharedevice/accept" -> { val me = uidOf(token); shares.filter { it["elinkId"] == b.need("elinkId") && it["shareUid"] == me }.forEach { it["accept"] = b.str("accept")?.toInt() ?: 1 }; mapOf("elinkId" to b.need("elinkId")) }
        "api/sharedevice/permission" -> { shares.filter { it["elinkId"] == b.need("elinkId") && it["shareUid"] == b.str("shareUid") }.forEach { it["permission"] = b.str("permission") }; mapOf("elinkId" to b.need("elinkId")) }
        "api/sharedevice/cancel", "api/sharedevice/del" -> { shares.removeIf { it["elinkId"] == b.need("elinkId") && (it["shareUid"] == b.str("shareUid") || it["ownerUid"] == b.str("ownerId") || it["shareUid"] == sessions[token]) }; mapOf("elinkId" to b.need("elinkId")) }
        // scene sharing
        "api/sharescene/share" -> { val me = uidOf(token); val id = b.need("sceneId"); scenes.need(id, "scene"); sceneShares.add(mutableMapOf("sceneId" to id, "ownerUid" to me, "shareUid" to b.need("shareUid"), "permission" to b.str("permission"), "accept" to 0)); mapOf("sceneId" to id) }
        "api/sharescene/listall" -> { val me = uidOf(token); scenes.values.filter { it["houseId"] == b.need("houseId") }.map { sc ->
            mapOf("sceneId" to sc["sceneId"], "sceneName" to sc["sceneName"], "sceneIcon" to (sc["sceneIcon"] ?: ""),
                "shareList" to sceneShares.filter { it["sceneId"] == sc["sceneId"] && it["ownerUid"] == me }.map { mapOf("friendUid" to it["shareUid"], "statusDesc" to shareStatus(it), "createTime" to "0") })
        }.filter { (it["shareList"] as List<*>).isNotEmpty() } }
        // message log
        "api/eiotlog/getbyelinkidall" -> messages.filter { it["elinkId"] == b.need("elinkId") }
        "api/eiotlog/getbytokenandhouseidall" -> messages.filter { it["houseId"] == b.need("houseId") }
        "api/eiotlog/getbyelinkidpage" -> page(messages.filter { it["elinkId"] == b.need("elinkId") }, b)
        "api/eiotlog/getbytokenandhouseidpage" -> page(messages.filter { it["houseId"] == b.need("houseId") && inRange(it, b) }, b)
        "api/eiotlog/deletemany" -> { val ids = b.getAsJsonArray("list").map { it.asString }.toSet(); messages.removeIf { it["id"] in ids }; "${ids.size}" }
        // products
        "api/product/list" -> products
        // Tuya interop: a pairing token, the devices that joined with it, a gateway's sub-device discovery
        "api/tuya/token" -> { val n = ids.getAndIncrement(); val t = mapOf("region" to "AY", "token" to "tk$n", "secret" to "sec$n"); tuyaTokens["AYtk${n}sec$n"] = "tk$n"; t }
        "api/tuya/newdevlist" -> joined(token, b.need("houseId"), tuyaJoined.remove(b.need("deviceToken")).orEmpty(), null)
        "api/tuya/enablesub" -> {
            val gw = devices.need(b.need("elinkId"), "device")
            val on = (b.str("duration")?.toIntOrNull() ?: 0) > 0
            if (on) discovering[gw["elinkId"] as String] = "${System.currentTimeMillis() / 1000}" else discovering.remove(gw["elinkId"])
            mapOf("discoveryTime" to (discovering[gw["elinkId"]] ?: "0"))
        }
        "api/tuya/newsublist" -> {
            val gw = b.need("elinkId")
            val found = if (discovering[gw] == b.need("discoveryTime")) nearby.filter { it["mode"] == "sub" }.also { nearby.removeAll(it) } else emptyList()
            joined(token, b.need("houseId"), found, gw)
        }
        else -> throw CloudError(404, "unknown path $path")
    }



    /** Runs a scene: each of its actions' device controls {elinkId, propName, propValue} is set on the device, as a command would. */
    private fun runActions(token: String, scene: Map<String, Any?>) {
        val controls = (scene["actions"] as? Map<*, *>)?.get("deviceControl") as? List<*> ?: return
        for (c in controls) {
            val item = c as? Map<*, *> ?: continue
            val d = devices[item["elinkId"]] ?: continue
            @Suppress("UNCHECKED_CAST") val status = d["status"] as MutableMap<String, String>
            status["${item["propName"]}"] = "${item["propValue"]}"
            notify(token, "device_status", mapOf("elinkId" to d["elinkId"], "deviceStatus" to status, "houseId" to d["houseId"], "roomId" to d["roomId"]))
            log(token, d, "scene ${scene["sceneName"]}: status $status")
        }
    }

    private val timeFormat get() = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /** Adds an entry to the message log, its createTime as "yyyy-MM-dd HH:mm:ss". */
    fun log(token: String, d: Map<String, Any?>, text: String, at: Long = System.currentTimeMillis()) {
        messages.add(mutableMapOf("id" to nextId("m"), "elinkId" to d["elinkId"], "houseId" to d["houseId"], "token" to token, "message" to text, "createTime" to timeFormat.format(java.util.Date(at))))
    }

    /** Whether a log entry lies in the request's startTime..endTime (epoch seconds), when it names them. */
    private fun inRange(m: Map<String, Any?>, b: JsonObject): Boolean {
        val at = timeFormat.parse("${m["createTime"]}").time / 1000
        return (b.str("startTime")?.toLongOrNull()?.let { at >= it } ?: true) && (b.str("endTime")?.toLongOrNull()?.let { at <= it } ?: true)
    }

    /** A share's state as the SDK shows it: accept 2 (the SDK's acceptShare) agreed, 1 refused, else waiting. */
    private fun shareStatus(share: Map<String, Any?>) = when (share["accept"]) { 2 -> "已同意"; 1 -> "已拒绝"; else -> "等待中" }

    /** The product catalogue the cloud serves. */
    val products = CopyOnWriteArrayList<Map<String, Any?>>()

    /**
     * Devices in range of the app that have not joined yet, each {productKey, mode, ssid?, password?}:
     * mode "ez" (Wi-Fi, joins when the app sends its network's ssid and password), "wired" (a
     * gateway on the LAN) or "sub" (joins a gateway while the gateway's discovery is on).
     */
    val nearby = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    /** pairing string the app hands to the device (region + token + secret) -> token */
    private val tuyaTokens = ConcurrentHashMap<String, String>()
    /** token -> devices that joined with it and wait for the app to ask */
    private val tuyaJoined = ConcurrentHashMap<String, List<MutableMap<String, Any?>>>()
    /** gateway elinkId -> discovery time while its sub-device discovery is on */
    private val discovering = ConcurrentHashMap<String, String>()

    /** A configuration the app started through the Tuya SDK reaches the devices nearby. */
    private fun onTuyaConfig(mode: String, ssid: String?, password: String?, pairing: String) {
        val token = tuyaTokens[pairing] ?: return
        val found = nearby.filter { it["mode"] == mode && (mode != "ez" || (it["ssid"] == ssid && it["password"] == password)) }
        nearby.removeAll(found)
        if (found.isNotEmpty()) tuyaJoined[token] = found
    }

    /** The share detail of a device the account owns (not shared with it). */
    private fun ownShare(owner: String? = null) = mapOf("ownerUid" to (owner ?: ""), "permission" to 0, "createTime" to "0", "status" to 0)

    /** Binds the joined devices into the house, telling the app of each as appbind does, and answers them as a ScanDeviceList. */
    private fun joined(token: String, houseId: String, found: List<Map<String, Any?>>, gateway: String?): Map<String, Any?> {
        val list = found.map { f ->
            val id = nextId("ty")
            devices[id] = mutableMapOf("elinkId" to id, "houseId" to houseId, "roomId" to "", "roomName" to "",
                "aliasName" to (f["name"] ?: id), "modelName" to f["productKey"], "productKey" to f["productKey"],
                "manufacturer" to "tuya", "h5Router" to (f["h5Router"] ?: ""), "imgUrl" to "", "isOnline" to "1", "position" to "0",
                "status" to mutableMapOf<String, String>(), "mainAttr" to "power", "conditionAttr" to "", "actionAttr" to "", "isShared" to false,
                "shareDetail" to ownShare(), "gatewayId" to gateway)
            notify(token, "device_add", mapOf("elinkId" to id))
            mapOf("elinkId" to id, "productKey" to f["productKey"])
        }
        return mapOf("count" to list.size, "devices" to list)
    }

    private fun page(list: List<Map<String, Any?>>, b: JsonObject): Map<String, Any?> {
        val page = b.str("page")?.toIntOrNull() ?: 1
        val size = b.str("pageSize")?.toIntOrNull() ?: 20
        val items = list.drop((page - 1) * size).take(size)
        return mapOf("total" to list.size, "page" to page, "length" to items.size, "list" to items)
    }

    @Suppress("UNCHECKED_CAST")
    private fun toMap(b: JsonObject) = gson.fromJson(b, MutableMap::class.java) as MutableMap<String, Any?>

    private fun feedback(path: String, text: String): Pair<Int, Any?> {
        val id = nextId("fb")
        feedbacks.add(mutableMapOf("id" to id, "path" to path, "body" to text))
        return 0 to mapOf("errno" to 0, "errmsg" to "", "data" to mapOf("id" to id))
    }

    /** An upgrade the OTA service offers: a newer version of a package (the app's APK, the H5 bundle's zip) and its note. */
    class AppUpgrade(val packageName: String, val version: Int, val note: String, val file: ByteArray, val force: Boolean = false)
    /** The offered upgrades, by package name. */
    val upgrades = ConcurrentHashMap<String, AppUpgrade>()
    /** The query of each upgrade check the app made (package, version, type, _ak, _time, _sign). */
    val upgradeChecks = CopyOnWriteArrayList<Map<String, String>>()
    /** Files served as they are, by path (the offered APK). */
    val files = ConcurrentHashMap<String, ByteArray>()

    /** The OTA service: the upgrade profile for the asking package and version, and the APK download. */
    private fun ota(ex: HttpExchange, path: String) {
        val bytes = files[path] ?: run {
            val q = (ex.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
                .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            upgradeChecks.add(q)
            val offer = upgrades[q["package"]]?.takeIf { it.packageName == q["package"] && it.version > (q["version"]?.toIntOrNull() ?: 0) }
            val profile = if (offer == null) mapOf("update" to 0, "version" to (q["version"]?.toIntOrNull() ?: 0), "note" to "", "url" to "", "packageName" to q["package"])
            else {
                val file = "iptv/download/${offer.packageName}-${offer.version}"
                files[file] = offer.file
                mapOf("update" to if (offer.force) 2 else 1, "version" to offer.version, "note" to offer.note, "url" to "$url/$file", "packageName" to offer.packageName)
            }
            gson.toJson(profile).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", if (files.containsKey(path)) "application/octet-stream" else "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Tells the session's app of a change, as a {msgType, msg} push on its status topic. */
    private fun notify(token: String, type: String, msg: Any?) = push("/sub/status/$token", mapOf("msgType" to type, "msg" to msg))

    /** Publishes one push on the broker, as the cloud does when a device changes. */
    fun push(topic: String, message: Any) {
        val url = brokerUrl ?: return
        val client = MqttClient(url, "home-cloud-" + nextId("p"), MemoryPersistence())
        client.connect()
        client.publish(topic, gson.toJson(message).toByteArray(), 1, false)
        client.disconnect()
        client.close()
    }
}
