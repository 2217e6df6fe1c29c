package com.zenromex.login.network.volley.callback;

/**
 * <p>描述: 检查器接口</p>
 */
public interface Checkable {
    /**
     * 检查
     * @return 结果
     */
    public boolean check();
}
