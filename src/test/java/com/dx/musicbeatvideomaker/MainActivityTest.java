/*
 * Each test starts MainActivity through launch(), which first checks that the manifest's launch
 * intent names MainActivity and then builds it through Robolectric's setup. Host resets the static
 * ad counter and the rating singleton before every test, so launch counts start from zero. The
 * tests then press buttons or call handlers and read back the intents that Robolectric records as
 * started, the dialogs, and the toasts. Storage permission is withheld unless a test grants it,
 * which lets the photo flow be checked both before and after the grant.
 */
package com.dx.musicbeatvideomaker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dx.musicbeatvideomaker.ads.AdManager;
import com.dx.musicbeatvideomaker.ads.AppController;
import com.dx.musicbeatvideomaker.util.AppDirectories;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Host {
    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails fast if the launcher activity changes, since every test here assumes MainActivity
        // is the entry point.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startCreatesTheApplicationThenMainAsksForStorage() {
        MainActivity activity = launch();
        assertTrue(app instanceof AppController);
        assertSame(app, AppController.getInstance());
        assertNotNull(AdManager.interstitialAd);
        assertNotNull(AdManager.adMobInterstitial);
        // The activity asks for storage on its own at start; only the write permission is checked,
        // among whatever else it requests.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void rateOpensTheStoreAndShareOpensAChooser() {
        MainActivity activity = launch();
        activity.findViewById(R.id.iv_rate).performClick();
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        activity.findViewById(R.id.iv_share).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
    }

    /**
     * Host clears the rating library's singleton, so these three launches are the only ones
     * counted. After two launches no prompt may be showing, and after the third one must be.
     */
    @Test
    public void ratingPromptShowsFromTheThirdLaunch() {
        launch();
        launch();
        Dialog beforeThird = ShadowDialog.getLatestDialog();
        // No dialog at all is also accepted before the third launch.
        assertTrue(beforeThird == null || !beforeThird.isShowing());
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAsksToCloseAndOnlyYesFinishes() {
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal and finish are posted to the main looper, so it runs before the state is read.
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingAPhotoAsksForStorageThenEmptiesTheTempFolderPicksAndCrops() throws IOException {
        MainActivity activity = launch();
        // Drops whatever intent the launch itself started, so the assertNull below sees only what
        // the click started.
        nextStarted(activity);
        activity.findViewById(R.id.choose_image).performClick();
        // Without the storage grant the click starts nothing.
        assertNull(nextStarted(activity));
        grantStorage();
        // A leftover temp file; the next click must delete it while keeping the temp folder
        // itself.
        File stale = new File(AppDirectories.tempDir, "temp.mp3");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        activity.findViewById(R.id.choose_image).performClick();
        assertFalse(stale.exists());
        assertTrue(new File(AppDirectories.tempDir).isDirectory());
        Intent chooser = nextStarted(activity);
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Feeds the picked photo's Uri back as if the chooser had returned, which should lead to
        // the crop screen with the Uri as its "path" extra.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = nextStarted(activity);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.toString(), crop.getStringExtra("path"));
    }

    @Test
    public void anOkPickWithoutDataAsksToTryAgain() {
        grantStorage();
        MainActivity activity = launch();
        // Calls the click handler directly with no view, storage already granted, to get the
        // chooser.
        activity.selectimage(null);
        // An OK result whose data intent is null must only toast and must not go on to the crop
        // screen.
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK, null);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }
}
