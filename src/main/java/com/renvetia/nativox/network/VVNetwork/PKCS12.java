/*
 * Holds the stream of a PKCS#12 keystore together with its passphrase, which VVRESTClient loads
 * into a KeyStore when it builds a client-certificate socket factory.
 */
package com.renvetia.nativox.network.VVNetwork;

import java.io.InputStream;

public class PKCS12 {
    private InputStream bytes;
    private String passphrase;

    public PKCS12(InputStream bytes, String passphrase) {
        this.bytes = bytes;
        this.passphrase = passphrase;
    }

    public InputStream getBytes() {
        return bytes;
    }

    public void setBytes(InputStream bytes) {
        this.bytes = bytes;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }
}
