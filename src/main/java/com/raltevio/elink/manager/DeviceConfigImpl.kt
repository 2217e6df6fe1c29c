/*
 * Hands device configuration to the vendor configurator that param's product detail supplies,
 * choosing the Wi-Fi, wired or sub-device flow by configType. loadDevices and retryLoad report
 * only through callbacks: -1 when there is no configurator, -2 when param is not the subclass the
 * chosen type needs, and -3 for any other exception. Both methods read param, which only the
 * two-argument constructor sets.
 */
package com.raltevio.elink.manager

import android.content.Context
import com.raltevio.elink.type.DeviceLoader
import com.raltevio.elink.type.ErrorFactory
import com.raltevio.elink.type.ProductConfigType

class DeviceConfigImpl : DeviceLoader {

    constructor(configType: ProductConfigType,param: ConfigParam) : this(configType){
        this.param = param
    }

    private val configType: ProductConfigType
    private lateinit var param: ConfigParam

    constructor(configType: ProductConfigType){
        this.configType = configType
    }

    override fun loadDevices(context: Context, requestCode: Int, okBlock: DeviceBlock, errBlock: ErrorBlock) {
        val instance = param.productDetail.getConfigInstance()
        if(instance!=null){
            // These defaults stay unless a ClassCastException overrides them, so every other
            // exception is reported as -3.
            var errCode = -3
            var errMsg = "未知异常，请联系管理员修复"
            try {
                when(configType){
                    ProductConfigType.WIFI_CONFIG->{
                        // When param is another ConfigParam subclass, for example a SubParam under
                        // WIFI_CONFIG, this cast throws and the error becomes -2.
                        instance.startWifiConfig(context,param as ConfigParam.WifiParam,requestCode,okBlock,errBlock)
                    }
                    ProductConfigType.WIRED_CONFIG->{
                        instance.startWiredConfig(context,
                                param as ConfigParam.WiredParam,requestCode,okBlock,errBlock)
                    }
                    ProductConfigType.SUB_DEV_CONFIG->{
                        instance.startSubConfig(context, param as ConfigParam.SubParam,requestCode,okBlock,errBlock)
                    }
                }
                // Returning after a dispatch that did not throw keeps errBlock from also being
                // invoked.
                return
            }catch (e:ClassCastException){
                errCode = -2
                errMsg = "用户使用了错误的参数构造DeviceConfig对象"
            }catch (e:Exception){
            }
            errBlock.invoke(ErrorFactory.createError(errCode,errMsg))
        }else{
            errBlock.invoke(ErrorFactory.createError(-1,"未找到对应厂商的实现"))
        }
    }

    /**
     * The retry flows need no Context, and only the sub-device branch casts param, so the -2 error
     * can arise only for SUB_DEV_CONFIG.
     */
    override fun retryLoad(okBlock: Block, errBlock: ErrorBlock) {
        val instance = param.productDetail.getConfigInstance()
        if(instance!=null){
            var errCode = -3
            var errMsg = "未知异常，请联系管理员修复"
            try {
                when(configType){
                    ProductConfigType.WIFI_CONFIG->{
                        instance.startWifiFlow(okBlock,errBlock)
                    }
                    ProductConfigType.WIRED_CONFIG->{
                        instance.startWiredFlow(okBlock,errBlock)
                    }
                    ProductConfigType.SUB_DEV_CONFIG->{
                        instance.startSubConfigWithoutContext(param as ConfigParam.SubParam,okBlock,errBlock)
                    }
                }
                return
            }catch (e:ClassCastException){
                errCode = -2
                errMsg = "用户使用了错误的参数构造DeviceConfig对象"
            }catch (e:Exception){
            }
            errBlock.invoke(ErrorFactory.createError(errCode,errMsg))
        }else{
            errBlock.invoke(ErrorFactory.createError(-1,"未找到对应厂商的实现"))
        }
    }


}
