/*
 * Gson model of one page of ElinkMessage results, with total, page and length counters beside the
 * list.
 */
package com.raltevio.elink.type

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PageMessage{
    @SerializedName("total")
    @Expose
    var total = 0

    @SerializedName("page")
    @Expose
    var page = 0

    @SerializedName("length")
    @Expose
    var length = 0

    /**
     * Starts as an empty list, so a response with no list key reads as an empty page.
     */
    @SerializedName("list")
    @Expose
    var list: List<ElinkMessage> = arrayListOf()

    override fun toString(): String {
        return "PageMessage(total='$total', page='$page', length='$length', list='$list')"
    }
}
