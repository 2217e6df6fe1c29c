/*
 * Groups response models for a device profile: a description, a template id, and a map of
 * Device.StatusProfile values keyed by string.
 */
package com.raltevio.elink.http

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.raltevio.elink.type.Device

class DeviceProfileDTOs {
	data class DeviceProfileRespDTO(
		@Expose
		@SerializedName("description")
		var description: String,
		@Expose
		@SerializedName("templateId")
		var templateId: String,
		@Expose
		@SerializedName("profile")
		var profile: Map<String, Device.StatusProfile>
	)
}
