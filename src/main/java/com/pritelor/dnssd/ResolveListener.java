package com.pritelor.dnssd;

/**
 * Told the host, port and TXT record of a resolved service instance.
 */
public interface ResolveListener extends BaseListener {
    void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port,
            TXTRecord txtRecord);
}
