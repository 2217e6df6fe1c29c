package com.talrirex.smarthome.common.utils

import java.net.URLEncoder
import java.security.MessageDigest

/**
 * Signs request parameters: the parameters sorted by name, with the api key and a timestamp,
 * and an MD5 signature over them and the secret.
 */
object SignatureUtil {

    /** Returns the query string ("k=v&...&sign=...") for the parameters. */
    @JvmStatic
    fun signUrl(apiKey: String, secretKey: String, params: Map<String, String>): String {
        val all = sortedMapOf<String, String>()
        all.putAll(params)
        all["_ak"] = apiKey
        all["_time"] = (System.currentTimeMillis() / 1000).toString()
        val plain = StringBuilder()
        val query = StringBuilder()
        for ((k, v) in all) {
            plain.append(k).append(v)
            if (query.isNotEmpty()) query.append('&')
            query.append(k).append('=').append(URLEncoder.encode(v, "UTF-8"))
        }
        plain.append(secretKey)
        query.append("&_sign=").append(md5(plain.toString()))
        return query.toString()
    }

    private fun md5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
