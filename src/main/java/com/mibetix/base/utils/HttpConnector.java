/*
 * Opens an HTTP or HTTPS connection for a request, follows 301, 302 and 303 redirects by hand, and
 * turns status codes of 400 and up into a checked exception before handing the open connection to
 * the caller. Each hop builds a fresh connection with the same method, headers and body. A
 * separate helper drains a stream into a byte array.
 */
package com.mibetix.base.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class HttpConnector {

    /**
     * The returned connection has a status below 400 other than 301, 302 or 303, so a 200 or an
     * unfollowed 307 comes back as-is; the caller must disconnect it.
     */
    public static HttpURLConnection connect(String reqUrl, HttpMethod method, String ua,
                                            String body)
            throws HttpStatusException, TooManyRedirectsException, IOException {
        URL url;
        HttpURLConnection conn;
        int redirectCount = 0;
        boolean redirect;
        do {
            url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                SLog.i("handleConnection: https url connection");
                SSLSocketFactory ssf = SslHelper.getSocketFactory();
                ((HttpsURLConnection) conn).setSSLSocketFactory(ssf);
                HostnameVerifier hostnameVerifier = SslHelper.getHostnameVerifier();
                // The verifier is replaced only when the helper supplies one; otherwise the
                // connection keeps its default.
                if (hostnameVerifier != null) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                }
            }
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("CT-Accept-Encoding", "gzip");
            conn.setRequestProperty("User-Agent", ua);
            conn.setRequestMethod(method.toString());
            conn.setDoInput(true);
            // Turned off so the loop below can count hops and stop at its limit.
            conn.setInstanceFollowRedirects(false);
            if(method == HttpMethod.POST){
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-type", "application/json");
                // A null body goes out as zero bytes, and closing the stream before
                // getResponseCode lets the request be sent.
                OutputStream out = conn.getOutputStream();
                if(body == null){
                    body = "";
                }
                InputStream inputStream = new ByteArrayInputStream(body.getBytes());
                byte[] buff = new byte[2048];
                int len;
                while ((len = inputStream.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
                inputStream.close();
                out.flush();
                out.close();
            }

            int status = conn.getResponseCode();
            if (status >= 400) {
                // Released here because the caller never receives the connection on this path.
                conn.disconnect();
                throw new HttpStatusException("request error code : " + status);
            }
            redirect = status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_SEE_OTHER;
            if (redirect) {
                reqUrl = conn.getHeaderField("Location");
                redirectCount++;
                conn.disconnect();
            }
            // Checked after each redirect, so the tenth redirect response throws and at most nine
            // are followed.
            if (redirectCount >= 10) {
                throw new TooManyRedirectsException(
                        "Too many redirects: " + redirectCount);
            }
        } while (redirect);
        return conn;
    }

    /**
     * Copies up to 1024 bytes per read until end of stream, e.g. 2500 bytes arrive as 1024, 1024
     * and 452 when reads fill the buffer; the input stream is left open for the caller to close.
     */
    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int readSize = 0;
            while ((readSize = is.read(buf, 0, 1024)) != -1) {
                os.write(buf, 0, readSize);
                os.flush();
            }
            return os.toByteArray();
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    public static final class HttpStatusException extends Exception {

        HttpStatusException(String msg) {
            super(msg);
        }
    }

    public static final class TooManyRedirectsException extends Exception {

        TooManyRedirectsException(String msg) {
            super(msg);
        }
    }
}
