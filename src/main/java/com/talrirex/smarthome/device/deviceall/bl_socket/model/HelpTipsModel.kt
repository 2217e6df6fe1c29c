/*
 * Holds one help tip as a title paired with its content text.
 */
package com.talrirex.smarthome.device.deviceall.bl_socket.model

data class HelpTipsModel(
    val title: String,
    val content: String
)
