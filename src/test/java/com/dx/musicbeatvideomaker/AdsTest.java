/*
 * Runs screens with no ad server and checks two things: each ad step still ends by opening the
 * next screen once, and each ad slot ends with the last network's view. It covers which
 * interstitial turn the shared counter selects both online and offline, and how it wraps.
 */
package com.dx.musicbeatvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.dx.musicbeatvideomaker.ads.AdManager;
import com.dx.musicbeatvideomaker.util.AppDirectories;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

import static org.junit.Assert.assertEquals;

/** Job 14: with no ad server, every ad step ends and every screen opens exactly once. */
public class AdsTest extends Host {
    @Test
    public void myCreationOpensOnceForEveryAdTurnOnlineAndOffline() {
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nextStarted(activity);
        // Online, each visit advances the counter from 0 to 1 to 2.
        for (int turn = 0; turn < 3; turn++) {
            assertEquals(turn, AdManager.adCounter);
            activity.myCreation(null);
            assertOpensOnce(activity, MyCreationActivity.class);
        }
        // After three visits the counter has wrapped back to 0, so the turns cycle through three
        // values.
        assertEquals(0, AdManager.adCounter);
        goOffline();
        for (int turn = 0; turn < 3; turn++) {
            // The counter is set by hand because offline visits are expected to leave it
            // unchanged.
            AdManager.adCounter = turn;
            activity.myCreation(null);
            assertOpensOnce(activity, MyCreationActivity.class);
            assertEquals(turn, AdManager.adCounter);
        }
    }

    @Test
    public void cropNextOpensTheMakerOnceForEveryAdTurn() {
        // The same turn loop, but through the crop screen's next button.
        for (int turn = 0; turn < 3; turn++) {
            Intent intent = new Intent(app, CropActivity.class).putExtra("path", "file:///none.png");
            CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
            activity.option(null);
            assertOpensOnce(activity, VideoMakerActivity.class);
            // After turn 0, 1 and 2 the counter reads 1, 2 and 0, which is the same wrap as on the
            // main screen.
            assertEquals((turn + 1) % 3, AdManager.adCounter);
        }
    }

    /** Waits until the screen's ad slot holds the view of the chain's last network. */
    private static void assertChainEndsIn(Activity activity, Class<? extends View> last) {
        RelativeLayout container = activity.findViewById(R.id.adView);
        // The last child is checked because earlier views in the slot belong to networks the chain
        // has already passed.
        waitFor(last.getSimpleName(), () -> last.isInstance(container.getChildAt(container.getChildCount() - 1)), 20000);
    }

    @Test
    public void everyScreensAdChainFallsBackToTheLastNetwork() throws IOException {
        grantStorage();
        AppDirectories.createDirectories();
        // A one-byte file is written so the player screen is given a path to an existing file.
        File video = new File(AppDirectories.rootDir, "1.mp4");
        Files.write(video.toPath(), new byte[]{1});
        CropActivity.croppedResult = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Intent crop = new Intent(app, CropActivity.class).putExtra("path", "file:///none.png");
        Intent player = new Intent(app, VideoPlayerActivity.class).putExtra("path", video.getPath());
        // These three screens end their chain with the StartApp banner.
        assertChainEndsIn(Robolectric.buildActivity(CropActivity.class, crop).setup().get(), Banner.class);
        assertChainEndsIn(Robolectric.buildActivity(MusicSelectionActivity.class).setup().get(), Banner.class);
        assertChainEndsIn(Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get(), Banner.class);
        // These screens end their chain with the AdMob banner instead.
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, MyCreationActivity.class, AssetsMusicSelectActivity.class}) {
            assertChainEndsIn(Robolectric.buildActivity(screen).setup().get(), AdView.class);
        }
        ActivityController<VideoMakerActivity> maker = Robolectric.buildActivity(VideoMakerActivity.class).setup();
        assertChainEndsIn(maker.get(), AdView.class);
        // The maker screen is taken through pause, stop and destroy before the test ends.
        maker.pause().stop().destroy();
    }
}
