package com.mibetix.base.vo;

import android.support.annotation.Keep;

/**
 * A native ad's material; imageFile and iconFile are the paths of the cached downloads.
 */
@Keep
public class AdsNativeVO extends AdsVO {
    public String imageUrl;
    public String iconUrl;
    public String imageFile;
    public String iconFile;
    public String title;
    public String desc;
    public String buttonStr;
    public String rate;
    public String choicesLinkUrl;
    public int offerType;

    /**
     * Not part of the server's data; it holds only what a caller attaches with setExtendedData.
     */
    private Object extendedData;

    public Object getExtendedData() {
        return extendedData;
    }

    public void setExtendedData(Object data) {
        this.extendedData = data;
    }
}
