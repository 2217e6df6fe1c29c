/*
 * Callback2 delivering a String, used by ItemManager's single-house operations.
 */
package com.raltevio.elink

interface IdCallback : Callback2<String>
