/*
 * Implements ItemManager for houses by calling the houseService, deviceService and roomService
 * endpoints of ApiClient and turning each reply into either a callback result or a numeric error.
 * Every request goes through the same chain: execute the call synchronously on the background
 * task, check the HTTP status, cast the body to ResponseDTO, check its success flag, then parse
 * resultJson with the Gson it supplies. Listeners go into the shared
 * CallbackRegistry.houseListeners. Because each request blocks on execute(), the several calls
 * made by queryItems run one after another, never in parallel.
 */
package com.raltevio.elink.impl

import com.raltevio.elink.Callback2
import com.raltevio.elink.IdCallback
import com.raltevio.elink.ItemListCallback
import com.raltevio.elink.ItemListener
import com.raltevio.elink.ItemManager
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.http.ApiClient
import com.raltevio.elink.http.ResponseDTO
import com.raltevio.elink.http.HouseIdRespDtos.HouseIdRespDTO
import com.raltevio.elink.http.HouseIdRequestDtos.HouseIdRequestDTO
import com.raltevio.elink.notifyCallbackSuccess
import com.raltevio.elink.type.Device
import com.raltevio.elink.type.House
import com.raltevio.elink.type.Room
import com.raltevio.elink.utils.AsyncUtils
import com.raltevio.elink.utils.SdkLogger
import java.net.SocketTimeoutException

/**
 * Each method runs its requests inside AsyncUtils.launchDefault and passes the outcome to
 * AsyncUtils.runWithCallback. The public methods always pass true as the dispatch flag. The error codes
 * used throughout are -3 for a socket timeout, -4 for a body that is missing or not a ResponseDTO,
 * -5 for no parsed result, and -6 for any other Exception. A non-2xx HTTP response uses the status
 * code itself, e.g. 404.
 */
object HouseServiceImpl : ItemManager {
    /**
     * Runs the same queryHouses chain as queryItems but fills in no counts. The toMain flag is
     * handed to runWithCallback instead of a fixed true, and the parsed list goes to the callback
     * unchanged.
     */
    private fun listHouses(toMain: Boolean, callback: Callback2<List<House>>) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(toMain, callback) {
                val houses: List<House> = try {
                    // execute() blocks the background thread until a reply arrives or the socket
                    // times out. A timeout is caught below and reported as -3.
                    val response = ApiClient.houseService.queryHouses().execute()
                    if (!response.isSuccessful) {
                        // Only the status code survives. The SdkErrorException clause below
                        // rebuilds the exception from errorCode alone, so this message text is not
                        // passed on.
                        throw SdkErrorException(response.code(), "Http错误" + response.code())
                    }
                    // A body of any other type becomes null through the safe cast. It is therefore
                    // reported as -4 instead of failing with a ClassCastException.
                    val responseDTO = response.body() as? ResponseDTO
                    if (null == responseDTO) {
                        throw SdkErrorException(-4)
                    }
                    if (!responseDTO.isSuccess) {
                        // If the DTO reports failure but error is null, the !! throws a
                        // NullPointerException. That exception falls through to the general
                        // Exception clause and becomes -6.
                        throw SdkErrorException(responseDTO.error!!.code, responseDTO.error!!.message)
                    }
                    // A null gsonOf() makes this whole expression null, and Gson also returns null
                    // when resultJson is null; both cases lead to -5. An empty JSON array parses
                    // to an empty list, which passes the check.
                    val result: List<House>? = responseDTO.gsonOf()?.fromJson<List<House>>(
                        responseDTO.resultJson,
                        object : com.google.gson.reflect.TypeToken<List<House>>() {}.type
                    )
                    if (null == result) {
                        throw SdkErrorException(-5)
                    }
                    result
                } catch (e: SdkErrorException) {
                    // This clause sits before the other two, so the codes set above (HTTP status,
                    // -4, -5, server error code) keep their value instead of being turned into -6.
                    // For example, a 404 leaves here as code 404 with no message.
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // Reached only when every check passed and parsing produced a non-null list.
                callback.notifyCallbackSuccess(houses)
            }
        }
    }

    @Synchronized
    override fun registerItemListener(listener: ItemListener) {
        CallbackRegistry.houseListeners.put(listener, Unit)
    }

    /**
     * Sends the given house through houseService.addHouse. It reports the houseId that the server
     * returns in HouseIdRespDTO, not any id carried by the argument.
     */
    override fun queryItem(house: House, callback: IdCallback) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val houseIdRespDTO: HouseIdRespDTO = try {
                    val response = ApiClient.houseService.addHouse(house).execute()
                    if (!response.isSuccessful) {
                        throw SdkErrorException(response.code(), "Http错误" + response.code())
                    }
                    val responseDTO = response.body() as? ResponseDTO
                    if (null == responseDTO) {
                        throw SdkErrorException(-4)
                    }
                    if (!responseDTO.isSuccess) {
                        throw SdkErrorException(responseDTO.error!!.code, responseDTO.error!!.message)
                    }

                    // The reply must parse to a HouseIdRespDTO; a null result here is reported as
                    // -5 before any id is read.
                    val result: HouseIdRespDTO? = responseDTO.gsonOf()?.fromJson<HouseIdRespDTO>(
                        responseDTO.resultJson,
                        object : com.google.gson.reflect.TypeToken<HouseIdRespDTO>() {}.type
                    )
                    if (null == result) {
                        throw SdkErrorException(-5)
                    }
                    result
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // This houseId comes from the parsed server reply.
                callback.notifyCallbackSuccess(houseIdRespDTO.houseId)
            }
        }
    }

    /**
     * Wraps the id in a HouseIdRequestDTO and sends it to houseService.deleteHouse. The parsed
     * reply is only checked for being non-null.
     */
    override fun queryItemById(houseId: String, callback: IdCallback) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val houseIdRespDTO: HouseIdRespDTO = try {
                    val apiResponse = ApiClient.houseService.deleteHouse(HouseIdRequestDTO(houseId)).execute()
                    if (!apiResponse.isSuccessful) {
                        throw SdkErrorException(apiResponse.code(), "Http错误" + apiResponse.code())
                    }
                    val responseDTO = apiResponse.body() as? ResponseDTO
                    if (null == responseDTO) {
                        throw SdkErrorException(-4)
                    }
                    if (!responseDTO.isSuccess) {
                        throw SdkErrorException(responseDTO.error!!.code, responseDTO.error!!.message)
                    }

                    // A null parse still fails the call with -5 even though the parsed value is
                    // never read afterwards.
                    val result: HouseIdRespDTO? = responseDTO.gsonOf()?.fromJson<HouseIdRespDTO>(
                        responseDTO.resultJson,
                        object : com.google.gson.reflect.TypeToken<HouseIdRespDTO>() {}.type
                    )
                    if (null == result) {
                        throw SdkErrorException(-5)
                    }
                    result
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // The callback receives the requested id, not the parsed response
                callback.notifyCallbackSuccess(houseId)
            }
        }
    }

    // Loads all houses, then fills in each house's device and room counts
    override fun queryItems(callback: ItemListCallback) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                // The house list is fetched first. If this request fails, no per-house request is
                // made and the whole call ends with that error.
                val houses: List<House> = try {
                    val response = ApiClient.houseService.queryHouses().execute()
                    if (!response.isSuccessful) {
                        throw SdkErrorException(response.code(), "Http错误" + response.code())
                    }
                    val responseDTO = response.body() as? ResponseDTO
                    if (null == responseDTO) {
                        throw SdkErrorException(-4)
                    }
                    if (!responseDTO.isSuccess) {
                        throw SdkErrorException(responseDTO.error!!.code, responseDTO.error!!.message)
                    }
                    val result: List<House>? = responseDTO.gsonOf()?.fromJson<List<House>>(
                        responseDTO.resultJson,
                        object : com.google.gson.reflect.TypeToken<List<House>>() {}.type
                    )
                    if (null == result) {
                        throw SdkErrorException(-5)
                    }
                    result
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // Logs the number of houses and their names before any counts are filled in.
                SdkLogger.debug("house[" + houses.size + "] " + houses.map { it.houseName })

                // For N houses this loop issues 2N more requests in sequence: the device list,
                // then the room list, for each house. With 3 houses the call makes 7 requests in
                // total. Any failure throws out of the loop, so the callback never gets a partial
                // list, although earlier houses have already been changed in memory.
                for (house in houses) {
                    // Only the size of this list is kept; the device objects themselves are
                    // discarded.
                    val devices: List<Device> = try {
                        val response = ApiClient.deviceService
                            .listDeviceDetail(HouseIdRequestDTO(house.houseId)).execute()
                        if (!response.isSuccessful) {
                            throw SdkErrorException(response.code(), "Http错误" + response.code())
                        }
                        val responseDTO = response.body() as? ResponseDTO
                        if (null == responseDTO) {
                            throw SdkErrorException(-4)
                        }
                        if (!responseDTO.isSuccess) {
                            throw SdkErrorException(responseDTO.error!!.code, responseDTO.error!!.message)
                        }
                        val result: List<Device>? = responseDTO.gsonOf()?.fromJson<List<Device>>(
                            responseDTO.resultJson,
                            object : com.google.gson.reflect.TypeToken<List<Device>>() {}.type
                        )
                        if (null == result) {
                            throw SdkErrorException(-5)
                        }
                        result
                    } catch (e: SdkErrorException) {
                        throw SdkErrorException(e.errorCode)
                    } catch (e: SocketTimeoutException) {
                        e.printStackTrace()
                        throw SdkErrorException(-3)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw SdkErrorException(-6)
                    }
                    // deviceCount is set before the room request runs. A room failure therefore
                    // leaves this house with a new deviceCount and its previous roomCount.
                    house.deviceCount = devices.size

                    val rooms: List<Room> = try {
                        val response = ApiClient.roomService
                            .queryRooms(HouseIdRequestDTO(house.houseId)).execute()
                        if (!response.isSuccessful) {
                            throw SdkErrorException(response.code(), "Http错误" + response.code())
                        }
                        val responseDTO = response.body() as? ResponseDTO
                        if (null == responseDTO) {
                            throw SdkErrorException(-4)
                        }
                        if (!responseDTO.isSuccess) {
                            throw SdkErrorException(responseDTO.error!!.code, responseDTO.error!!.message)
                        }
                        val result: List<Room>? = responseDTO.gsonOf()?.fromJson<List<Room>>(
                            responseDTO.resultJson,
                            object : com.google.gson.reflect.TypeToken<List<Room>>() {}.type
                        )
                        if (null == result) {
                            throw SdkErrorException(-5)
                        }
                        result
                    } catch (e: SdkErrorException) {
                        throw SdkErrorException(e.errorCode)
                    } catch (e: SocketTimeoutException) {
                        e.printStackTrace()
                        throw SdkErrorException(-3)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw SdkErrorException(-6)
                    }
                    // Room count comes from the size of the queryRooms result. An empty list gives
                    // 0.
                    house.roomCount = rooms.size
                }

                // The same House objects parsed from the first reply are passed on, now carrying
                // both counts.
                callback.notifyCallbackSuccess(houses)
            }
        }
    }

    /**
     * Sends the edited house to houseService.updateHouse. The parsed HouseIdRespDTO only has to be
     * non-null, and the callback receives the id taken from the argument.
     */
    override fun updateItem(house: House, callback: IdCallback) {
        AsyncUtils.launchDefault {
            AsyncUtils.runWithCallback(true, callback) {
                val houseIdRespDTO: HouseIdRespDTO = try {
                    val response = ApiClient.houseService.updateHouse(house).execute()
                    if (!response.isSuccessful) {
                        throw SdkErrorException(response.code(), "Http错误" + response.code())
                    }
                    val responseDTO = response.body() as? ResponseDTO
                    if (null == responseDTO) {
                        throw SdkErrorException(-4)
                    }
                    if (!responseDTO.isSuccess) {
                        throw SdkErrorException(responseDTO.error!!.code, responseDTO.error!!.message)
                    }

                    // As in queryItemById, the parse only decides between success and -5.
                    val result: HouseIdRespDTO? = responseDTO.gsonOf()?.fromJson<HouseIdRespDTO>(
                        responseDTO.resultJson,
                        object : com.google.gson.reflect.TypeToken<HouseIdRespDTO>() {}.type
                    )
                    if (null == result) {
                        throw SdkErrorException(-5)
                    }
                    result
                } catch (e: SdkErrorException) {
                    throw SdkErrorException(e.errorCode)
                } catch (e: SocketTimeoutException) {
                    e.printStackTrace()
                    throw SdkErrorException(-3)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw SdkErrorException(-6)
                }
                // Any houseId in the server reply is ignored here. Callers always get back the id
                // they passed in.
                callback.notifyCallbackSuccess(house.houseId)
            }
        }
    }
}
