/*
 * Callback2 whose success result is a single String.
 */
package com.raltevio.elink

interface TokenCallback : Callback2<String>
