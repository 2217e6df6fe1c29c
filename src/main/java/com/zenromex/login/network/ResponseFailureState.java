package com.zenromex.login.network;

/**
 * 请求失败的原因
 */
public enum ResponseFailureState {
    /** 联网失败 */
    NETWORK_ERROR,
    /** 没有网络 */
    NETWORK_NOT_AVAILABLE,
    /** 服务端返回了错误 */
    SERVER_RESPONSE_ERROR,
    /** 其它 */
    UNKNOWN
}
