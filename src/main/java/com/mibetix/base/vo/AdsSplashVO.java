/*
 * Splash ad data passed to onCreate as a Serializable extra; the countdown defaults to 3.
 */
package com.mibetix.base.vo;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AdsSplashVO extends AdsNativeVO implements BaseVO, Serializable {
    public int countdown = 3;
    public int splashType;

    public boolean isMaterialExists = false;
    public String skip;

}
