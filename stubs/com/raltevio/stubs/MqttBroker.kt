// The MQTT broker the home cloud pushes device changes through: the real Moquette broker
// (io.moquette:moquette-broker from Maven Central), in memory, on 127.0.0.1 and a free port,
// with its telemetry off.
package com.raltevio.stubs

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import java.net.ServerSocket
import java.util.Properties

class MqttBroker {
    private val server = Server()
    var port: Int = 0
        private set
    val url: String get() = "tcp://127.0.0.1:$port"

    fun start(): MqttBroker {
        port = ServerSocket(0).use { it.localPort }
        val props = Properties()
        props.setProperty("host", "127.0.0.1")
        props.setProperty("port", port.toString())
        props.setProperty("websocket_port", "disabled")
        props.setProperty("allow_anonymous", "true")
        props.setProperty("persistence_enabled", "false")
        // no usage report to the outside, and its id file in a temporary folder
        props.setProperty("telemetry_enabled", "false")
        props.setProperty("data_path", java.nio.file.Files.createTempDirectory("moquette").toString())
        server.startServer(MemoryConfig(props))
        return this
    }

    fun stop() = server.stopServer()
}
