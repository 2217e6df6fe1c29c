package com.jd.smart.jdlink.model;

/**
 * An ECC key pair as the native SoftAP layer fills it in (uEccMakeKey).
 */
public class EccKeyInfo {
    public byte[] publicKey;
    public byte[] privateKey;

    public EccKeyInfo() {
    }

    public EccKeyInfo(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }
}
