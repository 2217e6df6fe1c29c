package com.zenromex.login.network.api;

/**
 * 资料选择窗口的结果: 地区用onResult(省, 市), 生日与性别用onMessage(值); 取消时值为空
 */
public abstract class UploadCallback {

    public void onResult(String province, String city) {
    }

    public void onMessage(String info) {
    }
}
