// Stand-in for the home cloud that com.raltevio.elink talks to (accounts, friends, houses, rooms,
// devices, scenes, device sharing, message log, products, feedback), which can't be had here. A
// plain in-memory server on 127.0.0.1 (com.sun.net.httpserver) answering the retrofit services'
// paths from what the requests send, with the envelope ResponseDTO reads (status 0 = success,
// otherwise result holds {code, message}). Each change (a command on a device, a device bound,
// unbound or renamed, a house added or updated, a scene changed or deleted) is pushed as a
// {msgType, msg} message to /sub/status/<token> on the MQTT broker (MqttBroker).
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

    val houses = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val rooms = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val devices = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val scenes = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    val shares = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    val messages = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    val feedbacks = CopyOnWriteArrayList<MutableMap<String, Any?>>()
    /** phone number -> uid of the accounts the cloud knows */
    val users = ConcurrentHashMap<String, String>()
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
        return this
    }

    fun stop() = server.stop(0)

    private fun nextId(prefix: String) = "$prefix${ids.getAndIncrement()}"

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val raw = ex.requestBody.readBytes()
        val text = String(raw, Charsets.UTF_8)
        val token = ex.requestHeaders.getFirst("token") ?: ""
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

    private fun route(path: String, token: String, b: JsonObject): Any? = when (path) {
        // account
        "api/account/login" -> {
            val uid = "u-" + token.hashCode().toUInt().toString(16)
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
        "api/house/query" -> { uidOf(token); houses.values.toList() }
        "api/house/add" -> { uidOf(token); val id = nextId("h"); houses[id] = gson.fromJson(b, MutableMap::class.java).let { @Suppress("UNCHECKED_CAST") (it as MutableMap<String, Any?>) }.apply { put("houseId", id) }; notify(token, "house_add", houses[id]); mapOf("houseid" to id) }
        "api/house/update" -> { val h = houses.need(b.need("houseId"), "house"); b.entrySet().forEach { (k, v) -> h[k] = gson.fromJson(v, Any::class.java) }; notify(token, "house_update", h); mapOf("houseid" to h["houseId"]) }
        "api/house/delete" -> { val id = b.need("houseId"); houses.remove(id) ?: throw CloudError(1002, "no such house $id"); mapOf("houseid" to id) }
        // rooms
        "api/familyroom/query" -> rooms.values.filter { it["houseId"] == (b.str("houseid") ?: b.str("houseId")) }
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
                "status" to mutableMapOf<String, String>(), "mainAttr" to "power", "conditionAttr" to "", "actionAttr" to "", "isShared" to false)
            notify(token, "device_add", mapOf("elinkId" to id))
            listOf(devices[id])
        }
        "api/platform/appunbind" -> { val d = devices.remove(b.need("elinkId")) ?: throw CloudError(1002, "no such device"); notify(token, "device_delete", d); mapOf("elinkId" to b.need("elinkId")) }
        "api/familydevice/listdetail" -> devices.values.filter { it["houseId"] == b.need("houseId") && (b.str("elinkId") == null || it["elinkId"] == b.str("elinkId")) }
        "api/familydevice/detail" -> devices.need(b.need("elinkId"), "device")
        "api/familydevice/rename" -> { val d = devices.need(b.need("elinkId"), "device"); d["aliasName"] = b.need("name"); notify(token, "device_aliasname", mapOf("elinkId" to d["elinkId"], "aliasName" to d["aliasName"], "houseId" to d["houseId"], "roomId" to d["roomId"])); mapOf("elinkId" to d["elinkId"]) }
        "api/familydevice/syncorder" -> { b.getAsJsonArray("deviceIds")?.forEachIndexed { i, e -> devices[e.asJsonObject.str("elinkId")]?.set("position", "$i") }; mapOf<String, Any>() }
        "api/familydevice/operate" -> {
            val d = devices.need(b.need("elinkId"), "device")
            @Suppress("UNCHECKED_CAST") val status = d["status"] as MutableMap<String, String>
            b.getAsJsonArray("params")?.forEach { p -> p.asJsonObject.entrySet().forEach { (k, v) -> status[k] = v.asString } }
            notify(token, "device_status", mapOf("elinkId" to d["elinkId"], "deviceStatus" to status, "houseId" to d["houseId"], "roomId" to d["roomId"]))
            messages.add(mutableMapOf("id" to nextId("m"), "elinkId" to d["elinkId"], "houseId" to d["houseId"], "token" to token, "message" to "status $status", "createTime" to "${System.currentTimeMillis() / 1000}"))
            mapOf("elinkId" to d["elinkId"])
        }
        // scenes
        "api/familyscene/listall" -> scenes.values.filter { it["houseId"] == b.need("houseId") }
        "api/familyscene/add" -> { val id = nextId("sc"); scenes[id] = toMap(b).apply { put("sceneId", id) }; mapOf("sceneId" to id) }
        "api/familyscene/modify" -> { val id = b.need("sceneId"); scenes.need(id, "scene"); scenes[id] = toMap(b); notify(token, "scene_update", scenes[id]); mapOf("sceneId" to id) }
        "api/familyscene/delete" -> { scenes.remove(b.need("sceneId")) ?: throw CloudError(1002, "no such scene"); notify(token, "scene_delete", mapOf("houseId" to b.str("houseId"), "sceneId" to b.need("sceneId"))); mapOf("sceneId" to b.need("sceneId")) }
        "api/familyscene/query" -> scenes.need(b.need("sceneId"), "scene")
        "api/familyscene/execute" -> { scenes.need(b.need("sceneId"), "scene"); mapOf("sceneId" to b.need("sceneId")) }
        "api/familyscene/syncorder" -> mapOf<String, Any>()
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
                "shareList" to shares.filter { it["elinkId"] == d["elinkId"] }.map { mapOf("friendUid" to it["shareUid"], "statusDesc" to "${it["accept"]}", "createTime" to "0") })
        }.filter { (it["shareList"] as List<*>).isNotEmpty() }
        "api/sharedevice/request", "api/sharedevice/othershare" -> { val me = uidOf(token); shares.filter { it["shareUid"] == me }.map { s -> val d = devices[s["elinkId"]]; mapOf("elinkId" to s["elinkId"], "alias" to d?.get("aliasName"), "imgUrl" to (d?.get("imgUrl") ?: ""), "friendUid" to s["ownerUid"], "statusDesc" to "${s["accept"]}", "createTime" to "0") } }
        "api/sharedevice/accept" -> { val me = uidOf(token); shares.filter { it["elinkId"] == b.need("elinkId") && it["shareUid"] == me }.forEach { it["accept"] = b.str("accept")?.toInt() ?: 1 }; mapOf("elinkId" to b.need("elinkId")) }
        "api/sharedevice/permission" -> { shares.filter { it["elinkId"] == b.need("elinkId") && it["shareUid"] == b.str("shareUid") }.forEach { it["permission"] = b.str("permission") }; mapOf("elinkId" to b.need("elinkId")) }
        "api/sharedevice/cancel", "api/sharedevice/del" -> { shares.removeIf { it["elinkId"] == b.need("elinkId") && (it["shareUid"] == b.str("shareUid") || it["ownerUid"] == b.str("ownerId") || it["shareUid"] == sessions[token]) }; mapOf("elinkId" to b.need("elinkId")) }
        // message log
        "api/eiotlog/getbyelinkidall" -> messages.filter { it["elinkId"] == b.need("elinkId") }
        "api/eiotlog/getbytokenandhouseidall" -> messages.filter { it["houseId"] == b.need("houseId") }
        "api/eiotlog/getbyelinkidpage" -> page(messages.filter { it["elinkId"] == b.need("elinkId") }, b)
        "api/eiotlog/getbytokenandhouseidpage" -> page(messages.filter { it["houseId"] == b.need("houseId") }, b)
        "api/eiotlog/deletemany" -> { val ids = b.getAsJsonArray("list").map { it.asString }.toSet(); messages.removeIf { it["id"] in ids }; "${ids.size}" }
        // products
        "api/product/list" -> products
        else -> throw CloudError(404, "unknown path $path")
    }

    /** The product catalogue the cloud serves. */
    val products = CopyOnWriteArrayList<Map<String, Any?>>()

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
