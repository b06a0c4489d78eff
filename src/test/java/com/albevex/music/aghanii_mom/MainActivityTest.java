/*
 * Drives MainActivity under Robolectric along the path a user takes. Before each test a local
 * content host serves stubs/content, SplashActivity is set up, and the MainActivity it starts is
 * taken and waited on until the other-apps list has loaded. Helpers reach rows through the
 * RecyclerView, scrolling a row into view before tapping a button by id. State is read from
 * SplashActivity.listAllRingtones, the last toast and the latest dialog. The host is stopped after
 * each test.
 */
package com.albevex.music.aghanii_mom;

import static com.albevex.music.aghanii_mom.Screens.idleUntil;
import static com.albevex.music.aghanii_mom.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.albevex.music.aghanii_mom.host.ContentHost;
import com.albevex.music.aghanii_mom.model.Ringtone;
import com.albevex.music.aghanii_mom.util.SettingsPreferences;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen, opened from the splash with stubs/content's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer host;
    private ActivityController<? extends Activity> controller;
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        // MainActivity's static fields outlive its instances and keep their values across tests in
        // one JVM, so each is reset here; IncClick at 0 is the count the banner and other-apps
        // tests trace from.
        MainActivity.IncClick = 0;
        MainActivity.listApps = null;
        MainActivity.urlOtherApp = null;
        MainActivity.downloadManager = null;
        host = ContentHost.start(ContentHost.DEFAULT_ROOT);
        // Every media source reports a 3000 ms duration and no preparation delay; the playback
        // tests rely on this for the 3 s shown in the title and for completion after 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks the intro as seen, so the splash leads to MainActivity and not to IntroActivity.
        new SettingsPreferences(app).updateIntro(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Takes the activity the splash started; the cast fails if it is not MainActivity.
        controller = Screens.next();
        main = (MainActivity) controller.get();
        // listApps was nulled above, so it turns non-null only after this main screen's other-apps
        // fetch has finished, and no test starts before the other-apps buttons exist.
        idleUntil(() -> MainActivity.listApps != null);
    }

    @After
    public void stopHost() {
        host.stop(0);
    }

    private RecyclerView rows() {
        return (RecyclerView) main.findViewById(R.id.rvRingtones);
    }

    private View row(int position) {
        // A row off screen has no view holder; scrolling and then idling the main looper lays it
        // out, so findViewHolderForAdapterPosition finds it.
        rows().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position, int id) {
        row(position).findViewById(id).performClick();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    private String rowTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.tvRingtoneTitle)).getText().toString();
    }

    /**
     * Runs a drawer item as if tapped, without opening the drawer, so the activity's item handling
     * runs directly.
     */
    private void drawer(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    private Toolbar toolbar() {
        return (Toolbar) main.findViewById(R.id.toolbar);
    }

    @Test
    public void introShowsOnceAndSkipOrDoneOpenMain() {
        // Clears the flag set in openMain, so this MainActivity starts the intro and finishes
        // itself.
        new SettingsPreferences(app).updateIntro(false);
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity intro = Screens.next().get();
        assertTrue(intro instanceof IntroActivity);
        idleUntil(first::isFinishing);
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(Screens.next().get() instanceof MainActivity);
        assertTrue(intro.isFinishing());
        // A second intro checks the done button, which like skip leads to MainActivity.
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(Screens.next().get() instanceof MainActivity);
        // The flag is now set: a second start shows no intro.
        Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(second.isFinishing());
    }

    @Test
    public void drawerFiltersAndSearchListTheirRows() {
        assertEquals(app.getString(R.string.app_name), title());
        // stubs/content serves seven entries: the favourites filter leaves three, and the query
        // "nature" leaves two.
        assertEquals(7, rows().getAdapter().getItemCount());
        drawer(R.id.nav_favorite);
        assertEquals(app.getString(R.string.action_favorite), title());
        assertEquals(3, rows().getAdapter().getItemCount());
        assertEquals("Ocean Waves", rowTitle(1));
        drawer(R.id.nav_history);
        assertEquals(app.getString(R.string.action_history), title());
        // Nothing has been played yet, so history is empty and the empty-list message shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvMessage).getVisibility());
        drawer(R.id.nav_offline);
        // Nothing is downloaded yet, so the offline filter lists no rows.
        assertEquals(0, rows().getAdapter().getItemCount());
        drawer(R.id.nav_all);
        assertEquals(View.GONE, main.findViewById(R.id.tvMessage).getVisibility());
        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        // A one-character query is refused with a toast and leaves all seven rows.
        search.setQuery("n", true);
        assertEquals(app.getString(R.string.search_need_2_chars), lastToast());
        assertEquals(7, rows().getAdapter().getItemCount());
        // An accepted query puts the query text in the title.
        search.setQuery("nature", true);
        assertEquals("nature", title());
        assertEquals(2, rows().getAdapter().getItemCount());
        assertEquals("Ocean Waves", rowTitle(1));
        search.setQuery("zz", true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvMessage).getVisibility());
    }

    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Records each MediaPlayer the app creates, taps play on the row and advances the main looper
     * 200 ms so the player can prepare and start; the newest recorded player is returned.
     */
    private MediaPlayer play(int position) {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        tap(position, R.id.ibPlay);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return players.get(players.size() - 1);
    }

    /**
     * Reads the flag from the full catalogue by index, which matches the adapter position only
     * while the list is unfiltered.
     */
    private boolean playing(int index) {
        return SplashActivity.listAllRingtones.get(index).isPlaying();
    }

    @Test
    public void playStreamsTheRowWithProgressRepeatsAndStops() {
        MediaPlayer player = play(1);
        assertEquals(DataSource.toDataSource("http://localhost:8642/audio/classic_bell.wav"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(playing(1));
        assertFalse(playing(0));
        // About 1.2 s after the start, the title shows the 3 s duration, then 1 s of progress,
        // then the ringtone's title.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("(3s / 1s) Classic Bell", title());
        // Repeat toggles looping on the current player; a toast confirms turning it on.
        main.findViewById(R.id.ibRepeat).performClick();
        assertTrue(player.isLooping());
        assertEquals(app.getString(R.string.repeat_ringtone), lastToast());
        main.findViewById(R.id.ibRepeat).performClick();
        assertFalse(player.isLooping());
        // Tapping play on the playing row releases its player (END state), clears the flag and
        // puts the app name back as title.
        tap(1, R.id.ibPlay);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(playing(1));
        assertEquals(app.getString(R.string.app_name), title());
    }

    @Test
    public void playlistPlaysTheNextRowOnCompletionAndStopsAfterTheLast() {
        // In playlist mode the end of a ringtone starts the next row.
        toolbar().getMenu().performIdentifierAction(R.id.action_playlist, 0);
        assertEquals(app.getString(R.string.playlist_ringtone), lastToast());
        play(5);
        // 3000 ms covers the 3 s duration set in openMain, so row 5 completes and row 6 starts
        // with its own stream.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        MediaPlayer next = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("http://localhost:8642/audio/soft_piano.wav"), shadowOf(next).getDataSource());
        assertTrue(playing(6));
        assertFalse(playing(5));
        // Row 6 is the last of the seven, so its completion after another 3 s ends playback and
        // restores the app name as title.
        ShadowLooper.idleMainLooper(3200, TimeUnit.MILLISECONDS);
        assertFalse(playing(6));
        assertEquals(app.getString(R.string.app_name), title());
    }

    @Test
    public void downloadedRowPlaysItsFileAndLeavingPostsANotification() throws Exception {
        // With the file on disk, play uses the local path and not the stream URL.
        File file = downloaded(0);
        MediaPlayer player = play(0);
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        // Pausing the activity while a ringtone plays posts exactly one notification.
        controller.pause();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        controller.resume();
        // An IO error stops playback, shows the matching toast and resets the row flag and the
        // title.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(app.getString(R.string.error_media_player_io), lastToast());
        assertFalse(playing(0));
        assertEquals(app.getString(R.string.app_name), title());
        // The repeat button stays on screen with no player behind it.
        main.findViewById(R.id.ibRepeat).performClick();
        assertEquals(app.getString(R.string.repeat_ringtone), lastToast());
    }

    private Ringtone ringtone(int index) {
        return SplashActivity.listAllRingtones.get(index);
    }

    private static Intent downloadComplete(long id) {
        return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    }

    private int visibility(int position, int id) {
        return row(position).findViewById(id).getVisibility();
    }

    /** Robolectric numbers downloads from 0, which the app keeps for "none"; a device starts above. */
    private void skipDownloadIdZero() {
        ((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse("http://localhost/")));
    }

    @Test
    public void downloadCompletesThenDeleteCancelAndFailure() throws Exception {
        skipDownloadIdZero();
        tap(2, R.id.ibDownload);
        // The toast names the ringtone by its title; row 2 is "Ringtone 3".
        assertEquals(String.format(app.getString(R.string.loading_file), "Ringtone 3"), lastToast());
        assertEquals(View.VISIBLE, visibility(2, R.id.ibCancel));
        // The id stored on the ringtone is the DownloadManager request id, which is how the test
        // finds the request.
        DownloadManager.Request request = shadowOf(MainActivity.downloadManager).getRequest(ringtone(2).getDonwloadId());
        // The file placed for the ringtone must be the request's destination, and its presence
        // lets the completion mark the row as existing.
        File file = Screens.putDownloadedFile(ringtone(2));
        assertEquals(Uri.fromFile(file), shadowOf(request).getDestination());
        assertEquals(Uri.parse(ringtone(2).getStreamUrl()), shadowOf(request).getUri());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the download id; the app then queries the status, finds
        // success and sets exist.
        app.sendBroadcast(downloadComplete(shadowOf(request).getId()));
        idleUntil(() -> ringtone(2).isExist());
        assertEquals(String.format(app.getString(R.string.loading_end), "Ringtone 3"), lastToast());
        assertEquals(View.VISIBLE, visibility(2, R.id.ibDelete));

        // Delete asks for confirmation; only the yes button removes the file and brings the
        // download button back.
        tap(2, R.id.ibDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, visibility(2, R.id.ibDownload));

        // A second download is started and cancelled at once: cancel removes the request from the
        // manager and returns the row to the download state.
        tap(3, R.id.ibDownload);
        long id = ringtone(3).getDonwloadId();
        tap(3, R.id.ibCancel);
        assertNull(shadowOf(MainActivity.downloadManager).getRequest(id));
        assertEquals(View.VISIBLE, visibility(3, R.id.ibDownload));

        // The replacement manager answers every query with a failure for insufficient space
        // whatever the id, so the broadcast with id 7 still ends in a toast naming the reason.
        MainActivity.downloadManager = new DownloadManager(app) {
            @Override
            public Cursor query(Query query) {
                MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_STATUS, COLUMN_REASON});
                cursor.addRow(new Object[]{STATUS_FAILED, ERROR_INSUFFICIENT_SPACE});
                return cursor;
            }
        };
        app.sendBroadcast(downloadComplete(7));
        idleUntil(() -> "ERROR_INSUFFICIENT_SPACE".equals(lastToast()));
    }

    @Test
    public void introReceiverMarksAFinishedDownload() throws Exception {
        skipDownloadIdZero();
        tap(4, R.id.ibDownload);
        DownloadManager.Request request = shadowOf(MainActivity.downloadManager).getRequest(ringtone(4).getDonwloadId());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The intro registers its own completion receiver; the loop finds it by its enclosing
        // class and calls it directly with the finished download's id.
        ActivityController<IntroActivity> introController = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = introController.get();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getEnclosingClass() == IntroActivity.class) {
                receiver.broadcastReceiver.onReceive(intro, downloadComplete(shadowOf(request).getId()));
            }
        }
        // The intro's receiver updates the catalogue as the main screen does: exist true and the
        // id back to 0.
        assertTrue(ringtone(4).isExist());
        assertEquals(0, ringtone(4).getDonwloadId());
        assertEquals(String.format(app.getString(R.string.loading_end), "Retro Phone"), lastToast());
        // The receiver goes with the intro.
        introController.destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.broadcastReceiver.getClass().getEnclosingClass() == IntroActivity.class);
        }
    }

    /** A downloaded file for the row, which onResume then finds. */
    private File downloaded(int index) throws Exception {
        File file = Screens.putDownloadedFile(ringtone(index));
        controller.pause().resume();
        return file;
    }

    /**
     * Idles first, so activities started by posted work are recorded; returns null when nothing
     * was started.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets an app open links like the given one, as a browser or store on a device would. */
    private void canOpen(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        // Without this entry nothing resolves the view intent, and the app shows R.string.error
        // instead, which the tests check before calling this.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /** The device's "modify system settings" switch for this app. */
    private void writeSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void useAsNeedsTheFileAndWriteSettingsThenSetsTheSound() throws Exception {
        // Options are opened first; alarm without a downloaded file gives the download-first
        // toast.
        tap(0, R.id.ibSettings);
        tap(0, R.id.ibAlarm);
        assertEquals(app.getString(R.string.download_file_first), lastToast());
        File file = downloaded(0);
        // MODE_ERRORED denies writing system settings, so the app shows a dialog asking for that
        // permission and does not set the sound.
        writeSettings(AppOpsManager.MODE_ERRORED);
        tap(0, R.id.ibAlarm);
        TextView permission = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(String.format(app.getString(R.string.last_permission), app.getString(R.string.app_name)), permission.getText().toString());
        // Once writing is allowed, a confirmed notification choice makes the downloaded file the
        // default notification sound.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        tap(0, R.id.ibNotification);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(app.getString(R.string.default_notification_set_successfully), lastToast());
        assertEquals(Uri.fromFile(file), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void optionsShareAndDescription() throws Exception {
        tap(1, R.id.ibSettings);
        assertEquals(View.VISIBLE, visibility(1, R.id.containerOptions));
        // Only one row's options are open at a time.
        tap(2, R.id.ibSettings);
        assertEquals(View.GONE, visibility(1, R.id.containerOptions));
        assertEquals(View.VISIBLE, visibility(2, R.id.containerOptions));
        tap(2, R.id.ibShare);
        assertEquals(app.getString(R.string.download_file_first), lastToast());
        File file = downloaded(2);
        tap(2, R.id.ibShare);
        // Share wraps its send intent in a chooser, so the file URI is read from the inner
        // EXTRA_INTENT.
        Intent shared = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(2, R.id.ibDescription);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ringtone 3", ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        assertEquals("A short electronic beep.", ((TextView) dialog.findViewById(R.id.tvDialogDescription)).getText().toString());
        // The dialog's share button sends the description as plain text.
        dialog.findViewById(R.id.ibDialogShare).performClick();
        shared = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A short electronic beep.", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voteAndDrawerLinksOpenTheirPagesOrToastTheError() {
        // The store page for this package, used by the vote dialog, the about item and the share
        // text.
        String store = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        main.findViewById(R.id.fab).performClick();
        Dialog vote = ShadowDialog.getLatestDialog();
        assertEquals(String.format(app.getString(R.string.vote_message), app.getString(R.string.app_name)),
                ((TextView) vote.findViewById(R.id.tvDialogTitle)).getText().toString());
        // No app can open the page yet, so confirming shows the generic error toast.
        vote.findViewById(R.id.btnConfirm).performClick();
        assertEquals(app.getString(R.string.error), lastToast());
        canOpen(store);
        main.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(store, started().getDataString());
        drawer(R.id.nav_about);
        assertEquals(store, started().getDataString());
        drawer(R.id.nav_send);
        // The share text ends with the store page.
        String text = started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.endsWith(store));
        // No app is registered for the other-apps link, so nothing starts and the error toast
        // shows.
        drawer(R.id.nav_other_apps);
        assertNull(started());
        assertEquals(app.getString(R.string.error), lastToast());
    }

    @Test
    public void otherAppsButtonsOpenTheirUrlAndTheGoDirectAppOpensAtItsClickCount() {
        ViewGroup buttons = main.findViewById(R.id.childContainerOtherApps);
        // stubs/content's other-apps list yields two buttons.
        assertEquals(2, buttons.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerOtherApps).getVisibility());
        buttons.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.error), lastToast());
        canOpen("http://localhost:8642/apps/wallpapers");
        buttons.getChildAt(0).performClick();
        assertEquals("http://localhost:8642/apps/wallpapers", started().getDataString());
        canOpen("http://localhost:8642/apps/quotes");
        // IncClick starts at 0: the first options tap reaches 1 and opens nothing, and the second
        // reaches 2, the first count in CLICK_TO_SHOW_INTERSTITIEL_OTHER_APPS, and opens the
        // go-direct app's page.
        tap(0, R.id.ibSettings);
        assertNull(started());
        tap(0, R.id.ibSettings);
        assertEquals("http://localhost:8642/apps/quotes", started().getDataString());
    }

    private String banner() {
        ViewGroup ads = main.findViewById(R.id.containerAds);
        // Exactly one ad view is expected in the container; its text starts with the name of the
        // banner's ad network.
        assertEquals(1, ads.getChildCount());
        return ((TextView) ads.getChildAt(0)).getText().toString();
    }

    @Test
    public void bannerSwitchesAtTheClickCountsAndEveryFifthClickAsksForAnInterstitial() {
        // Count 0 in CLICK_TO_CHANGE_BANNER shows the first banner at start.
        assertTrue(banner().startsWith("AdMob"));
        for (int click = 1; click <= 6; click++) {
            tap(0, R.id.ibSettings);
            // Traced against {0, 3, 6, 9}: clicks 1 and 2 keep the first banner, click 3 switches,
            // and click 6 switches back; the "Ads" log gets one entry at click 5 and none more by
            // click 6.
            assertEquals(click >= 5 ? 1 : 0, ShadowLog.getLogsForTag("Ads").size());
            assertTrue(banner().startsWith(click >= 3 && click < 6 ? "Facebook" : "AdMob"));
        }
    }

    @Test
    public void backClosesTheDrawerThenLeavesPlaylistThenReturnsToAllThenFinishes() {
        toolbar().getMenu().performIdentifierAction(R.id.action_playlist, 0);
        drawer(R.id.nav_favorite);
        toolbar().getMenu().performIdentifierAction(R.id.action_playlist, 0);
        // The first back leaves playlist mode with a toast and keeps the three favourite rows; the
        // second returns to all seven rows and the app title.
        main.onBackPressed();
        assertEquals(app.getString(R.string.not_playlist_ringtone), lastToast());
        assertEquals(3, rows().getAdapter().getItemCount());
        main.onBackPressed();
        assertEquals(app.getString(R.string.app_name), title());
        assertEquals(7, rows().getAdapter().getItemCount());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it, so the activity does not finish.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Robolectric draws no frames, so the drawer's closing slide is finished here.
        drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
