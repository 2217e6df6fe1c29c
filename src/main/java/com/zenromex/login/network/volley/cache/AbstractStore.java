package com.zenromex.login.network.volley.cache;

import com.zenromex.login.network.bean.LetvBaseBean;
import com.zenromex.login.network.volley.callback.Store;

/**
 * <p>描述：抽象存储数据类</p>
 */
public abstract class AbstractStore<T extends LetvBaseBean> implements Store<T>{
    // 无实现，抽象类继承存储接口即可
}
