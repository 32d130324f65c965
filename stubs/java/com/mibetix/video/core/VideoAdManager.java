// Plain stand-in of the optional video module, which an app adds beside this SDK; not the real one.
package com.mibetix.video.core;

import com.mibetix.base.core.PAError;
import com.mibetix.base.core.RequestHolder;
import com.mibetix.base.utils.VideoReflection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VideoAdManager {

    private static final List<String> creativeIds = new ArrayList<>();

    static synchronized void getCreativeCids(VideoReflection.CidsListener listener) {
        listener.existCidsStr(String.join(",", creativeIds));
    }

    static void handleResponse(RequestHolder holder, String data) {
        List<String> ids = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(data);
            JSONArray ads = response.optInt("err_no", -1) == 0 ? response.optJSONArray("ad_list") : null;
            for (int i = 0; ads != null && i < ads.length(); i++) {
                ids.add(ads.getJSONObject(i).getString("adid"));
            }
        } catch (Exception e) {
            ids.clear();
        }
        if (ids.isEmpty()) {
            holder.getVideoAdLoadListener().onError(PAError.ERR_INVALID_DATA);
            return;
        }
        synchronized (VideoAdManager.class) {
            creativeIds.clear();
            creativeIds.addAll(ids);
        }
        holder.getClientEventListener().onSuccess(holder.getBaseVO());
    }

    static synchronized void decrementAllRef() {
        creativeIds.clear();
    }
}
