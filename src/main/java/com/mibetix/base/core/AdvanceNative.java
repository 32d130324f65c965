package com.mibetix.base.core;

import android.content.Context;

import com.mibetix.base.callback.AdEventListener;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.vo.AdsNativeVO;
import com.mibetix.base.vo.AdsVO;

import java.io.File;

/**
 * A native ad: its material for the app to show, and its click.
 */
public class AdvanceNative extends PANative {

    private String title;
    private String desc;
    private String imageUrl;
    private String iconUrl;
    private File imageFile;
    private File iconFile;
    /**
     * When set, hears this ad's events in place of the request's listener.
     */
    AdEventListener secondListener;

    public AdvanceNative(Context context) {
        super(context);
    }

    public void setNativeVO(AdsNativeVO nativeVO) {
        setNativeVO(nativeVO, null);
    }

    /**
     * Fills this ad from a VO that no request of its own brought, so its clicks and impressions
     * go through a holder of its own.
     */
    public void setNativeVO(AdsNativeVO nativeVO, AdEventListener listener) {
        // The holder sets this ad's holder field to itself and copies the VO's material into this
        // ad.
        new RequestHandler(new RequestHolder(this, nativeVO, listener));
        // Marked loaded so the first attach to a window counts as shown.
        setLoaded();
    }

    public void setSecondAdEventListener(AdEventListener listener) {
        this.secondListener = listener;
    }

    public void copyValueFromAdsVO(AdsVO advo) {
        // A VO of any other type leaves the fields as they were.
        if (!(advo instanceof AdsNativeVO)) {
            return;
        }
        AdsNativeVO nativeVO = (AdsNativeVO) advo;
        title = nativeVO.title;
        desc = nativeVO.desc;
        imageUrl = nativeVO.imageUrl;
        iconUrl = nativeVO.iconUrl;
        // Missing paths stay null rather than becoming a File.
        imageFile = nativeVO.imageFile == null ? null : new File(nativeVO.imageFile);
        iconFile = nativeVO.iconFile == null ? null : new File(nativeVO.iconFile);
    }

    /**
     * Opens the landing, fires the click trackers and tells the listener.
     */
    public void notifySdkAdClicked() {
        // An ad with no holder drops the click.
        if (holder != null) {
            holder.sendAdMsg(MsgEnum.MSG_ID_AD_CLICKED);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public File getImageFile() {
        return imageFile;
    }

    /**
     * A later copyValueFromAdsVO overwrites what is set here.
     */
    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getIconFile() {
        return iconFile;
    }

    public void setIconFile(File iconFile) {
        this.iconFile = iconFile;
    }
}
