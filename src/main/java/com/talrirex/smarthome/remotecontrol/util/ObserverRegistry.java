/*
 * Keeps a static set of observers guarded by the LOCK array. register and unregister ignore null,
 * and because the set is a HashSet, registering the same observer twice leaves one entry; Observer
 * declares no methods.
 */
package com.talrirex.smarthome.remotecontrol.util;

import java.util.HashSet;
import java.util.Set;

public class ObserverRegistry {
    public static byte[] LOCK = new byte[1];
    public static Set<ObserverRegistry.Observer> observers = new HashSet<>();

    public ObserverRegistry() {
    }

    public static void register(ObserverRegistry.Observer observer) {
        if(observer != null) {
            synchronized(LOCK) {
                observers.add(observer);
            }
        }

    }

    public static void unregister(ObserverRegistry.Observer observer) {
        if(observer != null) {
            synchronized(LOCK) {
                observers.remove(observer);
            }
        }

    }

    public interface Observer {
    }
}
