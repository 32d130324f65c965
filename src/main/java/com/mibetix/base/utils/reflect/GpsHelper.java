package com.mibetix.base.utils.reflect;

import android.content.Context;

import com.mibetix.base.SchedulerHolder;
import com.mibetix.base.config.Const;
import com.mibetix.base.core.RequestHandler;
import com.mibetix.base.enums.MsgEnum;
import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.SLog;

/**
 * Reads the advertising id from Google Play services, by reflection so the SDK runs without them.
 */
public final class GpsHelper {

    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private static volatile String advertisingId;

    /**
     * Looks the id up off the main thread, waiting GET_GAID_TIMEOUT at most, then tells the
     * handler; the id is null when the lookup failed or is not done.
     */
    public static void loadAdvertisingId(final RequestHandler handler) {
        SchedulerHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a lookup which misses the timeout reports null, not the id
                // from an earlier call.
                advertisingId = null;
                // A separate thread lets join bound the wait. A lookup that outlasts the timeout
                // keeps running and may still set advertisingId after the handler is told.
                Thread lookup = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        advertisingId = readAdvertisingId();
                    }
                }, "advertising-id");
                lookup.start();
                try {
                    lookup.join(Const.GET_GAID_TIMEOUT);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the handler is still told, with whatever id is
                    // set by then.
                    Thread.currentThread().interrupt();
                }
                handler.dispatchMsg(MsgEnum.MSG_ID_GAID_GOT_FINISHED);
            }
        });
    }

    private static String readAdvertisingId() {
        try {
            Reflect.MethodInvoker getInfo = ReflectFactory.createInvoker(null, "getAdvertisingIdInfo");
            getInfo.targetClass = Class.forName(CLIENT_CLASS);
            getInfo.isStatic = true;
            getInfo.paramTypes.add(Context.class);
            getInfo.args.add(ContextHolder.getGlobalAppContext());
            Object info = getInfo.invoke();
            return (String) ReflectFactory.createInvoker(info, "getId").invoke();
        } catch (Throwable e) {
            SLog.w("advertising id unavailable: " + e);
            return null;
        }
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }
}
