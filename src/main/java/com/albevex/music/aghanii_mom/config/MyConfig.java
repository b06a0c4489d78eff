package com.albevex.music.aghanii_mom.config;

/**
 * Where the content comes from and at which click counts ads change. The arrays are Integer[]
 * so that Arrays.asList(...).contains(IncClick) finds a count (see MainActivity.loadBanner).
 */
public class MyConfig {
    // The content host; on this machine the stand-in in stubs/content serves it.
    public static final String URL_CONTENT_JSON = "http://localhost:8642/ringtones.json";
    public static final String URL_OTHER_APPS_JSON = "http://localhost:8642/other_apps.json";

    // 0 shows a banner at start; each later count switches between AdMob and Facebook.
    public static final Integer[] CLICK_TO_CHANGE_BANNER = {0, 3, 6, 9};
    public static final Integer[] CLICK_TO_SHOW_INTERSTITIEL_FACEBOOK = {4, 8};
    public static final Integer[] CLICK_TO_SHOW_INTERSTITIEL_OTHER_APPS = {2, 7};
}
