/*
 * Callback2 delivering a String, used by DeviceRepository.fetchDevicesByIds.
 */
package com.raltevio.elink

interface StatusCallback : Callback2<String>
