package com.pritelor.dnssd;

/**
 * Told each answer to a record query (rdata as it stands in the record: 4 bytes for an A record).
 */
public interface QueryListener extends BaseListener {
    void queryAnswered(DNSSDService service, int flags, int ifIndex, String fullname, int rrtype, int rrclass,
            byte[] rdata, int ttl);
}
