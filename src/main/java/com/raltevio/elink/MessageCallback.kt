/*
 * Callback2 specialised to deliver a String result on success.
 */
package com.raltevio.elink

interface MessageCallback : Callback2<String>
