package com.pritelor.dnssd;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;

/**
 * The embedded mDNS responder that DNSSD's operations run on, here a JmDNS instance. init starts it
 * on its own thread and tells the listeners onStart (or onError); exit closes it and tells them
 * onEnd.
 */
public class DNSSDEmbedded {
    public interface Listener {
        void onStart();

        void onEnd();

        void onError();
    }

    public static final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /** Address of the interface the responder works on; null lets JmDNS pick the host's address. */
    private static volatile InetAddress interfaceAddress = null;
    private static JmDNS jmdns = null;
    private static final Object lock = new Object();

    public static void setInterfaceAddress(InetAddress address) {
        interfaceAddress = address;
    }

    public static void init(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean started;
                synchronized (lock) {
                    try {
                        if (jmdns == null) {
                            InetAddress address = interfaceAddress;
                            jmdns = address == null ? JmDNS.create() : JmDNS.create(address, "leplay-" + address.getHostAddress().replace('.', '-').replace(':', '-'));
                        }
                        started = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        started = false;
                    }
                }
                for (Listener l : new ArrayList<Listener>(listeners)) {
                    if (started) {
                        l.onStart();
                    } else {
                        l.onError();
                    }
                }
            }
        }, "DNSSDEmbedded").start();
    }

    public static void exit() {
        final JmDNS closing;
        synchronized (lock) {
            closing = jmdns;
            jmdns = null;
        }
        DNSSD.clearCache();
        if (closing != null) {
            // close() announces the goodbyes and waits for them, so it runs off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        closing.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, "DNSSDEmbedded-exit").start();
        }
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.onEnd();
        }
    }

    /** The running responder, or null before init or after exit. */
    static JmDNS getJmDNS() {
        synchronized (lock) {
            return jmdns;
        }
    }
}
