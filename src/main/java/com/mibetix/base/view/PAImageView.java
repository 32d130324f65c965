/*
 * Downloads an ad's backup image and shows it, filling its parent FrameLayout. The constructor
 * starts the download, and ImageListener receives the result. On success it posts the decode onto
 * the holder's handler; either way it reports render success or failure to the holder.
 */
package com.mibetix.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.HttpRequester;

/** 自定义ImageView用于实现下载远端的图片 */
@SuppressLint("AppCompatCustomView")
public class PAImageView extends ImageView {
  public PAImageView(Context context) {
    super(context);
  }
  public PAImageView(RequestHolder requestHolder) {
    super(ContextHolder.getGlobalAppContext());
    setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    // The download runs asynchronously, so the view stays empty until the callback sets the
    // bitmap.
    HttpRequester.executeAsync(requestHolder.getAdsVO().bak_img_url, new ImageListener(requestHolder));
  }

  /** 实现异步下载远端图片的回调 */
  final class ImageListener implements HttpRequester.Listener {
    RequestHolder holder;

    public ImageListener(RequestHolder requestHolder) {
      this.holder = requestHolder;
    }

    @Override
    public final void onGetDataSucceed(final byte[] data) {
      // The bitmap is set on the handler's thread. Success is reported right after posting, before
      // the image has actually been set.
      holder.getRequestHandler().post(new Runnable() {
            @Override
            public final void run() {
              setupImageView(data);
            }
          });
      holder.sendAdMsg(MsgEnum.MSG_ID_RENDER_SUCCESSFUL);
    }

    @Override
    public final void onGetDataFailed(String error) {
      holder.sendAdMsg(MsgEnum.MSG_ID_RENDER_FAIL);
    }
  }

  private void setupImageView(byte[] data) {
    // decodeByteArray returns null for data it cannot decode, which leaves the view without an
    // image.
    setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
  }
}
