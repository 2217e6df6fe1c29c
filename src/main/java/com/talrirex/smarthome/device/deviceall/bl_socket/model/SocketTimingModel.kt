/*
 * Serializable record of one socket schedule: on and off times, an enabled flag, and the weekdays
 * it repeats.
 */
package com.talrirex.smarthome.device.deviceall.bl_socket.model

import java.io.Serializable

data class SocketTimingModel(var openTime: String,//开灯时间
                             var closeTime: String,//关灯时间
                             var isOn: Boolean,//是否开启
                             var repeatWeekDate: MutableList<String>): Serializable{//重复日期
}
