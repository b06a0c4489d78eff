/*
 * Runs SplashActivity under Robolectric against a local file server and checks which screen opens,
 * the toast, the text in tvMessage and the static SplashActivity.listAllRingtones. Each test that
 * needs the server starts it into the host field, and the @After method stops whatever is still
 * there. Most tests grant storage before the splash is built; one leaves it ungranted to exercise
 * the denial path. Helpers run the main looper until an activity start is recorded, because
 * catalogue loading finishes asynchronously.
 */
package com.albevex.music.aghanii_mom;

import static com.albevex.music.aghanii_mom.Screens.idleUntil;
import static com.albevex.music.aghanii_mom.Screens.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevex.music.aghanii_mom.host.ContentHost;
import com.albevex.music.aghanii_mom.model.Ringtone;
import com.albevex.music.aghanii_mom.util.SettingsPreferences;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** The start, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer host;

    /**
     * Zero delay closes the server at once; a test that stops it itself sets host to null so it is
     * not stopped twice.
     */
    @After
    public void stopHost() {
        if (host != null) {
            host.stop(0);
        }
    }

    /**
     * The permission is granted before setup() runs create, start and resume, so the splash starts
     * with storage already held.
     */
    private SplashActivity startWithStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private String opened() {
        // Peeking first leaves the intent queued while waiting; the next line then takes it off,
        // so a later call sees only later starts.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static String message(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void loadsCatalogueAndOpensMain() throws Exception {
        // The server reads files from DEFAULT_ROOT, the stubs/content folder, at the host and port
        // of MyConfig.URL_CONTENT_JSON.
        host = ContentHost.start(ContentHost.DEFAULT_ROOT);
        SplashActivity splash = startWithStorage();
        assertEquals(MainActivity.class.getName(), opened());
        assertTrue(splash.isFinishing());
        assertEquals(app.getString(R.string.list_is_correct), lastToast());
        assertEquals(7, SplashActivity.listAllRingtones.size());
        // Index 2 is the third entry, so its default title ends in " 3" and its file is beep_3.wav
        // under the external music folder; nothing was written there, so isExist is false.
        Ringtone untitled = SplashActivity.listAllRingtones.get(2);
        assertEquals(app.getString(R.string.default_ringtone_name) + " 3", untitled.getTitle());
        assertEquals("http://localhost:8642/audio/beep.wav", untitled.getStreamUrl());
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "MusicApp/beep_3.wav");
        assertEquals(file.getPath(), untitled.getFileName());
        assertFalse(untitled.isExist());
    }

    @Test
    public void deniedStorageOffersAButtonThatAsksAgain() {
        // Storage is not granted here, so the splash asks, and the next line answers that request
        // with Deny.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.answerPermission(splash, false);
        assertEquals(app.getString(R.string.you_need_permission_stockage_after_ask), message(splash));
        View button = splash.findViewById(R.id.btnAskPermission);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The first request is kept so that assertNotSame proves the click made a new permission
        // request.
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        button.performClick();
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertTrue(SplashActivity.listAllRingtones.isEmpty());
    }

    @Test
    public void offlineStartUsesTheCachedCatalogue() throws Exception {
        host = ContentHost.start(ContentHost.DEFAULT_ROOT);
        startWithStorage();
        opened();
        // The first, online start filled the list; one byte is written at item 0's file path
        // before the server is stopped and nulled, and the app is started again with no host.
        Screens.putDownloadedFile(SplashActivity.listAllRingtones.get(0));
        host.stop(0);
        host = null;
        startWithStorage();
        assertEquals(MainActivity.class.getName(), opened());
        assertEquals(app.getString(R.string.message_use_old_db), lastToast());
        assertEquals(7, SplashActivity.listAllRingtones.size());
        // A file already in the download folder counts as downloaded, and the offline filter lists it.
        assertTrue(SplashActivity.listAllRingtones.get(0).isExist());
        new SettingsPreferences(app).updateIntro(true);
        // Only item 0 has a file, so choosing the offline entry of the drawer leaves exactly one
        // row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_offline, 0);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rvRingtones)).getAdapter().getItemCount());
    }

    @Test
    public void withoutCacheReloadFetchesOnceTheHostIsBack() throws Exception {
        // No server runs in this test, so the catalogue fetch fails, and the wait lasts until the
        // reload button is shown.
        SplashActivity splash = startWithStorage();
        View reload = splash.findViewById(R.id.btnReloadDB);
        idleUntil(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error_internet_in_download_db), message(splash));
        // The server starts before the click so the reload can reach it.
        host = ContentHost.start(ContentHost.DEFAULT_ROOT);
        reload.performClick();
        assertEquals(MainActivity.class.getName(), opened());
    }

    @Test
    public void emptyCatalogueKeepsTheUserOnTheSplash() throws Exception {
        // A temporary folder holding only an empty JSON array as ringtones.json is served instead
        // of the default root.
        Files.write(new File(folder.getRoot(), "ringtones.json").toPath(), "[]".getBytes());
        host = ContentHost.start(folder.getRoot());
        SplashActivity splash = startWithStorage();
        String error = app.getString(R.string.error_after_download_db);
        idleUntil(() -> error.equals(message(splash)));
        // After the error text appears, no activity has been started, so the user stays on the
        // splash.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
