package com.pritelor.dnssd;

/**
 * Common part of the DNS-SD listeners: an operation that ended with an error.
 */
public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
