/*
 * Inserts one bound-TV row through the ContentResolver at BindDeviceContract.contentUri and
 * queries it back, checking that the provider answering that URI under Robolectric stores and
 * returns the name and uuid.
 */
package com.talrirex.smarthome.remotecontrol.db

import android.content.ContentValues
import com.talrirex.smarthome.remotecontrol.db.DbContract.BindDeviceContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteControlProvidersTest {
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    @Test
    fun boundTvIsStoredAndReadBackThroughTheManifestProvider() {
        val row = ContentValues().apply {
            put("device_name", "Living room TV")
            put("device_uuid", "uuid-1")
            put("device_status", 1)
        }
        val uri = resolver.insert(BindDeviceContract.contentUri, row)
        assertNotNull(uri)
        // The projection fixes the column order, so index 0 is device_name and 1 is device_uuid;
        // use closes the cursor.
        resolver.query(BindDeviceContract.contentUri, arrayOf("device_name", "device_uuid"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Living room TV", it.getString(0))
            assertEquals("uuid-1", it.getString(1))
        }
    }
}
