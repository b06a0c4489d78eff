/*
 * Plain data holder for one other-apps entry, filled through setters while the list is parsed and
 * read through getters; it holds no logic of its own.
 */
package com.albevex.music.aghanii_mom.model;

/**
 * One entry of the other-apps list that MainActivity fetches from MyConfig.URL_OTHER_APPS_JSON.
 */
public class App {
    private String title;
    private String urlIcon;
    private String url;
    private String packageApp;
    /**
     * Both flags stay false until their setters run, so an entry whose setter is never called is
     * kept out of the banner and is not opened directly.
     */
    private boolean useInBanner;
    private boolean goDirect;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageApp() {
        return packageApp;
    }

    public void setPackageApp(String packageApp) {
        this.packageApp = packageApp;
    }

    public boolean isUseInBanner() {
        return useInBanner;
    }

    public void setUseInBanner(boolean useInBanner) {
        this.useInBanner = useInBanner;
    }

    public boolean isGoDirect() {
        return goDirect;
    }

    public void setGoDirect(boolean goDirect) {
        this.goDirect = goDirect;
    }
}
