/*
 * Declares an empty singleton object that has no members and no state.
 */
package com.talrirex.smarthome.common.utils

object CommonUtils
