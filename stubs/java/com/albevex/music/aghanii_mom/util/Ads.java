/*
 * Stand-in for the AdMob and Facebook Audience Network SDKs, which are not rebuilt here: a banner
 * is a plain view naming its network, and an interstitial is only logged.
 */
package com.albevex.music.aghanii_mom.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class Ads {
    private static final String TAG = "Ads";
    private final Activity activity;

    public Ads(Activity activity) {
        this.activity = activity;
    }

    public void loadBannerAdmob(ViewGroup container, String unitId, String size) {
        showBanner(container, "AdMob banner (" + size + ")", Color.rgb(66, 133, 244));
    }

    public void loadBannerFacebook(ViewGroup container, String placementId) {
        showBanner(container, "Facebook banner", Color.rgb(59, 89, 152));
    }

    public void loadInterstitialAdmob(String unitId) {
        Log.i(TAG, "AdMob interstitial would show: " + unitId);
    }

    private void showBanner(ViewGroup container, String text, int color) {
        TextView banner = new TextView(activity);
        banner.setText(text);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(color);
        container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
