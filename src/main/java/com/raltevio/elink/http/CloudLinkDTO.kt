package com.raltevio.elink.http

/**
 * The common shape of a cloud response: its status tells success from failure.
 */
interface CloudLinkDTO {
    val isSuccess: Boolean

    enum class Status(val value: Int) {
        SUCCESS(0)
    }
}
