/*
 * Counts retry attempts and reports whether one more is allowed under maxRetries.
 */
package com.zenromex.login.network.volley;

/**
 * 网络请求重试计数器
 */
public class RetryCounter {
  /** 已重试的次数 **/
  private int count;
  /** 最多重试的次数 **/
  private int maxRetries = 0;

  /**
   * 判断是否还可以进行重试
   */
  public boolean retry() {
    count++;
    return count <= maxRetries;
  }

}
