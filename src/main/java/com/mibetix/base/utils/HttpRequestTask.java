/*
 * Performs one request and delivers the outcome as a Message posted to the shared handler. The
 * body is unzipped when the transport reports gzip, then decrypted when the server sends a
 * CT-Encrypt header, then unzipped again when CT-Content-Encoding says gzip. Whatever happens, the
 * message carries a map holding the listener plus either the bytes or an error text.
 */
package com.mibetix.base.utils;

import android.os.Message;
import android.text.TextUtils;

import com.mibetix.base.config.Const;
import com.mibetix.base.utils.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

final class HttpRequestTask implements Runnable {

    private String url;
    private HttpMethod method = HttpMethod.GET;
    /**
     * Keyed by "callback", "data" and "error"; the callback entry is set at construction and
     * travels with every result.
     */
    private HashMap<String, Object> resultBundle;
    private String requestBody;
    private String userAgent;

    public HttpRequestTask(String reqUrl, HttpRequester.Listener callback, String ua) {
        this.url = reqUrl;
        this.userAgent = ua;
        this.resultBundle = new HashMap<>();
        this.resultBundle.put("callback", callback);
    }

    public HttpRequestTask(String reqUrl, HttpRequester.Listener callback,HttpMethod method,String reqBody,String ua) {
        this(reqUrl,callback,ua);
        this.method = method;
        this.requestBody = reqBody;
    }

    @Override
    public final void run() {
        Message msg = new Message();
        HttpURLConnection conn = null;
        try {
            conn = HttpConnector.connect(url,method,userAgent,requestBody);
            InputStream is = conn.getInputStream();
            if ("gzip".equals(conn.getContentEncoding())) {
                is = new GZIPInputStream(is);
            }
            byte[] buf = HttpConnector.readAllBytes(is);
            is.close();
            String ctEncrypt = conn.getHeaderField("CT-Encrypt");
            if (!TextUtils.isEmpty(ctEncrypt)) {
                buf = CryptoUtils.decryptBlocks(buf, Const.commonPwd, ctEncrypt);
                // A null result is rethrown as NullPointerException so that it reports with code
                // 3.
                if (buf == null) {
                    throw new NullPointerException("decryptBlocks result is null");
                }
            }
            if ("gzip".equals(conn.getHeaderField("CT-Content-Encoding"))) {
                is = new GZIPInputStream(new ByteArrayInputStream(buf));
                buf = HttpConnector.readAllBytes(is);
                is.close();
            }
            // Codes are 0 for success, 1 for a status of 400 or more, 2 for the redirect limit, 3
            // for NullPointerException and 4 for any other throwable; the NullPointerException
            // catch must stay above the Throwable catch.
            msg.what = 0;
            resultBundle.put("data", buf);
            msg.obj = resultBundle;
        } catch (HttpConnector.HttpStatusException e) {
            msg.what = 1;
            resultBundle.put("error", e.getMessage());
            msg.obj = resultBundle;
        } catch (HttpConnector.TooManyRedirectsException e) {
            msg.what = 2;
            resultBundle.put("error", e.getMessage());
            msg.obj = resultBundle;
        } catch (NullPointerException e) {
            msg.what = 3;
            resultBundle.put("error", e.getMessage());
            msg.obj = resultBundle;
        } catch (Throwable e) {
            msg.what = 4;
            resultBundle.put("error", e.getMessage());
            msg.obj = resultBundle;
        } finally {
            // Posted from finally so the receiving side hears every outcome; the connection is
            // disconnected afterwards, and stays null if connect itself threw.
            Const.HANDLER.post(new ResultRunnable(msg));
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
