/*
 * A WebView that shows an ad's HTML taken from a RequestHolder. It enables JavaScript and installs
 * a client and bridge before loading the page. Both the "ct" JavaScript interface and touch
 * handling depend on the holder's ad source type, so only ct ads get the bridge and react to
 * touches.
 */
package com.mibetix.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.core.TemplateConfig.AdSourceType;
import com.mibetix.base.utils.ContextHolder;

/** 定制化的广告 WebView，处理触屏事件等 */
public class AdWebView extends WebView {
  private RequestHolder requestHolder;

  public AdWebView(Context context) {
    super(context);
  }

  public AdWebView(RequestHolder requestHolder) {
    super(ContextHolder.getGlobalAppContext());
    this.requestHolder = requestHolder;
    // Setup runs before the load so that the bridge and AdWebViewClient are already in place when
    // the page starts.
    setupWebView(requestHolder);
    // 加载静态字符串
    loadDataWithBaseURL("", requestHolder.getH5String(), "text/html", "utf-8", "");
  }

  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
  private void setupWebView(RequestHolder requestHolder) {
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    setBackgroundColor(Color.TRANSPARENT);
    getSettings().setJavaScriptEnabled(true);
    // 仅为ct广告注册JS接口
    JsBridge jsBridge = new JsBridge(requestHolder);
    if (requestHolder.getAdSourceType() == AdSourceType.ct) {
      addJavascriptInterface(jsBridge, "ct");
    }
    // On API 11 and later, removes any JavaScript interface registered under this name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      this.removeJavascriptInterface("searchBoxJavaBredge_");
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
    setWebViewClient(new AdWebViewClient(requestHolder));
  }

  /**
   * Returning false for other source types means the view does not consume the event, so touches
   * pass to the parent views instead.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // 仅ct广告响应webview的点击事件
    if (requestHolder.getAdSourceType() == AdSourceType.ct) {
      return super.onTouchEvent(event);
    }
    return false;
  }
}
