/*
 * Loads the ringtone catalogue into the shared static listAllRingtones before opening
 * MainActivity, and falls back to Volley's cached copy when the network request fails. onCreate
 * first checks the storage-write permission; if it is missing, it requests it, and
 * onRequestPermissionsResult starts the fetch once it is granted. fetchRemoteRingtones parses the
 * JSON array on the main thread. A network error or a parse error hands off to LocalDbLoadTask,
 * which rereads the cached response on a background thread and decides in onPostExecute whether to
 * continue or show an error. The reload and permission buttons stay hidden until a failure path
 * reveals them, and onClick restarts the matching step.
 */
package com.albevex.music.aghanii_mom;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.albevex.music.aghanii_mom.application.StarterApplication;
import com.albevex.music.aghanii_mom.config.MyConfig;
import com.albevex.music.aghanii_mom.model.Ringtone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawables referenced from resources resolve through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private TextView messageView;
    private Button reloadButton;
    private Button permissionButton;

    /**
     * Shared across the app: IntroActivity updates entries here when downloads complete, and the
     * list lives as long as the process.
     */
    public static ArrayList<Ringtone> listAllRingtones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Cleared on every creation, so a relaunched splash does not append to entries left from
        // an earlier load.
        listAllRingtones.clear();
        messageView = findViewById(R.id.tvMessage);
        reloadButton = findViewById(R.id.btnReloadDB);
        reloadButton.setVisibility(View.GONE);
        reloadButton.setOnClickListener(this);
        permissionButton = findViewById(R.id.btnAskPermission);
        permissionButton.setVisibility(View.GONE);
        permissionButton.setOnClickListener(this);

        // Without the permission, no request is sent yet; loading resumes from
        // onRequestPermissionsResult.
        if (hasStoragePermission()) {
            fetchRemoteRingtones();
        } else {
            messageView.setText(getString(R.string.you_need_permission_stockage));
            Toast.makeText(this, getString(R.string.you_need_permission_stockage), Toast.LENGTH_SHORT).show();
            requestStoragePermission();

        }
    }


    private void fetchRemoteRingtones() {
        // Hiding both buttons stops a second reload click while this request is pending.
        reloadButton.setVisibility(View.GONE);
        permissionButton.setVisibility(View.GONE);
        messageView.setText(R.string.please_wait_to_download_db);
        // Volley delivers both listeners on the main thread. Any response it caches is stored
        // under this URL, the same key that LocalDbLoadTask looks up.
        JsonArrayRequest request = new JsonArrayRequest(MyConfig.URL_CONTENT_JSON,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Every field is read with strict getters, so a missing key or a wrong
                            // type throws JSONException.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = (JSONObject) response.get(i);
                                Ringtone ringtone = new Ringtone();
                                ringtone.setId(obj.getInt("id"));
                                ringtone.setColor(obj.getString("color"));
                                ringtone.setTitle(obj.getString("title"));
                                ringtone.setDescription(obj.getString("description"));
                                ringtone.setFavorite(obj.getBoolean("favorite"));
                                ringtone.setImage(obj.getString("image"));
                                ringtone.setKeyword(obj.getString("keyword"));
                                ringtone.setAudioExtention(obj.getString("audio_extention"));
                                ringtone.setAudioName(obj.getString("audio_name"));
                                ringtone.setAudioHost(obj.getString("audio_host"));
                                ringtone.setTag(obj.getString("tag"));
                                // Example: audio_host "h", audio_name "song" and audio_extention
                                // "mp3" give "h/song.mp3".
                                ringtone.setStreamUrl(ringtone.getAudioHost() + "/" + ringtone.getAudioName() + "." + ringtone.getAudioExtention());

                                // A blank title becomes the default name plus the 1-based
                                // position; the third entry (i = 2) ends in " 3".
                                if (ringtone.getTitle() == null || ringtone.getTitle().equals(""))
                                    ringtone.setTitle(getString(R.string.default_ringtone_name) + " " + (i + 1));

                                // The local copy sits in the app's external music folder under
                                // MusicApp, named audio name, underscore, id, then extension. For
                                // example, id 7 gives song_7.mp3, and the id keeps two entries
                                // with the same audio name apart.
                                File file = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC) + File.separator + "MusicApp" + File.separator, ringtone.getAudioName() + "_" + ringtone.getId() + "." + ringtone.getAudioExtention());
                                ringtone.setFileName(file.getPath());
                                if (file.exists())
                                    ringtone.setExist(true);
                                else {
                                    //file not exist
                                    ringtone.setExist(false);
                                }
                                listAllRingtones.add(ringtone);
                            }
                        } catch (JSONException e) {
                            // One malformed element aborts the loop, drops the entries already
                            // added and switches to the cached response.
                            listAllRingtones.clear();
                            loadLocalDatabase();
                            return;
                        }
                        // An empty array counts as an error, and no cache fallback is tried for
                        // it.
                        if (listAllRingtones.size() > 0) {
                            messageView.setText("");
                            Toast.makeText(SplashActivity.this, getString(R.string.list_is_correct), Toast.LENGTH_SHORT).show();
                            openMainActivity();
                        }else {
                            messageView.setText(R.string.error_after_download_db);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, such as no connection or a server error, switches to the
                // cached copy.
                loadLocalDatabase();
            }
        });

        // The request runs asynchronously, so this method returns before either listener fires.
        StarterApplication.getInstance().addToRequestQueue(request);
    }

    private void loadLocalDatabase() {
        // doInBackground never reads the argument.
        new LocalDbLoadTask().execute("");
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing keeps Back in MainActivity from returning to the splash.
        finish();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views, while doInBackground
     * only reads the cache and fills the list. The two fields carry the outcome from the
     * background step to onPostExecute.
     */
    private class LocalDbLoadTask extends AsyncTask<String, Integer, String> {
        private boolean parseFailed = false;
        private Cache.Entry cacheEntry;

        @Override
        protected void onPreExecute() {
            reloadButton.setVisibility(View.GONE);
            permissionButton.setVisibility(View.GONE);
            messageView.setText(R.string.please_wait_to_download_local_db);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Looks up the stored response by the URL the network request used; null means nothing
            // was cached.
            cacheEntry = StarterApplication.getInstance().getRequestQueue().getCache().get(MyConfig.URL_CONTENT_JSON);
            if (cacheEntry != null) {
                try {
                    // Decodes the cached bytes as UTF-8 before parsing.
                    JSONArray response = new JSONArray(new String(cacheEntry.data, StandardCharsets.UTF_8));
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = (JSONObject) response.get(i);
                        Ringtone ringtone = new Ringtone();
                        ringtone.setId(obj.getInt("id"));
                        ringtone.setColor(obj.getString("color"));
                        ringtone.setTitle(obj.getString("title"));
                        ringtone.setDescription(obj.getString("description"));
                        ringtone.setFavorite(obj.getBoolean("favorite"));
                        ringtone.setImage(obj.getString("image"));
                        ringtone.setKeyword(obj.getString("keyword"));
                        ringtone.setAudioExtention(obj.getString("audio_extention"));
                        ringtone.setAudioName(obj.getString("audio_name"));
                        ringtone.setAudioHost(obj.getString("audio_host"));
                        ringtone.setTag(obj.getString("tag"));
                        // Uses the same derivations as fetchRemoteRingtones, so the two parsers
                        // must change together for entries to come out identical.
                        ringtone.setStreamUrl(ringtone.getAudioHost() + "/" + ringtone.getAudioName() + "." + ringtone.getAudioExtention());

                        if (ringtone.getTitle() == null || ringtone.getTitle().equals(""))
                            ringtone.setTitle(getString(R.string.default_ringtone_name) + " " + (i + 1));

                        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC) + File.separator + "MusicApp" + File.separator, ringtone.getAudioName() + "_" + ringtone.getId() + "." + ringtone.getAudioExtention());
                        ringtone.setFileName(file.getPath());
                        if (file.exists())
                            ringtone.setExist(true);
                        else
                            ringtone.setExist(false);
                        listAllRingtones.add(ringtone);
                    }
                } catch (JSONException e) {
                    // Drops partial entries so the list is never left half-filled.
                    listAllRingtones.clear();
                    parseFailed = true;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String s) {

            // Checks three failures in order: unparsable cached JSON, no cache at all, and a cache
            // that parsed to zero entries. Each one shows its own message along with the reload
            // button.
            if (parseFailed) {
                messageView.setText(R.string.error_in_use_old_db);
                reloadButton.setVisibility(View.VISIBLE);
            } else {
                if (cacheEntry == null) {
                    messageView.setText(R.string.error_internet_in_download_db);
                    reloadButton.setVisibility(View.VISIBLE);
                } else {
                    if (listAllRingtones.size() > 0) {
                        messageView.setText("");
                        Toast.makeText(SplashActivity.this, getString(R.string.message_use_old_db), Toast.LENGTH_SHORT).show();
                        openMainActivity();
                    } else {
                        messageView.setText(R.string.error_after_get_old_db);
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }


    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the clicked view is told apart by identity.
        if (view == permissionButton) {
            messageView.setText(getString(R.string.you_need_permission_stockage));
            requestStoragePermission();
        } else if (view == reloadButton) {
            // Whenever the reload button is visible the list is empty, so fetching again does not
            // duplicate entries.
            fetchRemoteRingtones();
        }
    }

    private boolean hasStoragePermission() {


        // Checks WRITE_EXTERNAL_STORAGE, the same permission that requestStoragePermission asks
        // for.
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermission() {
        // Request code 1 is the value onRequestPermissionsResult switches on, so the two must stay
        // equal.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Once granted, this starts the same network load that onCreate would have
                    // started.
                    fetchRemoteRingtones();
                } else {
                    messageView.setText(getString(R.string.you_need_permission_stockage_after_ask));
                    // On denial or cancellation, the permission button lets the user ask again
                    // through onClick.
                    permissionButton.setVisibility(View.VISIBLE);

                }
                break;
            }
        }
    }
}
