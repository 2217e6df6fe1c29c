/*
 * Immutable pair of icon and description strings with data-class equality.
 */
package com.talrirex.jdsdk.device

data class JdDeviceConfigDesc(val icon: String, val desc: String)
