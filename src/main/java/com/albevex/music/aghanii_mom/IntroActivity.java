/*
 * Shows a four-slide introduction, then hands off to MainActivity, and listens for DownloadManager
 * completion broadcasts for as long as the activity lives. Skip and Done both lead to
 * navigateToMain, which starts MainActivity and finishes this screen. The receiver is registered
 * in onCreate and unregistered in onDestroy, so those two calls must stay paired. When a download
 * finishes, the receiver looks up its status through MainActivity.downloadManager. On success it
 * updates the matching entry in the shared SplashActivity.listAllRingtones; on failure it shows
 * the reason in a toast.
 */
package com.albevex.music.aghanii_mom;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.albevex.music.aghanii_mom.fragment.IntroSlideFragment;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added, and each one wraps a single layout resource.
        addSlide(IntroSlideFragment.newInstance(R.layout.intro_fragment_slide1));
        addSlide(IntroSlideFragment.newInstance(R.layout.intro_fragment_slide2));
        addSlide(IntroSlideFragment.newInstance(R.layout.intro_fragment_slide3));
        addSlide(IntroSlideFragment.newInstance(R.layout.intro_fragment_slide4));
        // Skip and the progress button both end in navigateToMain through the overrides below.
        showSkipButton(true);
        setProgressButtonEnabled(true);
        setVibrate(false);

        // Registered here, the receiver only hears completions while this activity exists.
        // downloadReceiver is already set because field initializers run before onCreate.
        this.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        navigateToMain();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        navigateToMain();

    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    private void navigateToMain() {

        // finish removes the intro from the back stack, so Back from MainActivity does not return
        // here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast carries no download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Nothing is done until MainActivity has set its static downloadManager.
            if (MainActivity.downloadManager != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = MainActivity.downloadManager.query(query);
                // An empty cursor skips straight to close.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                    int status = c.getInt(columnIndex);
                    int reason = c.getInt(columnReason);
                    // Only the successful and failed states are handled; any other status is
                    // ignored.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL: {
                            // Scans the shared list in order. The inner break stops at the first
                            // ringtone whose id equals downloadId, for example 42, and leaves only
                            // the for loop.
                            for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                                if (SplashActivity.listAllRingtones.get(i).getDonwloadId() == downloadId) {
                                    Toast.makeText(context, String.format(getString(R.string.loading_end), SplashActivity.listAllRingtones.get(i).getTitle()), Toast.LENGTH_LONG).show();
                                    // After the id is reset to 0, a repeat broadcast for 42 no
                                    // longer matches this entry. setExist(true) records the file
                                    // as present.
                                    SplashActivity.listAllRingtones.get(i).setDonwloadId(0);
                                    SplashActivity.listAllRingtones.get(i).setExist(true);
                                    break;
                                }
                            }
                        }
                        break;

                        case DownloadManager.STATUS_FAILED: {
                            String failedReason = "";
                            // Maps the reason code to the constant's name for display. A code not
                            // listed here leaves failedReason empty.
                            switch (reason) {
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                    failedReason = "ERROR_CANNOT_RESUME";
                                    break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    failedReason = "ERROR_DEVICE_NOT_FOUND";
                                    break;
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                    failedReason = "ERROR_FILE_ALREADY_EXISTS";
                                    break;
                                case DownloadManager.ERROR_FILE_ERROR:
                                    failedReason = "ERROR_FILE_ERROR";
                                    break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    failedReason = "ERROR_HTTP_DATA_ERROR";
                                    break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    failedReason = "ERROR_INSUFFICIENT_SPACE";
                                    break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                    failedReason = "ERROR_TOO_MANY_REDIRECTS";
                                    break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    failedReason = "ERROR_UNHANDLED_HTTP_CODE";
                                    break;
                                case DownloadManager.ERROR_UNKNOWN:
                                    failedReason = "ERROR_UNKNOWN";
                                    break;
                            }
                            Toast.makeText(context, failedReason, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                // Reached whenever the query ran, whether or not a row was found.
                c.close();


            }
        }

    };

}
