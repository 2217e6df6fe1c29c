/*
 * Mutable holder for one share record with a friend; sharedInfo starts as the waiting status
 * description and the other fields stay empty until assigned.
 */
package com.raltevio.elink.type

class SharedStatus {
    var sharedInfo: String = SharedRequestStatus.SHARED_STATUS_WAITING.desc

    var friendUid: String = ""
    var friendNickName: String = ""
    var friendIcon: String = ""
    var createTime: String = ""

    override fun toString(): String {
        return "DeviceSharedStatus(sharedInfo='$sharedInfo', friendUid='$friendUid', friendNickName='$friendNickName', friendIcon='$friendIcon', createTime='$createTime')"
    }
}
