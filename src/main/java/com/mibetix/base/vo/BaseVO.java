/*
 * A generic getter and setter pair for extra data of type T.
 */
package com.mibetix.base.vo;

import android.support.annotation.Keep;

@Keep
public interface BaseVO<T> {
    T getExtendedData();

    void setExtendedData(T data);
}
