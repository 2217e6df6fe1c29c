/*
 * Converts a list to a Gson JSON tree, and hands a receiver value to a block through
 * AsyncUtils.launchOnMain.
 */
package com.raltevio.elink.utils

import com.google.gson.Gson
import com.google.gson.JsonElement

fun List<*>.toJson():JsonElement{
    val gson = Gson()
    val jsonElement = gson.toJsonTree(this)
    return jsonElement
}

fun <T> T.runWithValue(block:(T)->Unit){
    AsyncUtils.launchOnMain {  block(this@runWithValue) }
}
