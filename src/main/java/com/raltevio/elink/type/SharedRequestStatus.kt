/*
 * Enumerates the states of a sharing request, each with a description and a numeric id, and
 * toString shows both.
 */
package com.raltevio.elink.type

enum class SharedRequestStatus( val desc: String, val id: Int ) {

    SHARED_STATUS_WAITING( "等待中", 0 ),
    SHARED_STATUS_ACCEPTED( "已同意", 1 ),
    SHARED_STATUS_REFUSED( "已拒绝", 2 );

    override fun toString(): String {
        return "SharedRequestStatus(desc='$desc', id=$id)"
    }
}
