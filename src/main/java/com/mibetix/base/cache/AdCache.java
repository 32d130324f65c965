/*
 * Keeps prefetched ad material ready for display. Native ad data is held in memory by request URL,
 * and splash ads sit in a queue backed by a stored JSON response. Each ad's image and icon are
 * downloaded to private folders under MD5-named files. CacheAdListener receives a prefetch result,
 * stores the ad and downloads both files before it tells its delegate. loadCachedAd later takes
 * the stored ad out and attaches whichever files are on disk. A counter capped at three lets
 * callers claim a request slot, and CacheAdListener gives the slot back on either a success or a
 * failure result.
 */
package com.mibetix.base.cache;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mibetix.base.callback.AdEventListener;
import com.mibetix.base.core.AdvanceNative;
import com.mibetix.base.core.PANative;
import com.mibetix.base.enums.AdType;
import com.mibetix.base.manager.FileDownloader;
import com.mibetix.base.request.AdResponseParser;
import com.mibetix.base.utils.ContextHolder;
import com.mibetix.base.utils.PreferenceUtils;
import com.mibetix.base.utils.SLog;
import com.mibetix.base.vo.AdsNativeVO;
import com.mibetix.base.vo.AdsSplashVO;
import com.mibetix.base.vo.AdsVO;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class AdCache {

    /**
     * Ads waiting to be handed out, keyed by the key given to CacheAdListener. An entry is removed
     * when loadCachedAd takes it or when AdResponseParser.isValid rejects it.
     */
    private static Map<String, AdsNativeVO> nativeAdCache = new LinkedHashMap<>();
    /**
     * Filled from the stored SPLASH_AD response when getSplashAd finds the queue empty;
     * removeSplashAd writes what is left back to storage.
     */
    private static LinkedList<AdsSplashVO> splashAdQueue = new LinkedList<>();
    private static int requestCount = 0;

    // 允许的最大并发缓存请求数量
    private static final int MAX_REQUEST_CAPACITY = 3;

    /**
     * Claims a slot and returns true, or returns false with the count unchanged once three are
     * held; for example, a fourth claim in a row fails until releaseRequestSlot runs.
     */
    public static boolean acquireRequestSlot() {
        if (requestCount >= MAX_REQUEST_CAPACITY) {
            SLog.e("acquireRequestSlot Cache ad concurrency exceeded limit. requestCount=" + requestCount);
            return false;
        }
        requestCount++;
        return true;
    }

    /**
     * At zero the call is ignored, so the count never goes negative even if releases outnumber
     * claims.
     */
    public static void releaseRequestSlot() {
        if (requestCount <= 0) {
            return;
        }
        requestCount--;
    }

    private static File getImageFile(Context context, String fileName) throws Exception {
        return new File(getCacheDir(context, "image"), fileName);
    }

    private static File getIconFile(Context context, String fileName) throws Exception {
        return new File(getCacheDir(context, "icon"), fileName);
    }

    /**
     * Returns the folder suib/<cacheName> under the code cache directory on API 21 and up, or
     * under the private app directory named cache on older levels, and creates it if needed. A
     * plain file at that path is deleted and replaced by a folder. A null context, or any failure
     * to delete or create, is thrown to the caller.
     */
    private static File getCacheDir(Context context, String cacheName) throws Exception {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        File cacheDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cacheDir = context.getCodeCacheDir();
        } else {
            cacheDir = context.getDir("cache", Context.MODE_PRIVATE);
        }
        File folder = new File(cacheDir, "suib" + File.separator + cacheName);
        if (!folder.exists()) {
            boolean mkdirs = folder.mkdirs();
            if (!mkdirs) {
                throw new Exception("create folder error.");
            }
        } else if (!folder.isDirectory()) {
            boolean delete = folder.delete();
            if (!delete) {
                throw new Exception("create folder error.");
            }
            boolean mkdirs = folder.mkdirs();
            if (!mkdirs) {
                throw new Exception("file already exist,but not folders!");
            }
        }
        return folder;
    }

    // 下载图片到指定文件中，并在下载完毕后检查文件目录文件总数
    private static void downloadToFile(final String url, final File file, DownloadCallback callback) {
        // On success the folder is trimmed before the callback is told true; on failure the
        // callback gets false and nothing is deleted.
        FileDownloader.download(url, file, new FileDownloader.DownloadListener() {
            @Override
            public void onComplete(String url) {
                SLog.i("onComplete url=" + url);
                File folder = file.getParentFile();
                if (folder == null) {
                    return;
                }
                // 最多的文件数量不超过30个，如果超过30个，删除最老的（最后修改时间）的文件
                if (folder.listFiles().length > 30) {
                    // Only one file is removed per completed download, so with 31 files the one
                    // with the oldest modification time goes and 30 remain; the image and icon
                    // folders are counted separately.
                    File oldestFile = null;
                    long lastModifyTime = Long.MAX_VALUE;
                    File[] files = folder.listFiles();
                    for (File f : files) {
                        long modifyTime = f.lastModified();
                        if (modifyTime < lastModifyTime) {
                            lastModifyTime = modifyTime;
                            oldestFile = f;
                        }
                    }
                    if (oldestFile != null) {
                        oldestFile.delete();
                    }
                }
                if (callback != null) {
                    callback.onDownloaded(true);
                }
            }

            @Override
            public void onFailure(String url) {
                SLog.i("onFailure url=" + url);
                if (callback != null) {
                    callback.onDownloaded(false);
                }
            }
        });
    }

    /**
     * Hands out the ad stored for requestUrl only once. Invalid entries are purged first. A
     * non-splash entry is then removed from the map, wrapped in an AdvanceNative and given
     * whichever files are on disk, and the listener gets onReceiveAdVoSucceed and then
     * onReceiveAdSucceed. Without such an entry the listener gets onReceiveAdFailed with a fixed
     * message.
     */
    public static void loadCachedAd(String requestUrl, AdEventListener secondListener) {

        // Purges every entry that AdResponseParser.isValid rejects; removing through the iterator
        // avoids a concurrent modification error.
        Iterator<Map.Entry<String, AdsNativeVO>> iterator = nativeAdCache.entrySet().iterator();
        while (iterator.hasNext()) {
            AdsVO adsVO = iterator.next().getValue();
            if (!AdResponseParser.isValid(adsVO)) {
                iterator.remove();
            }
        }

        Context context = ContextHolder.getGlobalAppContext();

        AdsNativeVO vo = nativeAdCache.get(requestUrl);
        if (vo != null && !(vo instanceof AdsSplashVO)) {
            // Because the entry is removed before delivery, a second call for the same URL fails
            // until a new prefetch stores another ad.
            nativeAdCache.remove(requestUrl);
            AdvanceNative nativeObj = new AdvanceNative(context);
            nativeObj.setNativeVO(vo);
            nativeObj.setSecondAdEventListener(secondListener);

            File imageFile, iconFile;
            // File names are the MD5 of each URL, the same names CacheAdListener downloads to. If
            // the folder can't be set up, or a null URL makes hashing throw, the ad is still
            // delivered, but without files and without onReceiveAdVoSucceed.
            try {
                imageFile = getImageFile(context, md5Hex(nativeObj.getImageUrl()));
                iconFile = getIconFile(context, md5Hex(nativeObj.getIconUrl()));
            } catch (Exception e) {
                SLog.e(e);
                if (secondListener != null) {
                    secondListener.onReceiveAdSucceed(nativeObj);
                }
                return;
            }

            // Either file may be missing. Only the files on disk are attached, and their paths are
            // also written into the VO.
            if (imageFile.exists()) {
                vo.imageFile = imageFile.getAbsolutePath();
                nativeObj.setImageFile(imageFile);
            }
            if (iconFile.exists()) {
                vo.iconFile = iconFile.getAbsolutePath();
                nativeObj.setIconFile(iconFile);
            }

            if (secondListener != null) {
                secondListener.onReceiveAdVoSucceed(vo);
                secondListener.onReceiveAdSucceed(nativeObj);
            }
        } else {
            // CacheAdListener never puts splash ads in the map; they are served through
            // getSplashAd.
            if (secondListener != null) {
                PANative native_ = new PANative(context) {
                    @Override
                    public String getErrorsMsg() {
                        return "No ads information returned";
                    }
                };
                secondListener.onReceiveAdFailed(native_);
            }
        }
    }

    /**
     * Attaches the cached image and icon files to the ad when they exist.
     */
    public static void applyCachedFiles(AdvanceNative nativeVO) {
        Context context = ContextHolder.getGlobalAppContext();

        // Uses the same MD5 file names as the downloads. If hashing or folder setup throws, the ad
        // is left unchanged. Unlike loadCachedAd, no file path is written into a VO.
        File imageFile, iconFile;
        try {
            imageFile = getImageFile(context, md5Hex(nativeVO.getImageUrl()));
            iconFile = getIconFile(context, md5Hex(nativeVO.getIconUrl()));
        } catch (Exception e) {
            SLog.e(e);
            return;
        }

        if (imageFile.exists()) {
            nativeVO.setImageFile(imageFile);
        }
        if (iconFile.exists()) {
            nativeVO.setIconFile(iconFile);
        }
    }

    /**
     * Listener for one prefetch request whose result is cached under key. A VO result is stored
     * and its image and icon are downloaded, and only then is the delegate told. Failures are
     * passed on, and show, click and close events are forwarded unchanged.
     */
    public static final class CacheAdListener extends AdEventListener {

        String key;
        AdType adType;
        AdEventListener delegate;

        /**
         * With no delegate the ad is still stored and its files downloaded, but no one is
         * notified.
         */
        public CacheAdListener(String key) {
            this(key, AdType.NATIVE);
        }

        private CacheAdListener(String key, AdType adType) {
            this.key = key;
            this.adType = adType;
        }

        public CacheAdListener(String key, AdType adType, AdEventListener listener) {
            this.key = key;
            this.adType = adType;
            this.delegate = listener;
        }

        @Override
        public final void onReceiveAdSucceed(PANative nativeObj) {
            SLog.i("onReceiveAdSucceed");
        }


        @Override
        public final void onReceiveAdVoSucceed(AdsVO rawAdVO) {

            // Released first, so the slot comes back even when the result is rejected or an
            // exception is caught below.
            releaseRequestSlot();

            try {
                // A VO that isn't an AdsNativeVO fails this cast and ends in the catch with only a
                // log entry. A null VO, or one lacking either URL, is reported to the delegate as
                // a failure.
                final AdsNativeVO adVO = (AdsNativeVO) rawAdVO;
                if (adVO == null || adVO.imageUrl == null || adVO.iconUrl == null) {
                    if (delegate != null) delegate.onReceiveAdFailed(new PANative(ContextHolder.getGlobalAppContext()));
                    return;
                }

                // Only non-splash ads go in the map, under this listener's key, for a later
                // loadCachedAd.
                if (!(adVO instanceof AdsSplashVO)) {
                    nativeAdCache.put(key, adVO);
                }

                Context context = ContextHolder.getGlobalAppContext();

                final String imageUrl = adVO.imageUrl;
                final String iconUrl = adVO.iconUrl;

                final File imageFile = getImageFile(context, AdCache.md5Hex(imageUrl));
                final File iconFile = getIconFile(context, AdCache.md5Hex(iconUrl));

                // One-element arrays let the download callbacks set flags; success is sent only
                // once both files exist, and failure only once.
                final boolean[] isImageFileDownload = {false};
                final boolean[] isIconFileDownload = {false};
                final boolean[] isFailed = {false};

                final PANative failure = new PANative(context) {
                    @Override
                    public String getErrorsMsg() {
                        return "Failed to cache material..";
                    }
                };

                // The flags decide who reports. With one file missing, its download callback
                // reports. With both missing, whichever download finishes second reports. A
                // failure on either side blocks success.
                if (!imageFile.exists()) {
                    downloadToFile(adVO.imageUrl, imageFile, new DownloadCallback() {

                        @Override
                        public void onDownloaded(boolean success) {
                            SLog.d(" download imageFile is exists=" + imageFile.exists());
                            if (delegate == null) return;
                            if (!success) {
                                if (!isFailed[0]) delegate.onReceiveAdFailed(failure);
                                isFailed[0] = true;
                            } else {
                                isImageFileDownload[0] = true;
                                if (!isIconFileDownload[0]) {
                                    return;
                                }
                                // Success is delivered as onReceiveAdSucceed with null and then
                                // onReceiveAdVoSucceed with the VO, so the delegate receives a
                                // null ad object first.
                                delegate.onReceiveAdSucceed(null);
                                delegate.onReceiveAdVoSucceed(adVO);

                            }
                        }
                    });
                } else {
                    SLog.d(" imageFile is exists=true");
                    isImageFileDownload[0] = true;
                }

                if (!iconFile.exists()) {
                    downloadToFile(adVO.iconUrl, iconFile, new DownloadCallback() {

                        @Override
                        public void onDownloaded(boolean success) {

                            SLog.d(" download iconFile is exists=" + iconFile.exists());
                            if (delegate == null) return;
                            if (!success) {
                                if (!isFailed[0]) delegate.onReceiveAdFailed(failure);
                                isFailed[0] = true;
                            } else {
                                isIconFileDownload[0] = true;
                                if (!isImageFileDownload[0]) {
                                    return;
                                }
                                delegate.onReceiveAdSucceed(null);
                                delegate.onReceiveAdVoSucceed(adVO);

                            }
                        }
                    });
                } else {
                    SLog.d(" iconFile is exists=true");
                    isIconFileDownload[0] = true;
                }

                // Covers the case where both files were already on disk, since no download
                // callback runs then.
                if (isImageFileDownload[0] && isIconFileDownload[0]) {
                    if (delegate != null) {
                        delegate.onReceiveAdSucceed(null);
                        delegate.onReceiveAdVoSucceed(adVO);
                    }
                }
            } catch (Exception e) {
                SLog.e(e);
            }
        }

        @Override
        public final void onReceiveAdFailed(PANative nativeObj) {

            // Returns the slot before forwarding the failure.
            releaseRequestSlot();

            if (delegate != null) {
                delegate.onReceiveAdFailed(nativeObj);
            }
        }

        @Override
        public final void onShowSucceed(PANative nativeObj) {
            if (delegate != null) {
                delegate.onShowSucceed(nativeObj);
            }
        }

        @Override
        public final void onLandPageShown(PANative nativeObj) {
            if (delegate != null) {
                delegate.onLandPageShown(nativeObj);
            }
        }


        @Override
        public final void onAdClicked(PANative nativeObj) {
            if (delegate != null) {
                delegate.onAdClicked(nativeObj);
            }
        }

        /**
         * Called when ads are closed
         *
         * @param nativeObj the closed ad
         */
        @Override
        public final void onAdClosed(PANative nativeObj) {
            if (delegate != null) {
                delegate.onAdClosed(nativeObj);
            }
        }
    }

    public interface DownloadCallback {
        void onDownloaded(boolean isSuccess);
    }

    /**
     * Returns the uppercase 32-character hex MD5 of the string's bytes in the platform default
     * charset. Each byte becomes two digits: 0x0A gives "a", padded to "0A", and -1 masked to 255
     * gives "FF". Returns null only when MD5 is unavailable; a null key throws.
     */
    private static String md5Hex(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            byte[] bytes = mDigest.digest();
            StringBuilder sb = new StringBuilder("");
            String temp;
            for (byte aByte : bytes) {
                temp = Integer.toHexString(0xFF & aByte);
                if (temp.length() == 1) {
                    sb.append("0").append(temp);
                } else {
                    sb.append(temp);
                }
            }
            cacheKey = sb.toString().toUpperCase().trim();
        } catch (NoSuchAlgorithmException e) {
            SLog.e(e);
            return null;
        }
        return cacheKey;
    }

    /**
     * Stores the raw JSON array response; getSplashAd parses it only when its in-memory queue is
     * empty.
     */
    public static void saveSplashAd(String response) {
        PreferenceUtils.putString("SPLASH_AD", response);
    }

    /**
     * Picks the splash ad to show. From a non-empty queue it drops invalid ads and returns the
     * first whose image and icon are both on disk, marking isMaterialExists, or else the first ad
     * left. If the queue is empty or emptied, it parses the stored response, marks the splash ads
     * whose files are all cached, appends them to the queue and returns one of them. Any exception
     * returns null.
     */
    public static AdsSplashVO getSplashAd() {
        try {
            if (splashAdQueue.size() > 0) {
                AdsSplashVO prefetchedVO = null;
                Iterator<AdsSplashVO> iterator = splashAdQueue.iterator();
                while (iterator.hasNext()) {
                    AdsSplashVO vo = iterator.next();
                    if (!AdResponseParser.isValid(vo)) {
                        iterator.remove();
                        continue;
                    }
                    if (hasCachedFiles(vo)) {
                        vo.isMaterialExists = true;
                        prefetchedVO = vo;
                        break;
                    }
                }
                if (prefetchedVO != null) {
                    return prefetchedVO;
                }
                if (splashAdQueue.size() > 0) {
                    return splashAdQueue.getFirst();
                }
            }
            String splashResponse = PreferenceUtils.getString("SPLASH_AD", null);
            if (TextUtils.isEmpty(splashResponse)) {
                return null;
            }
            AdResponseParser parser = new AdResponseParser(AdType.SPLASH);
            JSONArray jsonArray = new JSONArray(splashResponse);
            parser.parseAds(jsonArray, jsonArray.length());
            List<AdsVO> adsVOList = parser.getAds();
            if (adsVOList.size() == 0) {
                return null;
            }
            // i keeps the list index of the last ad found with both files; -1 means none was
            // found.
            int i = -1;
            AdsVO adsVO;
            for (int j = 0; j < adsVOList.size(); j++) {
                adsVO = adsVOList.get(j);
                if (adsVO instanceof AdsSplashVO) {
                    AdsSplashVO splashVO = (AdsSplashVO) adsVO;
                    if (hasCachedFiles(splashVO)) {
                        splashVO.isMaterialExists = true;
                        i = j;
                    }
                    splashAdQueue.add(splashVO);
                }
            }
            return i == -1 ? splashAdQueue.getFirst() : splashAdQueue.get(i);
        } catch (Exception e) {
            SLog.e(e);
            return null;
        }
    }

    /**
     * Drops the ad from the queue and overwrites the stored response with the ads that remain, so
     * the stored copy matches the queue; errors are printed and ignored.
     */
    public static void removeSplashAd(AdsSplashVO adVO) {
        try {
            splashAdQueue.remove(adVO);
            PreferenceUtils.putString("SPLASH_AD", AdResponseParser.toJsonString(splashAdQueue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when both the image and the icon file exist. As a side effect, each file found has
     * its path written into the VO, even when the other file is missing. Folder and hashing errors
     * are thrown to the caller.
     */
    private static boolean hasCachedFiles(AdsNativeVO nativeVO) throws Exception {
        Context context = ContextHolder.getGlobalAppContext();
        File imageFile = getImageFile(context, md5Hex(nativeVO.imageUrl));
        File iconFile = getIconFile(context, md5Hex(nativeVO.iconUrl));
        boolean imageFileExists = false;
        boolean iconFileExists = false;
        if (imageFile.exists()) {
            nativeVO.imageFile = imageFile.getAbsolutePath();
            imageFileExists = true;
        }
        if (iconFile.exists()) {
            nativeVO.iconFile = iconFile.getAbsolutePath();
            iconFileExists = true;
        }
        return imageFileExists && iconFileExists;
    }
}
