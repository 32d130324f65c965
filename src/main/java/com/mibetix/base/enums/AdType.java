package com.mibetix.base.enums;

/**
 * Ad formats; the type id is the adtype value sent to the ad server.
 */
public enum AdType {
    /**
     * Each number is the adtype sent to the server, so a constant may move in the list but its
     * number may not change.
     */
    NATIVE(1),
    BANNER(2),
    INTERSTITIAL(3),
    SPLASH(4),
    APP_WALL(5),
    PAGE_BANNER(6),
    PAGE_INTERSTITIAL(7),
    VIDEO(8),
    REWARD_VIDEO(9);

    private final int typeId;

    AdType(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Page ads are rich media rendered from the server's HTML.
     */
    public static boolean isMraid(AdType adType) {
        // Only the two page formats count; any other value, and null, gives false.
        return adType == PAGE_BANNER || adType == PAGE_INTERSTITIAL;
    }
}
