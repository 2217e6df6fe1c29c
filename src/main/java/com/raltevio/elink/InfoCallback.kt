/*
 * Callback2 delivering one PageMessage, used by DeviceRepository's device info fetches.
 */
package com.raltevio.elink

import com.raltevio.elink.type.PageMessage

interface InfoCallback : Callback2<PageMessage>
