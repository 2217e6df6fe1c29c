// Starts the home-cloud stand-ins (the Moquette broker and HomeCloudServer) on 127.0.0.1 and points
// the SDK's own server settings (DomainConfig, then ApiClient and RetrofitClient) and the app's OTA
// servers (OtaUtils) at them. Used by the tests and by the start command.
package com.raltevio.stubs

import com.raltevio.elink.config.DomainConfig
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.RetrofitClient
import com.talrirex.smarthome.common.utils.OtaUtils

object HomeCloud {
    var broker: MqttBroker? = null
        private set
    var cloud: HomeCloudServer? = null
        private set

    fun start(): HomeCloudServer {
        val mqtt = MqttBroker().start()
        val server = HomeCloudServer(mqtt.url).start()
        broker = mqtt
        cloud = server
        DomainConfig.currentDomain = DomainConfig.DomainUrl(mqtt.url, server.url)
        DomainConfig.feedbackUrl = server.url
        OtaUtils.releaseServer = server.url
        OtaUtils.testServer = server.url
        ApiClient.init()
        RetrofitClient.initRetrofit()
        return server
    }

    fun stop() {
        cloud?.stop()
        broker?.stop()
        cloud = null
        broker = null
    }
}
