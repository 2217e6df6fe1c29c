/*
 * Provides DNS-SD style browse, resolve and record queries on top of the JmDNS responder from
 * DNSSDEmbedded. Each call throws DNSSDException with SERVICE_NOT_RUNNING when there is no
 * responder. Otherwise it returns a DNSSDService whose stop ends the operation. browse works
 * through a JmDNS listener; resolve and queryRecord run on a shared thread pool and call back on
 * those threads. resolve stores host addresses in hostAddresses, and queryRecord answers only from
 * that map, so a host query succeeds only after a resolve has reached that host.
 */
package com.pritelor.dnssd;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * DNS-SD operations (browse, resolve, record query) on the embedded responder (DNSSDEmbedded).
 * Results are delivered on worker threads.
 */
public class DNSSD {
    /**
     * Error codes passed to operationFailed or carried by DNSSDException.
     */
    public static final int SERVICE_NOT_RUNNING = -65563;
    public static final int NO_SUCH_RECORD = -65554;
    public static final int NO_SUCH_NAME = -65538;
    public static final int DEFAULT_DOMAIN = 0;

    /**
     * The JmDNS lookup timeout and the longest resolve waits for TXT data.
     */
    private static final int RESOLVE_TIMEOUT_MS = 3000;
    private static final String DEFAULT_DOMAIN_NAME = "local.";
    /**
     * A cached pool: each resolve or query runs on its own thread, and idle threads are reused.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool();
    /** Addresses of the hosts met while resolving, by host name, for queryRecord. */
    private static final Map<String, InetAddress[]> hostAddresses = new ConcurrentHashMap<String, InetAddress[]>();

    /**
     * After clearing, queryRecord fails with NO_SUCH_RECORD until another resolve refills the map.
     */
    static void clearCache() {
        hostAddresses.clear();
    }

    private static JmDNS responder() throws DNSSDException {
        JmDNS jmdns = DNSSDEmbedded.getJmDNS();
        if (jmdns == null) {
            throw new DNSSDException(SERVICE_NOT_RUNNING, "the embedded mDNS responder is not running");
        }
        return jmdns;
    }

    private static String withDot(String name) {
        return name.endsWith(".") ? name : name + ".";
    }

    private static String serviceType(String regType, String domain) {
        // For example, "_leplay._tcp" with an empty domain gives "_leplay._tcp.local.".
        return withDot(regType) + withDot(domain == null || domain.length() == 0 ? DEFAULT_DOMAIN_NAME : domain);
    }

    public static DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException {
        // Flags and ifIndex are 0, and the empty domain falls back to "local.".
        return browse(0, 0, regType, "", listener);
    }

    public static DNSSDService browse(int flags, int ifIndex, String regType, String domain,
            final BrowseListener listener) throws DNSSDException {
        final JmDNS jmdns = responder();
        final String type = serviceType(regType, domain);
        final String[] typeAndDomain = splitType(type);
        // A one-slot array lets the listener, built first, pass on the service object created
        // after it.
        final DNSSDService[] self = new DNSSDService[1];
        // JmDNS tells a listener serviceAdded or serviceResolved first, and drops a serviceAdded
        // that comes after a serviceResolved; each instance is reported found once, on the first.
        final Set<String> found = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        final ServiceListener serviceListener = new ServiceListener() {
            @Override
            public void serviceAdded(ServiceEvent event) {
                // The set keeps the first of serviceAdded or serviceResolved and drops the repeat
                // for the same name.
                if (found.add(event.getName())) {
                    listener.serviceFound(self[0], 0, 0, event.getName(), typeAndDomain[0], typeAndDomain[1]);
                }
            }

            @Override
            public void serviceRemoved(ServiceEvent event) {
                // Dropping the name lets an instance that reappears be reported found again.
                found.remove(event.getName());
                listener.serviceLost(self[0], 0, 0, event.getName(), typeAndDomain[0], typeAndDomain[1]);
            }

            @Override
            public void serviceResolved(ServiceEvent event) {
                serviceAdded(event);
            }
        };
        self[0] = new DNSSDService() {
            @Override
            public void stop() {
                jmdns.removeServiceListener(type, serviceListener);
            }

            @Override
            public String toString() {
                return "browse " + type;
            }
        };
        // The listener is registered only after self[0] is set, so no callback sees a null
        // service.
        jmdns.addServiceListener(type, serviceListener);
        return self[0];
    }

    public static DNSSDService resolve(int flags, int ifIndex, final String serviceName, String regType,
            String domain, final ResolveListener listener) throws DNSSDException {
        final JmDNS jmdns = responder();
        final String type = serviceType(regType, domain);
        // stop only sets this flag. The worker checks it and then ends without calling the
        // listener.
        final boolean[] stopped = new boolean[1];
        final DNSSDService service = new DNSSDService() {
            @Override
            public void stop() {
                stopped[0] = true;
            }

            @Override
            public String toString() {
                return "resolve " + serviceName + "." + type;
            }
        };
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ServiceInfo info = jmdns.getServiceInfo(type, serviceName, RESOLVE_TIMEOUT_MS);
                // The responder's SRV and TXT answers arrive apart; a resolve reports both, as
                // DNSServiceResolve does, so it waits for the TXT record too.
                long end = System.currentTimeMillis() + RESOLVE_TIMEOUT_MS;
                // The loop polls every 50 ms until the TXT record has properties, stop is called
                // or 3 s pass. A service whose TXT record is empty therefore waits the full 3 s
                // and is then reported anyway.
                while (info != null && !info.getPropertyNames().hasMoreElements() && !stopped[0]
                        && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupted wait ends the resolve with no callback at all.
                        return;
                    }
                    info = jmdns.getServiceInfo(type, serviceName, RESOLVE_TIMEOUT_MS);
                }
                if (stopped[0]) {
                    return;
                }
                // A failed lookup, a missing host name or port 0 is reported as NO_SUCH_NAME.
                if (info == null || info.getServer() == null || info.getPort() == 0) {
                    listener.operationFailed(service, NO_SUCH_NAME);
                    return;
                }
                InetAddress[] addresses = info.getInetAddresses();
                if (addresses != null && addresses.length > 0) {
                    // Addresses are stored under the host name, such as "tv.local.", which
                    // queryRecord looks up.
                    hostAddresses.put(info.getServer(), addresses);
                }
                listener.serviceResolved(service, 0, 0, info.getQualifiedName(), info.getServer(), info.getPort(),
                        new TXTRecord(info.getTextBytes()));
            }
        });
        return service;
    }

    /**
     * Answers A (1) and AAAA (28) queries in class IN (1) for a host name with the addresses the
     * responder found for it.
     */
    public static DNSSDService queryRecord(int flags, int ifIndex, final String serviceName, final int rrtype,
            final int rrclass, final QueryListener listener) throws DNSSDException {
        // The call only fails early when no responder runs; its value is not needed.
        responder();
        final boolean[] stopped = new boolean[1];
        final DNSSDService service = new DNSSDService() {
            @Override
            public void stop() {
                stopped[0] = true;
            }

            @Override
            public String toString() {
                return "query " + serviceName + " type " + rrtype;
            }
        };
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // withDot lets a query for "tv.local" match the stored "tv.local.".
                InetAddress[] addresses = serviceName == null ? null : hostAddresses.get(withDot(serviceName));
                // A class other than IN (1), or a host not in the map, fails with NO_SUCH_RECORD.
                if (addresses != null && rrclass == 1) {
                    for (InetAddress address : addresses) {
                        if (stopped[0]) {
                            return;
                        }
                        if ((rrtype == 1 && address instanceof Inet4Address)
                                || (rrtype == 28 && address instanceof Inet6Address)) {
                            // Each matching address is sent as its raw bytes with a fixed TTL of
                            // 120.
                            listener.queryAnswered(service, 0, 0, serviceName, rrtype, rrclass, address.getAddress(), 120);
                        }
                    }
                    // The worker returns even when no address matched. An AAAA query for a host
                    // with only IPv4 addresses, or any other rrtype, gets no callback.
                    return;
                }
                if (!stopped[0]) {
                    listener.operationFailed(service, NO_SUCH_RECORD);
                }
            }
        });
        return service;
    }

    /** "_leplay._tcp.local." gives {"_leplay._tcp.", "local."}. */
    private static String[] splitType(String type) {
        int tcp = type.indexOf("._tcp.");
        int udp = type.indexOf("._udp.");
        // 6 is the length of "._tcp." or "._udp.", so the cut falls right after it. A type with
        // neither keeps the whole string and an empty domain.
        int cut = tcp >= 0 ? tcp + 6 : (udp >= 0 ? udp + 6 : type.length());
        return new String[]{type.substring(0, cut), type.substring(cut)};
    }
}
