package com.mibetix.base.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS for the SDK's HTTPS connections: the platform's trust store and host name checks.
 */
public final class SslHelper {

    public static SSLSocketFactory getSocketFactory() {
        // Returns the platform defaults unchanged.
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
