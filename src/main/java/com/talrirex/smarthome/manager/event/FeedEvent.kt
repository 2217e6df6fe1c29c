package com.talrirex.smarthome.manager.event

/**
 * @param errorCode 错误码
 */
data class FeedEvent(val errorCode: Int)
