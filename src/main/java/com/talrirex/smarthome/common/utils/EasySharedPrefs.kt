/*
 * Wraps one SharedPreferences file for reading and writing booleans through a single process-wide
 * object. obtain builds the instance from the caller's context. The constructor stores the
 * application context, the preferences and one shared editor in companion fields. Every instance
 * therefore works on whichever file was opened last. Writes go through that single editor and are
 * applied with SharedPreferencesCompat.EditorCompat.
 */
package com.talrirex.smarthome.common.utils

import android.content.Context
import android.content.SharedPreferences
import android.support.v4.content.SharedPreferencesCompat
import android.util.Log

import java.util.HashSet

class EasySharedPrefs private constructor(context: Context, spName: String = defaultSpName) {

    companion object {
        private var logTag = "talrirex"
        private var defaultSpName = "SharedData"
        private lateinit var context: Context
        private lateinit var sharedPreferences: SharedPreferences
        private lateinit var editor: SharedPreferences.Editor
        private val editorCompat = SharedPreferencesCompat.EditorCompat.getInstance()
        private var instance: EasySharedPrefs? = null
        private val EMPTY_VALUE = ""
        private val keySet = HashSet<String>(0)
        private var currentSpName = defaultSpName

        /**
         * Creates a new instance when none is cached or when the open file is not the default one;
         * otherwise it returns the cached instance. This call always opens the default file.
         */
        fun obtain(context: Context): EasySharedPrefs {
            if (instance == null || currentSpName != defaultSpName) {
                instance = EasySharedPrefs(context)
            }
            return instance!!
        }
    }

    /**
     * Keeps only the application context, so the static field never holds on to the caller's
     * Activity.
     */
    init {
        val applicationContext = context.applicationContext
        EasySharedPrefs.context = applicationContext
        EasySharedPrefs.sharedPreferences = EasySharedPrefs.context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        EasySharedPrefs.editor = EasySharedPrefs.sharedPreferences.edit()
        EasySharedPrefs.currentSpName = spName
        Log.i(EasySharedPrefs.logTag, "EasySP: $currentSpName")
    }

    /**
     * Applies each put at once rather than batching, then returns the cached instance so calls can
     * be chained.
     */
    fun putBoolean(key: String, b: Boolean): EasySharedPrefs? {
        editor.putBoolean(key, b)
        editorCompat.apply(editor)
        return EasySharedPrefs.instance
    }

    /**
     * Returns z when the key has never been stored.
     */
    @JvmOverloads
    fun getBoolean(key: String, z: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, z)
    }
}
