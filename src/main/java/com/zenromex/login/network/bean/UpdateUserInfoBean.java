package com.zenromex.login.network.bean;

/**
 * 修改用户资料的结果, result为1时成功
 */
public class UpdateUserInfoBean implements LetvBaseBean {

    private static final long serialVersionUID = 1L;

    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }


}
