package com.talrirex.smarthome.manager.event

/**
 * @param type 刷新类型
 */
data class RefreshEvent(val type: Int)
