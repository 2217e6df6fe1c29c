package com.letv.tracker.env;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级描述了平台注册。
 *
 */
public class Registry {
  private ProviderEntry providers = new ProviderEntry();
  private ServiceEntry services = new ServiceEntry();
  private List<AppEntry> entries = new ArrayList<>();

  /**
   * Package-private, so only classes in this package, such as Hardware, create one.
   */
  Registry() {}

  /**
   * Live list; entries added here or via addEntry are the same list.
   */
  public List<AppEntry> getEntries() {
    return entries;
  }

  /**
   * @param entry the entry to add
   */
  public void addEntry(AppEntry entry) {
    entries.add(entry);
  }

  /**
   * @return the providers
   */
  public ProviderEntry getProviders() {
    return providers;
  }

  /**
   * @return the services
   */
  public ServiceEntry getServices() {
    return services;
  }

}
