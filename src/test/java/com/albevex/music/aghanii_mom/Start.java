/*
 * Follows the launch in a fixed order, because each Screens.next() waits for the next activity the
 * app starts and builds it. The splash gets Allow, the first main screen it opens starts the
 * intro, and skipping the intro starts main again; that second main is the one printed. The server
 * runs only inside the try block and is stopped in finally even when a step fails.
 */
package com.albevex.music.aghanii_mom;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevex.music.aghanii_mom.host.ContentHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (not part of the test run): serves stubs/content, launches the launcher
 * activity as a user does, allows storage, skips the intro and prints what the main screen shows.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        HttpServer host = ContentHost.start(ContentHost.DEFAULT_ROOT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launcher activity is resolved from the package manager, so the run starts
            // whatever the manifest names.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            Screens.answerPermission(splash, true);
            Screens.next(); // the main screen, which opens the first-run intro
            Activity intro = Screens.next().get();
            intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
            Activity main = Screens.next().get();
            // The looper keeps running until MainActivity.listApps is non-null, before anything is
            // printed.
            Screens.idleUntil(() -> MainActivity.listApps != null);
            print(main);
        } finally {
            host.stop(0);
        }
    }

    private static void print(Activity main) {
        System.out.println("== " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
        RecyclerView rows = main.findViewById(R.id.rvRingtones);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only rows in view, so each row is scrolled to, and one idle pass
            // lays it out (the supplier is already true) before its holder is looked up.
            rows.scrollToPosition(i);
            Screens.idleUntil(() -> true);
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            System.out.println("  " + ((TextView) row.itemView.findViewById(R.id.tvRingtoneTitle)).getText());
        }
        ViewGroup otherApps = main.findViewById(R.id.childContainerOtherApps);
        System.out.println("other apps: " + otherApps.getChildCount() + " buttons");
        ViewGroup ads = main.findViewById(R.id.containerAds);
        // Each child is cast to TextView because Ads adds every banner as a TextView naming its
        // network.
        for (int i = 0; i < ads.getChildCount(); i++) {
            System.out.println("banner: " + ((TextView) ads.getChildAt(i)).getText());
        }
    }
}
