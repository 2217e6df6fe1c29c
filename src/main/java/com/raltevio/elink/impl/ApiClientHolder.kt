package com.raltevio.elink.impl

import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.FamilySceneApi

/**
 * FamilySceneApi 客户端入口。
 */
internal object ApiClientHolder {
    /** Read from the current retrofit on each access, like ApiClient's own services. */
    val client: FamilySceneApi get() = ApiClient.sceneService
}
