package com.pritelor.dnssd;

/**
 * A running DNS-SD operation (browse, resolve or record query); stop() ends it.
 */
public interface DNSSDService {
    void stop();
}
