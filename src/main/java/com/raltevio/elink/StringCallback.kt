/*
 * Callback2 delivering a String, used by DeviceService binding and parameter updates.
 */
package com.raltevio.elink

interface StringCallback : Callback2<String>
