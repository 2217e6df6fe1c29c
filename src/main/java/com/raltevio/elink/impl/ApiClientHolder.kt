package com.raltevio.elink.impl

import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.FamilySceneApi

/**
 * FamilySceneApi 客户端入口。
 */
internal val client: FamilySceneApi = ApiClient.instance.getSceneService()
