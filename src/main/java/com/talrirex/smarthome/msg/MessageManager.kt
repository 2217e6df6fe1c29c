/*
 * Singleton that wraps the ElinkSdk message service for loading and deleting house messages, and
 * shapes SDK messages into MsgInfo rows for a message list grouped by day. createChildMessage
 * turns each ElinkMessage into a child row carrying a seconds timestamp and its date and time
 * strings. groupMessages then rebuilds a flat list in which a group header row comes before the
 * children of each day. Each header gets its label from getDayLabel and its end timestamp from
 * getDayEndTime. The load calls pass the fixed pageSize and hand SDK results straight on to the
 * caller's callback.
 */
package com.talrirex.smarthome.msg

import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.InfoCallback
import com.raltevio.elink.StatusCallback
import com.raltevio.elink.type.ElinkMessage
import com.raltevio.elink.type.PageMessage
import com.talrirex.smarthome.App
import com.talrirex.smarthome.R
import com.talrirex.smarthome.common.utils.LogUtil
import com.talrirex.smarthome.msg.model.MsgCenterInfo
import com.talrirex.smarthome.msg.model.MsgCenterInfo.MsgInfo
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar

/**
 * 消息中心管理类
 */
class MessageManager {

    private val TAG = "MessageManager"

    private var messageList = ArrayList<com.raltevio.elink.type.ElinkMessage>()

    companion object {
        // Page size is sent to the SDK as a string, and every load call uses 200.
        private var pageSize = "200"

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MessageManager() }
    }

    private fun getStringById(resId: Int): String {
        return App.getInstance().resources.getString(resId)
    }

    /**
     * time is seconds relative to the start of today. Above 0 gives today, and -86400..0 gives
     * yesterday. Below -172800 gives the message's own date. Anything else gives the
     * day-before-yesterday label. For example, a message 30 hours before midnight gives time
     * -108000, which is the day-before-yesterday label.
     */
    private fun getDayLabel(data: MsgInfo): String {
        val time = data.msgTimeStamp - getTodayStartSeconds()
        val label: String
        if (time > 0) {
            label = getStringById(R.string.my_message_today)
        } else if (time >= -86400) {
            label = getStringById(R.string.my_message_yesterday)
        } else if (time < -86400 * 2) {
            label = data.msgDate.orEmpty()
        } else {
            label = getStringById(R.string.my_message_before_yesterday)
        }
        return label
    }

    // 消息所在日（东八区）结束时刻的时间戳，单位秒
    private fun getDayEndTime(data: MsgInfo): Long {
        // Shifts by 8 hours, floors to a whole day and shifts back. For example, timestamp 0 gives
        // (28800/86400)*86400 + 86400 - 28800 = 57600, which is the next midnight at UTC+8.
        val endTime = (data.msgTimeStamp + 28800) / 86400 * 86400 + 86400 - 28800
        return endTime
    }

    /**
     * 获得今天开始时刻时间戳
     */
    fun getTodayStartSeconds(): Long {
        // 一天內的時分秒
        val todayCalendar = GregorianCalendar()
        // Midnight here is taken in the device's default time zone, not the fixed offset that
        // getDayEndTime uses.
        todayCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0)
        todayCalendar.set(GregorianCalendar.MINUTE, 0)
        todayCalendar.set(GregorianCalendar.SECOND, 0)
        todayCalendar.set(GregorianCalendar.MILLISECOND, 0)
        return todayCalendar.timeInMillis / 1000
    }

    fun parseTime(dateString: String, pattern: String): Long {
        val dateFormat = SimpleDateFormat(pattern)
        var date = Date()
        try {
            // If parsing fails, date keeps its initial value, so the current time is returned
            // instead of throwing.
            date = dateFormat.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date.time
    }

    fun createChildMessage(data: ElinkMessage, pos: Int): MsgInfo {
        val message = MsgInfo()
        message.msgCategory = pos
        message.msgType = MsgCenterInfo.childType
        // Parsed milliseconds are divided to whole seconds, which matches the units used by the
        // grouping code.
        message.msgTimeStamp = parseTime(data.createTime, "yyyy-MM-dd HH:mm:ss") / 1000
        message.msgStr = data.message
        message.msgId = data.id
        val dateStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(message.msgTimeStamp * 1000)
        // Formats back to "yyyy-MM-dd HH:mm:ss", so characters 11–16 are HH:mm and characters 0–10
        // are the yyyy-MM-dd date.
        message.msgTime = dateStr.substring(11, 16)
        message.msgDate = dateStr.substring(0, 10)


        LogUtil.debug(TAG, "createChildMessage:data=$data---\n--message=$message")
        return message
    }

    /**
     * Synchronized on the singleton, so concurrent calls cannot interleave while centerInfo.msgs
     * is being replaced.
     */
    @Synchronized
    fun groupMessages(centerInfo: MsgCenterInfo?): MsgCenterInfo? {
        // A null centerInfo throws here, and an empty list returns null rather than the object.
        val msgs = centerInfo!!.msgs
        if (msgs.size == 0) return null
        val newMsgs = ArrayList<MsgInfo>()

        var msgInfo = MsgInfo()
        msgInfo.msgType = MsgCenterInfo.groupType
        msgInfo.isExpanded = true
        msgInfo.hasChildren = true
        msgInfo.msgDate = getDayLabel(msgs[0])
        msgInfo.msgTimeStamp = getDayEndTime(msgs[0])
        msgInfo.addChild(msgs[0])
        newMsgs.add(msgInfo)
        // Each child is added both under its header and to the flat list, and always after its
        // header.
        newMsgs.add(msgs[0])
        for (i in 1 until msgs.size) {
            // A new header starts once a message lies a full day or more before the current
            // header's day end. With messages in descending time order, this gives one header per
            // calendar day.
            if (msgInfo.msgTimeStamp - msgs[i].msgTimeStamp < 86400) {
                msgInfo.addChild(msgs[i])
            } else {
                msgInfo = MsgInfo()
                msgInfo.msgType = MsgCenterInfo.groupType
                msgInfo.isExpanded = true
                msgInfo.hasChildren = true
                msgInfo.msgDate = getDayLabel(msgs[i])
                msgInfo.msgTimeStamp = getDayEndTime(msgs[i])
                msgInfo.addChild(msgs[i])
                newMsgs.add(msgInfo)
            }
            newMsgs.add(msgs[i])
        }
        // The list is replaced in place, so the returned object is the same centerInfo that was
        // passed in.
        centerInfo.msgs.clear()
        centerInfo.addMsgs(newMsgs)
        return centerInfo
    }

    /**
     *加载制定房屋下的消息分页列表
     */
    fun loadHouseMessages(houseId: String, page: String, callback: InfoCallback) {
        ElinkSdk.messageService.fetchDeviceInfo(houseId, page, pageSize, object : InfoCallback {
            override fun onError(errorCode: Int) {
                callback.onError(errorCode)
                LogUtil.debug(TAG, "=======load house message error:$errorCode======")
            }

            override fun onSuccess(data: PageMessage) {
                // The caller's callback runs before the log line, and both callbacks run on
                // whatever thread the SDK uses.
                callback.onSuccess(data)
                LogUtil.debug(TAG, "=======load house message success*page:" + data.page + " *size:" + data.list.size + "======")
            }
        })
    }

    /**
     *加载制定房屋下消息，指定起始时间分页列表
     */
    fun loadHouseMessagesByTime(houseId: String, page: String, startTimeSeconds: String, endTimeSeconds: String, callback: InfoCallback) {
        ElinkSdk.messageService.fetchDeviceInfoDetailed(houseId, page, pageSize, startTimeSeconds, endTimeSeconds, object : InfoCallback {
            override fun onError(errorCode: Int) {
                callback.onError(errorCode)
                LogUtil.debug(TAG, "=======load house message error:$errorCode======")
            }

            override fun onSuccess(data: PageMessage) {
                callback.onSuccess(data)
                LogUtil.debug(TAG, "=======load house message success*page:" + data.page + " *size:" + data.list.size + "======")
            }
        })
    }


    /**
     *删除指定消息
     */
    fun deleteMessages(messageIds: List<String>, callback: StatusCallback) {
        // Sends the whole id list in one SDK call, and a single onError or onSuccess reports the
        // result for all of them.
        ElinkSdk.messageService.fetchDevicesByIds(messageIds, object : StatusCallback {
            override fun onError(errorCode: Int) {
                LogUtil.debug(TAG, "=======delete message error *errorCode:$errorCode======")
                callback.onError(errorCode)
            }

            override fun onSuccess(data: String) {
                LogUtil.debug(TAG, "=======delete message success *:$data======")
                callback.onSuccess(data)
            }
        })
    }
}
