/*
 * Fetches product data from the product service for the server version mapped from a local
 * version, parsing the response's resultJson with Gson into Product or ProductDetail lists. Error
 * codes are recorded in an ELinkResult, but callers receive only the parsed data, so any failure
 * yields an empty list. getProductDetail fetches the device's info, then filters the
 * latest-version detail list by productKey.
 */
package com.raltevio.elink.impl

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.ElinkSdk
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.manager.ProductApi
import com.raltevio.elink.type.CategoryList
import com.raltevio.elink.type.Product
import com.raltevio.elink.type.ProductDetail
import com.raltevio.elink.type.findByLocalVersion
import com.raltevio.elink.type.getLatestVersion
import com.raltevio.elink.utils.AsyncUtils
import java.net.SocketTimeoutException

object ProductRepositoryImpl:ProductApi {

    /**
     * Runs the request synchronously with execute(), then writes the HTTP status, the server error
     * code, -5 (no parsed data), -3 (timeout) or -6 (any other exception) into result.error, which
     * this method never returns.
     */
    override suspend fun getProductList(localVersion: Int): List<Product> {
        val result:ELinkResult<Any?> = ELinkResult(null)

        try {
            val api = ApiClient.productService
            val response = api.getProductList(findByLocalVersion(localVersion).server).execute()
            if(response.isSuccessful){
                val resultDTO = response.body() as? ResponseDTO
                if(resultDTO == null){
                    AsyncUtils.runBlock(ErrorBlock(result))
                }else if(resultDTO.isSuccess){
                    // The anonymous TypeToken keeps the List<Product> element type at runtime, so
                    // Gson builds Product objects rather than generic maps.
                    val rst = resultDTO.gsonOf()?.fromJson<List<Product>>(resultDTO.resultJson,object :TypeToken<List<Product>>(){}.type)
                    rst?.let {
                        result.data = rst
                    }?:AsyncUtils.runBlock { result.error = -5 }//data解析异常没有数据
                }else{
                    result.error = resultDTO.error.code
                }
            }else{
                result.error = response.code()
            }


        }catch (e:SocketTimeoutException){
            result.error = -3
        }catch (e:Exception){
            e.printStackTrace()
            result.error = -6
        }
        // The cast is unchecked; when any failure branch leaves data null, the result is
        // emptyList().
        return (result.data as List<Product>?) ?: emptyList()
    }

    /**
     * Matches the device's productKey against each detail for the latest local version; for
     * example, a device with key A and details keyed A, B, A gives two entries, and no match gives
     * an empty CategoryList.
     */
    override suspend fun getProductDetail(deviceId:String): CategoryList {
        val device = ElinkSdk.deviceService.fetchDeviceInfo(deviceId)
        val list = getDeviceType(getLatestVersion().local)
        val filterList = list.filter {
            it.productKey == device.productKey
        }
        return CategoryList(filterList)
    }

    /**
     * Uses the same request and error handling as getProductList, but parses ProductDetail items
     * and wraps them in a CategoryList.
     */
    override suspend fun getDeviceType(localVersion: Int): CategoryList {
        val result:ELinkResult<Any?> = ELinkResult(null)
        try {
            val api = ApiClient.productService
            val response =api.getProductList(findByLocalVersion(localVersion).server).execute()
            if(response.isSuccessful){
                val resultDTO = response.body() as? ResponseDTO
                if(resultDTO == null){
                    AsyncUtils.runBlock(ErrorBlock(result))
                }else if(resultDTO.isSuccess){
                    val rst = resultDTO.gsonOf()?.fromJson<List<ProductDetail>>(resultDTO.resultJson,object :TypeToken<List<ProductDetail>>(){}.type)
                    rst?.let {
                        result.data = rst
                    }?:AsyncUtils.runBlock { result.error = -5 }//data解析异常没有数据
                }else{
                    result.error = resultDTO.error.code
                }
            }else{
                result.error = response.code()
            }
        }catch (e:SocketTimeoutException){
            result.error = -3
        }catch (e:Exception){
            e.printStackTrace()
            result.error = -6
        }
        val data = (result.data as List<ProductDetail>?)
        return if(data !=null) CategoryList(data) else CategoryList(emptyList())
    }
}
