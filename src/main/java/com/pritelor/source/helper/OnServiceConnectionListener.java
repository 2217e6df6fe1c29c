/*
 * Callback contract that LePlayManager uses to report gaining and losing its service binding, with
 * error codes for the disconnect reason.
 */
package com.pritelor.source.helper;

public interface OnServiceConnectionListener {

    /** 正常退出 */
    int ERROR_SERVICE_NORMAL_EXIT = 0;
    /** 启动service失败 */
    int ERROR_START_SERVICE_FAILED = -1;
    /** AIDL接口绑定的时候返回null */
    int ERROR_AIDL_RETURN_NULL = -2;
    /** 服务运行过程非正常退出 */
    int ERROR_SERVICE_ABNORMAL_EXIT = -3;

    void onServiceConnected();
    /**
     * 服务断开回调
     *
     * @param errorCode 错误码
     */
    void onServiceDisconnected(int errorCode);
}
