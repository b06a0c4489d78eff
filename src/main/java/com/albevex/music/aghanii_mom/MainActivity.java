/*
 * Runs the main ringtone screen. It fills one shared list from SplashActivity.listAllRingtones by
 * list mode (all, favorites, offline, history or search) and reacts to row-button callbacks:
 * stream or play, download through DownloadManager, delete, share, or set as the ringtone,
 * notification or alarm sound. The MediaPlayer is rebuilt for each track: releasePlayer tears it
 * down, preparePlayer builds it, onPrepared starts it and the progress loop, and onCompletion
 * stops or, in playlist mode, moves on to the next row. A download receiver, a row-click counter
 * driving ads, and a fetched other-apps list complete the screen.
 */
package com.albevex.music.aghanii_mom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.albevex.music.aghanii_mom.adapter.RingtonesRecyclerViewAdapter;
import com.albevex.music.aghanii_mom.application.StarterApplication;
import com.albevex.music.aghanii_mom.config.MyConfig;
import com.albevex.music.aghanii_mom.layout_manager.RingtonesGridLayoutManager;
import com.albevex.music.aghanii_mom.model.App;
import com.albevex.music.aghanii_mom.model.Ringtone;
import com.albevex.music.aghanii_mom.util.Ads;
import com.albevex.music.aghanii_mom.util.SettingsPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, RingtonesRecyclerViewAdapter.ItemClickCallback {

    /**
     * When true, finishing a track starts the next row (see onCompletion), the repeat button is
     * hidden and looping is off. loadList, onBackPressed and the options menu are what turn it
     * off.
     */
    private boolean playlistMode = false;
    /**
     * Null between tracks. releasePlayer nulls it and preparePlayer only builds a new player when
     * it is null, so each play must go through a release first.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Static row being played or last acted on. releasePlayer does nothing while this is null, so
     * it must still be set when a release is meant to stop playback.
     */
    private static Ringtone currentRingtone;
    private MenuItem  playlistMenuItem;
    /**
     * Looping choice from the repeat button. releasePlayer resets it to false whenever a current
     * ringtone exists.
     */
    private boolean repeatRingtone = false;
    private SeekBar timeSeekBar;
    private RelativeLayout seekBarContainer,adsContainer;
    /**
     * Main-thread handler that runs the 100 ms progress loop. progressRunnable always holds the
     * most recently posted step, so releasePlayer can remove the pending one.
     */
    private Handler handler = new Handler();
    private Runnable progressRunnable;
    private TextView titleText;
    private TextView messageText;
    private FloatingActionButton fabVote;
    /**
     * Query used by list mode 5; set only by a search submit of at least 2 characters.
     */
    public String searchKey = "";
    /**
     * Static count of row-button clicks for the whole process. loadBanner and onItemClick compare
     * it against MyConfig click lists and against multiples of 5.
     */
    public static int IncClick;
    private RingtonesRecyclerViewAdapter ringtonesAdapter;
    private ImageButton repeatButton;
    private ScrollView otherAppsScroll;
    /**
     * Link opened at the click counts in MyConfig.CLICK_TO_SHOW_INTERSTITIEL_OTHER_APPS.
     * loadOtherApps sets it to the first go-direct app whose package is not installed.
     */
    public static String urlOtherApp;
    /**
     * Stays null until onPause first posts the playback notification, so the cancel calls
     * elsewhere do nothing before that.
     */
    private NotificationManager notificationManager;
    /**
     * The visible list, shared by reference with the adapter and the layout manager. loadList
     * clears and refills it in place instead of replacing it, which keeps those references valid.
     */
    private ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();
    /**
     * Static cache of the parsed other-apps list. Null means it was never fetched successfully, so
     * onCreate requests it again only in that case.
     */
    public static ArrayList<App> listApps;
    private RingtonesGridLayoutManager ringtonesLayoutManager ;
    private Ads ads;

    private RecyclerView ringtonesRecycler;
    /**
     * 0 is all, 1 favorites, 2 offline, 3 history and 5 search. The download receiver appends to
     * the visible list only in mode 2, and onBackPressed returns to 0 before it finishes the
     * activity.
     */
    private static int listMode;
    /**
     * Assigned only by enqueueDownload, so the receiver and the cancel button do nothing until a
     * download has been started in this process.
     */
    public static DownloadManager downloadManager;
    private LinearLayout otherAppsContainer;
    /**
     * Flipped on every banner switch so loadBanner alternates between its two Ads loaders. Because
     * it starts false, the first switch takes the else branch.
     */
    private boolean bannerToggle = false;
    private SettingsPreferences settingsPreferences;

    /*
     * Downloads ringtones receiver
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Runs for every completed-download broadcast. It reads the download id (-1 if missing),
        // queries DownloadManager for that id and acts on the row's status.
        @SuppressLint("Range")
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadManager != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // An empty cursor, such as for a download removed by the cancel button, skips
                // straight to close without a toast.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                    switch (c.getInt(columnIndex)) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // Searches the master list, not the visible one, so a download
                            // finishing after a mode change still updates its ringtone. Download
                            // id 0 means no download is pending, and the exist flag makes later
                            // plays use the local file.
                            for(int i=0;i<SplashActivity.listAllRingtones.size();i++){
                                if(SplashActivity.listAllRingtones.get(i).getDonwloadId()==downloadId){
                                    Toast.makeText(context,String.format(getString(R.string.loading_end),SplashActivity.listAllRingtones.get(i).getTitle()),Toast.LENGTH_LONG).show();
                                    SplashActivity.listAllRingtones.get(i).setDonwloadId(0);
                                    SplashActivity.listAllRingtones.get(i).setExist(true);
                                    // In offline mode the finished ringtone is appended so it
                                    // shows without a reload. The other modes already hold the
                                    // same object and only need a redraw.
                                    if(listMode == 2){
                                        ringtones.add(SplashActivity.listAllRingtones.get(i));
                                        ringtonesAdapter.notifyDataSetChanged();
                                    }else{
                                        ringtonesAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            String statusText="";
                            // Maps the failure reason to its constant name for the toast. Any
                            // reason not listed leaves the text empty.
                            switch (reason){
                                case DownloadManager.ERROR_CANNOT_RESUME:statusText = "ERROR_CANNOT_RESUME"; break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:statusText = "ERROR_DEVICE_NOT_FOUND"; break;
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:statusText = "ERROR_FILE_ALREADY_EXISTS"; break;
                                case DownloadManager.ERROR_FILE_ERROR:statusText = "ERROR_FILE_ERROR"; break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:statusText = "ERROR_HTTP_DATA_ERROR"; break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:statusText = "ERROR_INSUFFICIENT_SPACE"; break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:statusText = "ERROR_TOO_MANY_REDIRECTS"; break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:statusText = "ERROR_UNHANDLED_HTTP_CODE"; break;
                                case DownloadManager.ERROR_UNKNOWN:statusText = "ERROR_UNKNOWN"; break;
                            }
                            Toast.makeText(context, statusText,Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                c.close();
            }
        }
    };

    static{AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up before loadList(0) because loadList writes titleText and
        // messageText. The adapter is created after that call, which is why loadList checks the
        // adapter for null.
        setContentView(R.layout.activity_main);
        //for other apps
        otherAppsContainer = findViewById(R.id.childContainerOtherApps);
        otherAppsScroll = findViewById(R.id.containerOtherApps);
        fabVote = findViewById(R.id.fab);
        fabVote.setOnClickListener(this);
        ads = new Ads(this);
        this.settingsPreferences = new SettingsPreferences(this);
        repeatButton = findViewById(R.id.ibRepeat);
        repeatButton.setOnClickListener(this);
        adsContainer = findViewById(R.id.containerAds);
        seekBarContainer = findViewById(R.id.containerSB);
        timeSeekBar = findViewById(R.id.sbTime);
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        ringtonesRecycler = findViewById(R.id.rvRingtones);
        setSupportActionBar(toolbar);
        // The toolbar title is turned off; the tvTitle view shows the title instead, and loadList
        // and the player update it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        //nav drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView = findViewById(R.id.nav_view);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Load Ringtones list show mode
        listMode = 0;
        loadList(0);
        // Init Ringtone Recycler view
        ringtonesRecycler.setHasFixedSize(false);
        // The adapter and the layout manager get the same ringtones list that loadList has just
        // filled.
        ringtonesAdapter = new RingtonesRecyclerViewAdapter(ringtones, this);
        ringtonesRecycler.setAdapter(ringtonesAdapter);
        ringtonesAdapter.setItemClickCallback(this);
        ringtonesLayoutManager = new RingtonesGridLayoutManager(this, 1, ringtones);
        ringtonesRecycler.setLayoutManager(ringtonesLayoutManager);
        // TimeSeekBar on Touch listener to update position audio player when moving the bar
        timeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(((SeekBar) v).getProgress());
                }
                return false;
            }
        });
        // Download Completed receiver
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Init other app button dynamic
        if (MyConfig.URL_OTHER_APPS_JSON.equals("")) {
            otherAppsScroll.setVisibility(View.GONE);
        } else {
            if (MainActivity.listApps == null) {
                loadOtherApps();
            } else {
                if (MainActivity.listApps.size() > 0) {
                    showOtherAppsButtons();
                }
            }
        }
        // Go to Intro activity
        if(!settingsPreferences.getIntro()){
            new Thread(new Runnable() {
                public void run(){
                    startActivity(new Intent(MainActivity.this,IntroActivity.class));
                    MainActivity.this.settingsPreferences.updateIntro(true);
                    finish();}
            }).start();
        }
        // Load facebook, admob banners
        loadBanner();
    }

    /**
     * Each list entry sets listMode and reloads. The link entries open an external page only if
     * some activity can handle the view intent, else they show an error toast. The help entry does
     * nothing, and the drawer is closed for every item.
     */
    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle Navigation View item clicks
        int id = item.getItemId();
        if (id == R.id.nav_all) {
            listMode = 0;
            loadList(0);
        } else if (id == R.id.nav_offline) {
            listMode = 2;
            loadList(2);
        } else if (id == R.id.nav_history) {
            listMode = 3;
            loadList(3);
        } else if (id == R.id.nav_favorite) {
            listMode = 1;
            loadList(1);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.albevex.music.aghanii_mom"));
            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                startActivity(intent);
            } else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_help) {
        } else if (id == R.id.nav_send) {
            // Shares a plain-text message built from the app name and its store link through a
            // chooser.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.shar_this_app), getString(R.string.app_name)) + " " + "https://play.google.com/store/apps/details?id=com.albevex.music.aghanii_mom");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_chooser_title)));
        } else if (id == R.id.nav_other_apps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                startActivity(intent);
            } else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        }
        // Close the Menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == fabVote) {
            // Vote dialog with a transparent window background so only the layout itself shows.
            // Confirm opens the app's store page if it can be resolved, and both buttons dismiss
            // the dialog.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_vote);
            Button btnExit = dialog.findViewById(R.id.btnExit);
            Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
            TextView tvTitle = dialog.findViewById(R.id.tvDialogTitle);
            tvTitle.setText(String.format(getString(R.string.vote_message), getString(R.string.app_name)));
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.albevex.music.aghanii_mom"));
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }else if (view == repeatButton) {
            // The repeat toggle changes looping on the live player as well as the flag, so it
            // applies to the current track without a restart. The player is null between tracks,
            // hence the null checks.
            if (repeatRingtone) {
                repeatRingtone = false;
                repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                if (mediaPlayer != null)
                    mediaPlayer.setLooping(false);
                Toast.makeText(MainActivity.this, getResources().getString(R.string.not_repeat_ringtone), Toast.LENGTH_SHORT).show();
            } else {
                repeatRingtone = true;
                Toast.makeText(MainActivity.this, getResources().getString(R.string.repeat_ringtone), Toast.LENGTH_SHORT).show();
                repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                if (mediaPlayer != null)
                    mediaPlayer.setLooping(true);
            }
        }
    }

    /**
     * Swaps the banner only at click counts listed in MyConfig.CLICK_TO_CHANGE_BANNER, clearing
     * the container first so just one banner shows. At any other count the current banner stays.
     */
    private void loadBanner() {
        if (Arrays.asList(MyConfig.CLICK_TO_CHANGE_BANNER).contains(IncClick)) {
            adsContainer.removeAllViews();
            if (bannerToggle) {
                bannerToggle = false;
                ads.loadBannerFacebook(adsContainer, "");
            } else {
                bannerToggle = true;
                ads.loadBannerAdmob(adsContainer, "ca-app-pub-0000000000000000/0000000000", "smart");
            }
        }
    }

    /**
     * Callback for every row button. It first advances the click counter and its ad and link side
     * effects, then dispatches on the clicked view's id for the row at position p.
     */
    @Override
    public void onItemClick(int p, View view) {

        IncClick++;
        loadBanner(); // RELOAD BANNER AFTER EVERY CLICK -> TO CHANGE BETWEEN ADMOB AND FACEBOOK
        // INTERSTITIEL AD ADMOB
        if (IncClick % 5 == 0) {//SHOW AFTER EVERY 5 CLICKS
            ads.loadInterstitialAdmob("ca-app-pub-0000000000000000/1111111111");
        }
        // INTERSTITIEL AD FACEBOOK (no ad is shown)
        Arrays.asList(MyConfig.CLICK_TO_SHOW_INTERSTITIEL_FACEBOOK).contains(IncClick);
        // GO TO OTHER APP LINK (MAY BE SWITCH TO GOOGLE PLAY IF IS INSTALLED AUTOMATICALLY :)
        if (urlOtherApp != null && !urlOtherApp.equals("")) {
            // SHOW URL-> AFTER SOME CLICKS GIVE BY ARRAY IN CLASS MY CONFIG
            if (Arrays.asList(MyConfig.CLICK_TO_SHOW_INTERSTITIEL_OTHER_APPS).contains(IncClick)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlOtherApp));
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        }
        // END INTERSTITIL HERE

        currentRingtone = ringtones.get(p);
        // currentRingtone was set to this row just above for every button. That lets the play
        // branch's releasePlayer pass its non-null guard and tear down the previous player.
        if (view.getId() == R.id.ibDownload) {
            Toast.makeText(MainActivity.this, String.format(getString(R.string.loading_file), ringtones.get(p).getTitle()), Toast.LENGTH_SHORT).show();
            // The returned id is stored on the ringtone. Any id other than 0 marks it as
            // downloading until the receiver, cancel or delete resets it to 0.
            ringtones.get(p).setDonwloadId(enqueueDownload(ringtones.get(p)));
            ringtonesAdapter.notifyItemChanged(p);
        } else if (view.getId() == R.id.ibCancel) {
            // Removing the id from DownloadManager also stops the receiver from matching it later.
            // The id reset here restores the row's not-downloading state.
            if (downloadManager != null) {
                downloadManager.remove(ringtones.get(p).getDonwloadId());
                ringtones.get(p).setDonwloadId(0);
                ringtonesAdapter.notifyItemChanged(p);
                Toast.makeText(MainActivity.this, String.format(getString(R.string.cancel_download_file), ringtones.get(p).getTitle()), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.ibDelete) {
            // Deletion happens only after yes is tapped. The larger text size is set on the no
            // button here, while confirmSetRingtone enlarges yes instead.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm);
            TextView tvMessage = dialog.findViewById(R.id.tvDialogMessage);
            Button btnNo = dialog.findViewById(R.id.btnNo);
            Button btnYes = dialog.findViewById(R.id.btnYes);
            btnNo.setTextSize(36);
            tvMessage.setText(String.format(getString(R.string.confirm_delet_file), ringtones.get(p).getTitle()));
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteRingtoneFile(p);
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } else if (view.getId() == R.id.ibPlay) {
            // The player is released before either branch, so tapping the playing row stops it and
            // tapping another row switches tracks.
            releasePlayer();
            if (ringtones.get(p).isPlaying()) {
                ringtones.get(p).setPlaying(false);
                titleText.setText(R.string.app_name);
                repeatButton.setVisibility(View.GONE);
            } else {
                repeatButton.setVisibility(View.VISIBLE);
                ringtones.get(p).setPlaying(true);
                // The history flag is what list mode 3 filters on.
                ringtones.get(p).setHistory(true);
                titleText.setText(ringtones.get(p).getTitle());
                preparePlayer();
                if(repeatRingtone){
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                }else{
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                }
                // In playlist mode the repeat button stays hidden because completion moves on to
                // the next row instead of looping. The menu icon is red while playlist mode is on.
                if (playlistMode) {
                    repeatButton.setVisibility(View.GONE);
                    playlistMenuItem.setIcon(R.drawable.ic_subscriptions_red_24dp);
                } else
                    playlistMenuItem.setIcon(R.drawable.ic_subscriptions_black_24dp);
            }
            // Only the tapped row can stay marked as playing; the adapter redraw below shows the
            // change.
            for (int i = 0; i < ringtones.size(); i++) {
                if (i != p) {
                    ringtones.get(i).setPlaying(false);
                }
            }
            ringtonesAdapter.notifyDataSetChanged();
            // The row index is saved even when stopping. onCompletion reads it to clear the
            // playing flag and to pick the next row in playlist mode.
            settingsPreferences.updateLastRingtone(p);
        } else if (view.getId() == R.id.ibSettings) {
            // Only one row shows its option panel at a time: all other rows are closed, then this
            // one toggles.
            for (int i = 0; i < ringtones.size(); i++) {
                if (i != p) {
                    ringtones.get(i).setShowOption(false);
                }
            }
            if (ringtones.get(p).isShowOption()) {
                ringtones.get(p).setShowOption(false);
            } else {
                ringtones.get(p).setShowOption(true);
            }
            ringtonesAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.ibRingtone) {
            // The three set-as buttons differ only in the confirm text, the success text and the
            // RingtoneManager type.
            confirmSetRingtone(ringtones.get(p), String.format(getString(R.string.confirm_use_ringtone), ringtones.get(p).getTitle()), getResources().getString(R.string.default_ringtone_set_successfully), RingtoneManager.TYPE_RINGTONE);
        } else if (view.getId() == R.id.ibNotification) {
            confirmSetRingtone(ringtones.get(p), String.format(getString(R.string.confirm_use_notification), ringtones.get(p).getTitle()), getResources().getString(R.string.default_notification_set_successfully), RingtoneManager.TYPE_NOTIFICATION);
        } else if (view.getId() == R.id.ibAlarm) {
            confirmSetRingtone(ringtones.get(p), String.format(getString(R.string.confirm_use_alarm), ringtones.get(p).getTitle()), getResources().getString(R.string.default_alarm_set_successfully), RingtoneManager.TYPE_ALARM);
        } else if (view.getId() == R.id.ibShare) {
            // Sharing needs both the exist flag and the file on disk. The file URI is sent as
            // EXTRA_STREAM with an audio type.
            if (ringtones.get(p).isExist()) {
                File file = new File(ringtones.get(p).getFileName());
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.download_file_first), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.ibDescription) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ringtone);
            ImageButton btnShare = dialog.findViewById(R.id.ibDialogShare);
            TextView tvTitle = dialog.findViewById(R.id.tvDialogTitle);
            TextView tvDescription = dialog.findViewById(R.id.tvDialogDescription);
            ImageView ivImage = dialog.findViewById(R.id.ivDialogRingtone);
            tvTitle.setText(String.format(getString(R.string.vote_message), getString(R.string.app_name)));
            // The description is captured as a final local so the share button's listener can use
            // it after this method returns.
            final String description = ringtones.get(p).getDescription();
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, description);
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_chooser_title)));
                }
            });
            tvTitle.setText(ringtones.get(p).getTitle());
            tvDescription.setText(ringtones.get(p).getDescription());
            // The image is cropped to a circle. Rows with no image URL, null or empty, show the
            // bundled default picture the same way.
            if (ringtones.get(p).getImage() != null && !ringtones.get(p).getImage().equals("")) {
                Glide.with(this).load(ringtones.get(p).getImage()).asBitmap().centerCrop().into(new BitmapImageViewTarget(ivImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
            } else {
                Glide.with(this).load(R.drawable.default_ringtone_img).asBitmap().centerCrop().into(new BitmapImageViewTarget(ivImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Checks run in this order: the file is downloaded, then write-settings access, then the user
     * confirms. Without access the permission dialog shows, and the user must tap again after
     * granting it.
     */
    private void confirmSetRingtone(final Ringtone ringtone, String message, final String msgSuccess, final int type) {
        if (!ringtone.isExist()) {
            Toast.makeText(MainActivity.this, getString(R.string.download_file_first), Toast.LENGTH_LONG).show();
            return;
        }
        if (!checkWriteSettingsPermission())
            return;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView tvMessage = dialog.findViewById(R.id.tvDialogMessage);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        Button btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setTextSize(36);
        tvMessage.setText(message);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file's existence is checked again when yes is tapped, not only through the
                // exist flag.
                File file = new File(ringtone.getFileName());
                Uri uri = Uri.fromFile(file);
                if (file.exists()) {
                    RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, type, uri);
                    // Every type shows the same success message passed in by the caller.
                    switch (type) {
                        case RingtoneManager.TYPE_ALARM:
                            Toast.makeText(MainActivity.this, msgSuccess, Toast.LENGTH_SHORT).show();
                            break;
                        case RingtoneManager.TYPE_NOTIFICATION:
                            Toast.makeText(MainActivity.this, msgSuccess, Toast.LENGTH_SHORT).show();
                            break;
                        case RingtoneManager.TYPE_RINGTONE:
                            Toast.makeText(MainActivity.this, msgSuccess, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.download_file_first), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Saves into the app's external files directory under Music/MusicApp, naming the file
     * audioName_id.extension. For example, name song, id 7 and extension mp3 give song_7.mp3. The
     * returned id is what the receiver matches later.
     */
    private long enqueueDownload(Ringtone ringtone) {
        // Stores the service in the static field that the receiver and the cancel branch depend
        // on.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ringtone.getStreamUrl()));
        request.setTitle(ringtone.getTitle());
        request.setDescription(String.format(getString(R.string.loading_file), ringtone.getTitle()));
        request.setDestinationInExternalFilesDir(MainActivity.this, Environment.DIRECTORY_MUSIC + File.separator + "MusicApp" + File.separator, ringtone.getAudioName() + "_" + ringtone.getId() + "." + ringtone.getAudioExtention());
        return downloadManager.enqueue(request);
    }

    /**
     * On success it clears the exist flag and the download id so the row returns to its
     * not-downloaded state. If deletion fails only an error toast shows and the flags stay.
     */
    private void deleteRingtoneFile(int p) {
        // Delete ringtone File
        File file = new File(ringtones.get(p).getFileName());
        if (file.delete()) {
            Toast.makeText(MainActivity.this, String.format(getString(R.string.file_removed_with_success), ringtones.get(p).getTitle()), Toast.LENGTH_SHORT).show();
            ringtones.get(p).setExist(false);
            ringtones.get(p).setDonwloadId(0);
            ringtonesAdapter.notifyItemChanged(p);
        } else {
            Toast.makeText(MainActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Progress loop: while playing, it sets the bar to the current position and posts a step 100
     * ms later. That step calls updateProgress again, so the loop ends by itself once the player
     * stops playing, and releasePlayer removes any pending step.
     */
    private void updateProgress() {
        if (mediaPlayer.isPlaying()) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                    // The title shows total and remaining whole seconds. For example, duration
                    // 30500 ms at position 12000 ms gives (30s / 18s). With under 1000 ms left the
                    // title is not updated.
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                        if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() > 999) {
                            titleText.setText("(" + (mediaPlayer.getDuration() / 1000) + "s / " + (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000 + "s) " + currentRingtone.getTitle());
                        }
                    }
                }
            };
            timeSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * Chooses the toast from the extra error code, then resets everything to idle. Returning true
     * marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (extra == MediaPlayer.MEDIA_ERROR_IO)
            Toast.makeText(MainActivity.this, getString(R.string.error_media_player_io), Toast.LENGTH_SHORT).show();
        else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED)
            Toast.makeText(MainActivity.this, getString(R.string.error_media_player_unsupported), Toast.LENGTH_SHORT).show();
        else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)
            Toast.makeText(MainActivity.this, getString(R.string.error_media_player_timedout), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(MainActivity.this, getString(R.string.error_media_player), Toast.LENGTH_SHORT).show();
        // The release runs before currentRingtone is cleared because releasePlayer skips all its
        // work when that field is null.
        releasePlayer();
        currentRingtone = null;
        titleText.setText(R.string.app_name);
        for (int i = 0; i < ringtones.size(); i++) {
            ringtones.get(i).setPlaying(false);
        }
        ringtonesAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        timeSeekBar.setSecondaryProgress(percent);
    }

    /**
     * The finished row is found through the saved last-ringtone index. Outside playlist mode, or
     * after the last row, playback ends and the notification is cancelled.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        timeSeekBar.setProgress(0);
        seekBarContainer.setVisibility(View.GONE);
        ringtones.get(settingsPreferences.getLastRingtone()).setPlaying(false);
        titleText.setText(R.string.app_name);
        if (notificationManager != null) {
            if(!playlistMode)
                notificationManager.cancel(1019761201);
        }
        repeatButton.setVisibility(View.GONE);
        // releasePlayer runs while currentRingtone is still set so its guard passes and the player
        // is nulled, letting preparePlayer build a new one.
        releasePlayer();
        currentRingtone = null;
        // For example, with 5 rows and saved index 3, row 4 plays next. At index 4, 4+1 is not
        // below 5, so the playlist stops.
        if (playlistMode && (settingsPreferences.getLastRingtone() + 1) < ringtones.size()) {
            currentRingtone = ringtones.get(settingsPreferences.getLastRingtone()+1);
            if (currentRingtone != null) {
                ringtones.get(settingsPreferences.getLastRingtone()+1).setHistory(true);
                // The saved index moves forward before preparing, so the next completion continues
                // from this row.
                settingsPreferences.updateLastRingtone(settingsPreferences.getLastRingtone()+1);
                releasePlayer();
                repeatButton.setVisibility(View.VISIBLE);
                currentRingtone.setPlaying(true);
                titleText.setText(currentRingtone.getTitle());
                preparePlayer();
                if(repeatRingtone){
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                }else{
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                }
                if (playlistMode) {
                    repeatButton.setVisibility(View.GONE);
                    playlistMenuItem.setIcon(R.drawable.ic_subscriptions_red_24dp);
                } else
                    playlistMenuItem.setIcon(R.drawable.ic_subscriptions_black_24dp);
                for (int i = 0; i < ringtones.size(); i++) {
                    if (i != settingsPreferences.getLastRingtone()) {
                        ringtones.get(i).setPlaying(false);
                    }
                }
            }
        }else {
            if (notificationManager != null) {
                notificationManager.cancel(1019761201);
            }
        }
        ringtonesAdapter.notifyDataSetChanged();
        // Scrolls so that the row just finished, or the one now playing, stays in view.
        ringtonesLayoutManager.scrollToPosition(settingsPreferences.getLastRingtone());
    }

    /**
     * Runs when asynchronous preparation finishes: it shows the seek bar, sets its max to the
     * duration in milliseconds and starts the progress loop.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        seekBarContainer.setVisibility(View.VISIBLE);
        timeSeekBar.setMax(mediaPlayer.getDuration());
        mediaPlayer.start();
        updateProgress();
    }

    /**
     * Does nothing unless the player was first released to null. It plays the local file when the
     * ringtone is flagged as existing, else it streams from its URL. IllegalStateException is only
     * printed and other exceptions become a toast, leaving the player unprepared.
     */
    private void preparePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (currentRingtone.isExist())
                    mediaPlayer.setDataSource(currentRingtone.getFileName());
                else
                    mediaPlayer.setDataSource(currentRingtone.getStreamUrl());
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Acts only when a current ringtone is set. Outside playlist mode it also cancels the playback
     * notification; in playlist mode the notification is kept across track changes.
     */
    private void releasePlayer() {
        if (currentRingtone != null) {
            repeatRingtone = false;
            if (notificationManager != null){
                if(!playlistMode)
                    notificationManager.cancel(1019761201);
            }
            if (mediaPlayer != null) {
                timeSeekBar.setProgress(0);
                seekBarContainer.setVisibility(View.GONE);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Removes the pending progress step so the loop cannot touch the released player.
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Back unwinds one level at a time: close the drawer, then leave playlist mode, then stop
     * playback and return to the full list, and only from the full list finish.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            // If drawer open close it
            drawer.closeDrawer(GravityCompat.START);
        } else if (playlistMode) {
            // Stop playlist mode
            ringtonesLayoutManager = new RingtonesGridLayoutManager(this, 1, ringtones);
            ringtonesRecycler.setLayoutManager(ringtonesLayoutManager);
            playlistMode = false;
            repeatButton.setVisibility(View.VISIBLE);
            playlistMenuItem.setIcon(R.drawable.ic_subscriptions_black_24dp);
            Toast.makeText(MainActivity.this, getResources().getString(R.string.not_playlist_ringtone), Toast.LENGTH_SHORT).show();
        } else {
            releasePlayer();
            if (listMode != 0) {
                // Return to all mode
                listMode = 0;
                loadList(listMode);
            } else {
                finish();
            }
        }
    }

    /** Other apps button click listener to go to link with deeplink  **/
    private View.OnClickListener createUrlClickListener(final String url) {
        // Each other-app button gets its own listener bound to that app's URL. The URL opens only
        // if an activity can handle it, else an error toast shows.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Checks whether the given package is installed.
     */
    private boolean isPackageInstalled(String packageName) {
        // A null name counts as not installed, and so does a failed package lookup.
        if (packageName == null)
            return false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fetches the other-apps JSON array through the application's shared request queue. Each
     * element must have title, url_icon, url, package_app, use_in_banner and go_direct; a missing
     * or mistyped field hides the strip.
     */
    private void loadOtherApps() {
        JsonArrayRequest req = new JsonArrayRequest(MyConfig.URL_OTHER_APPS_JSON,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The cache is replaced before parsing, so a parse error leaves listApps
                        // holding only the rows read so far.
                        listApps = new ArrayList<>();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject row = (JSONObject) response.get(i);
                                App app = new App();
                                app.setTitle(row.getString("title"));
                                app.setUrlIcon(row.getString("url_icon"));
                                app.setUrl(row.getString("url"));
                                app.setPackageApp(row.getString("package_app"));
                                app.setUseInBanner(row.getBoolean("use_in_banner"));
                                app.setGoDirect(row.getBoolean("go_direct"));
                                listApps.add(app);
                                // Only the first go-direct app that is not installed sets
                                // urlOtherApp, and only when no URL has been set yet.
                                if (urlOtherApp == null || urlOtherApp.equals("")) {
                                    if (app.isGoDirect()) {
                                        if (!isPackageInstalled(app.getPackageApp())) {
                                            urlOtherApp = app.getUrl();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            otherAppsScroll.setVisibility(View.GONE);
                            return;
                        }
                        if (listApps.size() > 0) {
                            showOtherAppsButtons();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error hides the strip and leaves listApps null, so the next onCreate
                // fetches it again.
                otherAppsScroll.setVisibility(View.GONE);
            }
        });
        StarterApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Adds a 38 dp tall image button for each app flagged use_in_banner, centred with a bottom
     * margin. Apps not flagged leave null slots in the local array. The strip is shown only if at
     * least one button was added.
     */
    private void showOtherAppsButtons() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, this.getResources().getDisplayMetrics()));
        params.gravity = Gravity.CENTER;
        params.bottomMargin = (int) this.getResources().getDimension(R.dimen.doubl_half_dimen);
        ImageButton[] btOtherApp = new ImageButton[listApps.size()];
        for (int i = 0; i < listApps.size(); i++) {
            if (listApps.get(i).isUseInBanner()) {
                btOtherApp[i] = new ImageButton(this);
                // Icons load with a placeholder, a 20 percent thumbnail first, and full disk
                // caching.
                Glide.with(this).load(listApps.get(i).getUrlIcon()).placeholder(R.drawable.no_image_available_thumbnail).thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.ALL).into(btOtherApp[i]);
                btOtherApp[i].setAdjustViewBounds(true);
                btOtherApp[i].setBackgroundColor(Color.TRANSPARENT);
                btOtherApp[i].setPadding(0, 0, 0, 0);
                btOtherApp[i].setOnClickListener(createUrlClickListener(listApps.get(i).getUrl()));
                otherAppsContainer.addView(btOtherApp[i], params);
            }
        }
        if (otherAppsContainer.getChildCount() > 0) {
            otherAppsScroll.setVisibility(View.VISIBLE);
        } else {
            otherAppsScroll.setVisibility(View.GONE);
        }
    }

    /**
     * When the screen is left while a track plays, posts a notification whose tap brings this
     * activity back with CLEAR_TOP and SINGLE_TOP. Its text names the track, or says a playlist is
     * running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentRingtone != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(getString(R.string.app_name))
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.InboxStyle())
                        .setContentIntent(PendingIntent.getActivity(this, 0, this.getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_CANCEL_CURRENT))
                        .setContentText(playlistMode ? getString(R.string.notification_back_to_playlist) : (String.format(getString(R.string.notification_back_to_piste), currentRingtone.getTitle())))
                        .build();
                // The only place notificationManager is assigned. The same notification id is used
                // by every cancel call.
                this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(1019761201, notification);// send the notification
            }
        }
    }

    /**
     * Go to splash activity
     **/
    private void goToSplash() {
        // Stops playback, opens SplashActivity and finishes this screen; used whenever storage
        // permission is missing.
        releasePlayer();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Rechecks each visible row against disk. A row counts as present only if its file exists and
     * no download is pending (id 0). Without storage permission it goes to the splash screen
     * instead.
     */
    @Override
    public void onResume() {
        if (hasStoragePermission()) {
            for (int i = 0; i < ringtones.size(); i++) {
                File file = new File(ringtones.get(i).getFileName());
                if (file.exists() && ringtones.get(i).getDonwloadId() == 0)
                    ringtones.get(i).setExist(true);
                else {
                    ringtones.get(i).setExist(false);
                }
            }
            ringtonesAdapter.notifyDataSetChanged();
        } else {
            goToSplash();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops playback and unregisters the receiver that onCreate registered.
        releasePlayer();
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ringtones, menu);
        // Keeps the playlist item so other methods can change its icon.
        playlistMenuItem = menu.findItem(R.id.action_playlist);
        // Get the SearchView and set the searchable configuration
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) Objects.requireNonNull(getSystemService(SEARCH_SERVICE));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.action_search));
        // A submit with fewer than 2 characters only shows a toast. Otherwise the query switches
        // the list to mode 5. Typing alone does nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Search only if the search key has at least 2 letters
                if (query.length() < 2) {
                    Toast.makeText(MainActivity.this, getString(R.string.search_need_2_chars), Toast.LENGTH_SHORT).show();
                } else {
                    searchKey = query;
                    listMode = 5;
                    loadList(listMode);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return true;
            }
        });
        return true;
    }

    /**
     * Toggles playlist mode. Entering it turns looping off on a live player and hides the repeat
     * button, since completion then moves on to the next row.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_playlist) {
            if (!playlistMode) {
                playlistMode = true;
                repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                repeatButton.setVisibility(View.GONE);
                if (mediaPlayer != null && currentRingtone != null) {
                    repeatRingtone = false;// to say to stop function play again with reset repeat value
                    mediaPlayer.setLooping(false);
                }
                playlistMenuItem.setIcon(R.drawable.ic_subscriptions_red_24dp);//playlist_mode
                Toast.makeText(MainActivity.this, getResources().getString(R.string.playlist_ringtone), Toast.LENGTH_SHORT).show();
            } else {
                playlistMode = false;
                repeatButton.setVisibility(View.VISIBLE);
                playlistMenuItem.setIcon(R.drawable.ic_subscriptions_black_24dp);//not_playlist_mode
                Toast.makeText(MainActivity.this, getResources().getString(R.string.not_playlist_ringtone), Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Below Android M no runtime check is made. Otherwise, without write-settings access, it shows
     * a dialog leading to the system settings screen and returns false so the caller stops.
     */
    private boolean checkWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (!Settings.System.canWrite(getApplicationContext())) {
            new AlertDialog.Builder(this).setMessage(String.format(getString(R.string.last_permission), getString(R.string.app_name))).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS));
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }).setNegativeButton("Cancel", null).create().show();
            return false;
        }
        return true;
    }

    /**
     * Checks only the external-storage write permission; any other result counts as denied.
     */
    private boolean hasStoragePermission() {
        // Check the permission is it accept or not
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    /**
     * Rebuilds the visible list from SplashActivity.listAllRingtones for the given mode, resets
     * per-row state, leaves playlist mode and stops playback. An unknown mode leaves the list
     * empty. Missing storage permission sends the user to the splash screen instead.
     */
    private void loadList(int mode) {
        if (hasStoragePermission()) {
            // Load Ringtones list with diffrent mode
            ringtones.clear();
            switch (mode) {
                case 0:
                    titleText.setText(R.string.app_name);
                    ringtones.addAll(SplashActivity.listAllRingtones);
                    break;
                case 1:
                    titleText.setText(getString(R.string.action_favorite));
                    for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                        if (SplashActivity.listAllRingtones.get(i).isFavorite()) {
                            ringtones.add(SplashActivity.listAllRingtones.get(i));
                        }
                    }
                    break;
                case 2:
                    titleText.setText(getString(R.string.action_offline));
                    for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                        if (SplashActivity.listAllRingtones.get(i).isExist()) {
                            // Offline mode keeps rows whose file exists and has no pending
                            // download. A row flagged as existing whose file is gone is unflagged
                            // in the master list.
                            if (new File(SplashActivity.listAllRingtones.get(i).getFileName()).exists() && SplashActivity.listAllRingtones.get(i).getDonwloadId() == 0)
                                ringtones.add(SplashActivity.listAllRingtones.get(i));
                            else
                                SplashActivity.listAllRingtones.get(i).setExist(false);
                        }
                    }
                    break;
                case 3:
                    titleText.setText(getString(R.string.action_history));
                    for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                        if (SplashActivity.listAllRingtones.get(i).isHistory()) {
                            ringtones.add(SplashActivity.listAllRingtones.get(i));
                        }
                    }
                    break;
                case 5:
                    // An empty or null key leaves the list empty and the title unchanged.
                    if (searchKey != null && !searchKey.equals("")) {
                        titleText.setText(searchKey);
                        for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                            // add all search keys inside string and after that search to save time when use contains
                            String key = "";
                            // Non-empty fields are joined with leading spaces and matched
                            // case-insensitively. For example, the query Mo matches the title Mom
                            // song because " mom song" contains "mo". A query can also match
                            // across two joined fields.
                            if (SplashActivity.listAllRingtones.get(i).getKeyword() != null && !SplashActivity.listAllRingtones.get(i).getKeyword().equals(""))
                                key = key + " " + SplashActivity.listAllRingtones.get(i).getKeyword();
                            if (SplashActivity.listAllRingtones.get(i).getTag() != null && !SplashActivity.listAllRingtones.get(i).getTag().equals(""))
                                key = key + " " + SplashActivity.listAllRingtones.get(i).getTag();
                            if (SplashActivity.listAllRingtones.get(i).getTitle() != null && !SplashActivity.listAllRingtones.get(i).getTitle().equals(""))
                                key = key + " " + SplashActivity.listAllRingtones.get(i).getTitle();
                            if (SplashActivity.listAllRingtones.get(i).getDescription() != null && !SplashActivity.listAllRingtones.get(i).getDescription().equals(""))
                                key = key + " " + SplashActivity.listAllRingtones.get(i).getDescription();
                            if (key.toLowerCase().contains(searchKey.toLowerCase()))
                                ringtones.add(SplashActivity.listAllRingtones.get(i));
                        }
                    }
                    break;
                default:
                    break;
            }
            // Positions are renumbered to the new order. Playing and option flags are cleared
            // because playback is stopped below.
            for (int i = 0; i < ringtones.size(); i++) {
                ringtones.get(i).setPosition(i);
                ringtones.get(i).setPlaying(false);
                ringtones.get(i).setShowOption(false);
            }
            // The empty-list message shows only when nothing matched.
            if (ringtones.size() > 0)
                messageText.setVisibility(View.GONE);
            else
                messageText.setVisibility(View.VISIBLE);
            if (ringtonesAdapter != null)
                ringtonesAdapter.notifyDataSetChanged();
            // playlistMenuItem is touched only when playlistMode is true, which only the options
            // menu can set.
            if (playlistMode) {
                playlistMode = false;
                repeatButton.setVisibility(View.VISIBLE);
                playlistMenuItem.setIcon(R.drawable.ic_subscriptions_black_24dp);//not_playlist_mode
            }
            // Playback stops before currentRingtone is cleared because releasePlayer needs it set.
            releasePlayer();
            currentRingtone = null;
            return;
        } else {
            Toast.makeText(MainActivity.this, getString(R.string.you_need_permission_stockage), Toast.LENGTH_SHORT).show();
            goToSplash();
        }
    }

}
