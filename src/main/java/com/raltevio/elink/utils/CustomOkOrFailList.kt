/*
 * Holds two lists of one type, one for successes and one for failures.
 */
package com.raltevio.elink.utils

data class CustomOkOrFailList<T>(
    val okList:List<T>,
    val failList:List<T>
)
