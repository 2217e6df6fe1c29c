package com.pritelor.dnssd;

/**
 * Thrown when a DNS-SD operation can't be started (the embedded responder is not running).
 */
public class DNSSDException extends Exception {
    private final int errorCode;

    public DNSSDException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
