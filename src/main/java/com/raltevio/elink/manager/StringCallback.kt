/*
 * Callback2 fixed to String for SceneManager's save, delete, modify and run calls.
 */
package com.raltevio.elink.manager

import com.raltevio.elink.Callback2

interface StringCallback : Callback2<String>
