package com.dx.musicbeatvideomaker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.dx.musicbeatvideomaker.ads.AdManager;
import com.dx.musicbeatvideomaker.util.AppDirectories;
import com.dx.musicbeatvideomaker.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hotchemi.android.rate.AppRate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the user give the app under Robolectric: media that MediaPlayer can play
 * (a path that is no file fails as on a device), storage permission, the network state, and time
 * for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceVisualizer.class)
public abstract class Host {
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUpDevice() throws ReflectiveOperationException {
        // A new process: the app's and its libraries' static state starts again.
        AdManager.adCounter = 0;
        // AppRate keeps its instance in this private static field; clearing it makes each test
        // count launches from zero. A rename in the library breaks this reflection.
        Field rateSingleton = AppRate.class.getDeclaredField("singleton");
        rateSingleton.setAccessible(true);
        rateSingleton.set(null, null);
        // Every data source reports a 30000 ms duration and prepares with no delay, so any path
        // plays as a track.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // A bundled track's asset path is no file on a device, so setting it as a path throws here
        // too.
        for (String track : AppUtils.listAssetFolders("musics", app)) {
            ShadowMediaPlayer.addException(DataSource.toDataSource("musics/" + track), new IOException("No such file"));
        }
        // The app's folders go under Robolectric's external storage, with the temp folder inside
        // the root.
        AppDirectories.rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music Beat Video Maker";
        AppDirectories.tempDir = AppDirectories.rootDir + "/.temp";
    }

    /**
     * Lets the ad loads of this test's process end before the next test: the ad SDK keeps static
     * state and serves its loads in turn, so a load left pending would hold up the next process's.
     * A last banner load shows when the loads before it have ended.
     */
    @After
    public void settleAds() {
        // An array, so that the anonymous listener can set it.
        boolean[] ended = {false};
        AdView probe = new AdView(app);
        probe.setAdSize(AdSize.BANNER);
        probe.setAdUnitId("probe");
        probe.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                ended[0] = true;
            }
        });
        probe.loadAd(new AdRequest.Builder().build());
        // Sixty seconds of real time, during which the looper clock runs far longer.
        waitFor("the ad loads to end", () -> ended[0], 60000);
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits for the next screen, then lets every ad timeout pass and checks that none follows.
     * Returns the intent that opened it.
     */
    protected static Intent assertOpensOnce(Activity activity, Class<?> next) {
        waitFor(next.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
        Intent opened = nextStarted(activity);
        assertEquals(next.getName(), opened.getComponent().getClassName());
        // Ninety seconds of looper time lets every ad timeout fire; a second start would then show
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertNull(nextStarted(activity));
        return opened;
    }

    /**
     * Runs the main looper until the condition holds, its clock going a second for every 50 ms, so
     * that the ad SDKs' timeouts pass too.
     */
    protected static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // Checked only after the condition fails, so a condition that already holds passes
            // even with a zero timeout.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // One second of looper time per turn; the 50 ms real sleep gives background threads
            // time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
