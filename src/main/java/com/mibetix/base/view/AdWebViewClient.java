/*
 * Reports whether an ad page rendered to a RequestHolder. Main-frame load errors clear a flag, and
 * when the page finishes that flag decides whether a render-success or a render-fail message is
 * sent. Resource requests are handed to CacheUtils, and SSL errors cancel the load.
 */
package com.mibetix.base.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibetix.base.cache.CacheUtils;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.utils.SLog;

public final class AdWebViewClient extends WebViewClient {
    /**
     * Starts true and only the error callbacks change it, always to false; onPageFinished reads it
     * to pick the message.
     */
    private boolean pageLoadOk = true;
    private RequestHolder requestHolder;


    public AdWebViewClient(RequestHolder requestHolder) {
        this.requestHolder = requestHolder;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SLog.i("PAWebViewClient", "shouldOverrideUrlLoading: ");
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        SLog.i("PAWebViewClient", "onPageStarted: ");
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        SLog.i("PAWebViewClient", "onPageFinished: " + pageLoadOk);
        super.onPageFinished(view, url);
        // For example, a main-frame connection failure first sets pageLoadOk false, so the finish
        // callback that follows sends MSG_ID_RENDER_FAIL instead of MSG_ID_RENDER_SUCCESSFUL.
        if (pageLoadOk) {
            requestHolder.sendAdMsg(MsgEnum.MSG_ID_RENDER_SUCCESSFUL);
        } else {
            requestHolder.sendAdMsg(MsgEnum.MSG_ID_RENDER_FAIL);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        SLog.i("PAWebViewClient", "onReceivedError: ");
        pageLoadOk = false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // This callback fires for every resource, so only main-frame failures are routed to the
        // older overload; a broken image or script alone does not mark the render as failed.
        if (request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    /**
     * Image loads of the page go through the cache package's interceptors.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A non-null response is served in place of the network load, while null lets WebView
        // fetch the resource itself.
        return CacheUtils.interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error stops the load rather than proceeding, and this path does not touch
        // pageLoadOk.
        handler.cancel();
    }

}
