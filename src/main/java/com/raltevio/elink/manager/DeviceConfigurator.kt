/*
 * Defines the vendor contract for login and device configuration. The start*Config methods take a
 * Context and report a configured device through DeviceBlock. The start*Flow methods and
 * startSubConfigWithoutContext report completion through Block, and DeviceConfigImpl calls them
 * for retries.
 */
package com.raltevio.elink.manager

import android.content.Context
import com.raltevio.elink.type.ProductDetail

interface DeviceConfigurator {

    fun startWifiFlow(okBlock:Block,errBlock:ErrorBlock)
    fun startWiredFlow(okBlock:Block,errBlock:ErrorBlock)

    fun startLogin(account: String, plainText: String, okBlock: StringBlock, errBlock: ErrorBlock)

    fun startWifiConfig(context: Context, param: ConfigParam.WifiParam, requestCode: Int, okBlock: DeviceBlock, errBlock: ErrorBlock)
    fun startWiredConfig(context: Context, param: ConfigParam.WiredParam, requestCode: Int, okBlock: DeviceBlock, errBlock: ErrorBlock)
    fun startSubConfig(context: Context, param: ConfigParam.SubParam, requestCode: Int, okBlock: DeviceBlock, errBlock: ErrorBlock)
    fun startSubConfigWithoutContext(param:ConfigParam.SubParam,okBlock: Block,errBlock: ErrorBlock)

    /**
     * Reports description data through ConfigDescBlock rather than a device.
     */
    fun startProductConfig(productDetail: ProductDetail, okBlock: ConfigDescBlock, errBlock: ErrorBlock)
}
