package com.albevex.music.aghanii_mom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startsLoadingOnceStorageIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No permission message and no permission button: loading has started.
        assertNotEquals(app.getString(R.string.you_need_permission_stockage),
                ((TextView) splash.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.btnAskPermission).getVisibility());
    }
}
