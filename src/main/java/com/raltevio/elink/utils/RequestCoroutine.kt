/*
 * Runs a blocking Retrofit call on the IO dispatcher, turns the response into a typed value or an
 * error code, then reports to an optional RoomRequest callback. Success needs an HTTP success, a
 * ResponseDTO body, its isSuccess flag and a non-null parse of resultJson into T.
 */
package com.raltevio.elink.utils

import com.google.gson.reflect.TypeToken
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.impl.ELinkResult
import com.raltevio.elink.impl.ErrorBlock
import com.raltevio.elink.notifySdkError
import com.raltevio.elink.notifySdkSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Response
import java.net.SocketTimeoutException

/**
 * Inline with reified T so the anonymous TypeToken keeps the concrete target type for Gson.
 */
inline fun <reified T> requestCoroutine(noinline request:()->Response<*>,callback: RoomRequest?,noinline okBlock:(T)->Unit) {
    GlobalScope.launch(Dispatchers.IO) {
        val result = ELinkResult<T>(null)
        try {
            val response = request()
            if (response.isSuccessful) {
                val responseDTO = response.body()
                if (responseDTO !is ResponseDTO) {
                    AsyncUtils.runBlock(ErrorBlock(result))
                } else if(responseDTO.isSuccess){
                    // A null gsonOf() or a null parse result leaves error set to -5.
                    val jsonObject = responseDTO.gsonOf()?.fromJson<T>(responseDTO.resultJson,object: TypeToken<T>(){}.type)
                    if(jsonObject != null){
                        result.data = jsonObject
                    }else{
                       result.error = -5
                    }
                }else{
                    result.error = responseDTO.error.code
                }
            }else{
                result.error = response.code()
            }
        } catch (e: SocketTimeoutException) {
            result.error = -3
        } catch (e: Exception) {
            e.printStackTrace()
            result.error = -6
        }

        val error = result.error
        // Any nonzero code goes to notifySdkError, whether it came from HTTP, the server or a
        // failure; okBlock runs only when data is present.
        if(error != 0){
            callback?.notifySdkError(error)
        }else{
            AsyncUtils.runBlock {
                if(result.data != null ){
                    result.data?.let {
                        okBlock(it)
                        callback?.notifySdkSuccess()
                    }
                }
            }
        }
    }
}
