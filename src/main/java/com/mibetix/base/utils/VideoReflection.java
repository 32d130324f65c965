/*
 * Calls static methods of a video manager class looked up by name at runtime, so a missing class
 * only produces a logged failure. Each call finds the class and method afresh, makes it accessible
 * and invokes it with a null receiver. Every failure, including one thrown inside the target, is
 * caught and logged rather than propagated.
 */
package com.mibetix.base.utils;

import android.support.annotation.Keep;
import android.util.Log;

import com.mibetix.base.core.PAError;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.enums.VideoLoadType;

import java.lang.reflect.Method;

public class VideoReflection {

    /**
     * Every reflective call resolves this name; renaming the target class breaks all of them, and
     * that shows only in the debug log.
     */
    private static String VIDEO_AD_MANAGER_CLASS = "com.mibetix.video.core.VideoAdManager";

    @Keep
    public interface CidsListener{
        void existCidsStr(String cids);
    }

    public static void reflectDecrementAllRef(){
        try {
            Class<?> clazz = Class.forName(VIDEO_AD_MANAGER_CLASS);
            Method method = clazz.getDeclaredMethod("decrementAllRef");
            method.setAccessible(true);
            method.invoke(null);
            SLog.d("MibeTixSDK","invoke decrementAllRef success");
        } catch (Throwable e) {
            SLog.d("MibeTixSDK","invoke decrementAllRef failed -> " + Log.getStackTraceString(e));
        }
    }

    public static void reflectCreativeReset(){
        try {
            Class<?> clazz = Class.forName(VIDEO_AD_MANAGER_CLASS);
            Method method = clazz.getDeclaredMethod("resetCreative");
            method.setAccessible(true);
            method.invoke(null);
            SLog.d("MibeTixSDK","invoke resetCreativeRef success");
        } catch (Throwable e) {
            SLog.d("MibeTixSDK","invoke resetCreativeRef failed -> " + Log.getStackTraceString(e));
        }
    }

    public static void reflectCreativeCidsStr(CidsListener cidsListener){
        try {
            Class<?> clazz = Class.forName(VIDEO_AD_MANAGER_CLASS);
            // The lookup matches the parameter type exactly, so the target must declare
            // getCreativeCids taking this CidsListener interface.
            Method method = clazz.getDeclaredMethod("getCreativeCids",CidsListener.class);
            method.setAccessible(true);
            method.invoke(null,cidsListener);
            SLog.d("MibeTixSDK", "invoke getCreativeCids success");
        } catch (Throwable e) {
            SLog.d("MibeTixSDK","invoke getCreativeCids failed -> " + Log.getStackTraceString(e));
        }
    }

    public static void reflectHandleResponse(RequestHolder requestHolder,byte[] datas){
        try {
            // The bytes are decoded with the platform default charset before being passed on as
            // the response text.
            String data = new String(datas);
            Class<?> clazz = Class.forName(VIDEO_AD_MANAGER_CLASS);
            Method method = clazz.getDeclaredMethod("handleResponse",RequestHolder.class,String.class);
            method.setAccessible(true);
            method.invoke(null,requestHolder,data);
            SLog.d("MibeTixSDK","invoke handle response success");
        } catch (Throwable e) {
            // A preload, whatever its type, hears onError once; the preload path also releases all
            // references first.
            if(requestHolder.getVideoLoadType() == VideoLoadType.PRELOAD){
                // This helper swallows its own failures, so the listener is still notified even if
                // the decrement fails.
                reflectDecrementAllRef();
                requestHolder.getVideoAdLoadListener().onError(PAError.ERR_OTHEHR);
            } else if(requestHolder.getAdType() == AdType.VIDEO){
                requestHolder.getVideoAdLoadListener().onError(PAError.ERR_OTHEHR);
            }

            // Holders that are neither preloads nor video ads get no listener call, only this log
            // line.
            SLog.d("MibeTixSDK","invoke handle response failed -> " + Log.getStackTraceString(e));
        }
    }

}
