/*
 * Plain holder for an account's uid, nickname and icon, each defaulting to empty.
 */
package com.raltevio.elink.type

class LeAccountInfo() {

    var uid = ""

    var nickname = ""

    var icon = ""

    override fun toString(): String {
        return "LeAccountInfo(uid='$uid', nickname='$nickname', icon=$icon)"
    }
}
