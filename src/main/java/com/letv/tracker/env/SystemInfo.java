package com.letv.tracker.env;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类包括有关操作系统的信息。
 */
public class SystemInfo {
  private String kernel;
  /**
   * Zero until setCpuCount is called; the value is not range-checked.
   */
  private int cpuCount;
  private String arch;
  /**
   * Highest cpu0 frequency as read from the kernel, in KHz; null until set.
   */
  private String maxFrequency;
  private List<Object> extras = new ArrayList<>();


  /**
   * @return the kernel
   */
  public String getKernel() {
    // Kernel and arch are null until their setters run.
    return kernel;
  }

  /**
   * @param count the count to set
   */
  public void setCpuCount(int count) {
    this.cpuCount = count;
  }

  /**
   * @param kernel the kernel to set
   */
  public void setKernel(String kernel) {
    this.kernel = kernel;
  }

  /**
   * @return the count
   */
  public int getCpuCount() {
    return cpuCount;
  }

  /**
   * @param arch the arch to set
   */
  public void setArch(String arch) {
    this.arch = arch;
  }

  /**
   * @return the arch
   */
  public String getArch() {
    return arch;
  }


  public String getMaxFrequency() {
    return maxFrequency;
  }

  public void setMaxFrequency(String maxFrequency) {
    this.maxFrequency = maxFrequency;
  }
}
