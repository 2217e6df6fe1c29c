package com.zenromex.login.network.bean;

import java.io.Serializable;

/**
 * 保存接口返回的数据使用
 * 
 */
public interface LetvBaseBean extends Serializable{

}
