// Plain test stand-in for Google Play services' AdvertisingIdClient; not the real service.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static volatile boolean available = true;

    private static String id;

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (!available) throw new IOException("advertising id service unavailable");
        synchronized (AdvertisingIdClient.class) {
            if (id == null) id = UUID.randomUUID().toString();
            return new Info(id);
        }
    }

    public static final class Info {
        private final String id;

        Info(String id) { this.id = id; }

        public String getId() { return id; }
    }
}
