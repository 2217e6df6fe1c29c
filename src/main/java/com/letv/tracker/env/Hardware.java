/*
 * Gathers one device's description: a property list, an app list, and single Manufacturer,
 * Version, SystemInfo, Registry and NetworkInfo2 objects. All of these are created with the
 * Hardware, so their getters never return null. Callers fill the nested objects through the
 * returned references. Registry can be built here because its constructor is package-private. Type
 * and model stay null until set.
 */
package com.letv.tracker.env;

import com.letv.tracker2.msg.bean.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * 硬件状态包括操作系统级别的状态，服务和API的状态， 以及网络状态。
 *
 */
public class Hardware {
  private List<Property> items = new ArrayList<Property>();
  private List<AppInfo> infos = new ArrayList<>();
  private Manufacturer manufacturer = new Manufacturer();
  private Version version = new Version();
  private SystemInfo state = new SystemInfo();
  private Registry registry = new Registry();
  private NetworkInfo2 network = new NetworkInfo2();
  private Type type;
  private String model;

  public enum Type {
    Phone, Router,
  };

  /**
   * @return the items
   */
  public List<Property> getItems() {
    // Returns the live list, so what callers add shows up here, just as with addItem.
    return items;
  }

  /**
   * @param type the type to set
   */
  public void setType(Type type) {
    this.type = type;
  }


  /**
   * add item to list.
   *
   * @param item Property
   */
  public void addItem(Property item) {
    items.add(item);
  }

  /**
   * @param model the model to set
   */
  public void setModel(String model) {
    this.model = model;
  }

  /**
   * Nothing here adds to this list; callers fill it through the returned reference.
   */
  public List<AppInfo> getInfos() {
    return infos;
  }

  public Manufacturer getManufacturer() {
    return manufacturer;
  }

  public String getModel() {
    return model;
  }

  public Version getVersion() {
    return version;
  }

  public SystemInfo getState() {
    return state;
  }

  public Registry getRegistry() {
    return registry;
  }

  public NetworkInfo2 getNetwork() {
    return network;
  }
}
