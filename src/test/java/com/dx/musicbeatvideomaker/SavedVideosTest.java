/*
 * Each test starts with a storage grant and a saved-videos folder holding 1000.mp4, 2000.mp4 and
 * notes.txt, all three just a few bytes long. The list tests open MyCreationActivity and wait for
 * its grid to show the two videos, or the empty message once the folder is deleted. The player
 * tests open VideoPlayerActivity through play(), which keeps the controller so a test can step the
 * lifecycle itself, and then check playback, the seek bar, sharing and deleting.
 */
package com.dx.musicbeatvideomaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.dx.musicbeatvideomaker.util.AppDirectories;
import com.dx.musicbeatvideomaker.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My creations and the player. */
public class SavedVideosTest extends Host {
    /**
     * Recreated before every test, so a test may delete one of them without touching the others.
     */
    private File older;
    private File newer;

    @Before
    public void saveTwoVideos() throws IOException {
        grantStorage();
        AppDirectories.createDirectories();
        older = new File(AppDirectories.rootDir, "1000.mp4");
        newer = new File(AppDirectories.rootDir, "2000.mp4");
        for (File file : new File[]{older, newer, new File(AppDirectories.rootDir, "notes.txt")}) {
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        }
    }

    @Test
    public void videosAreListedNewestFirstWithThumbnailsAndATapOpensThePlayerOnce() {
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.videolistrecyclerview);
        // Loading runs off the main looper, so the test waits until both videos are shown.
        // notes.txt must never become a third row.
        waitFor("the videos", () -> grid.getChildCount() == 2, 5000);
        // 2000.mp4 must come before 1000.mp4, so the newest video is first.
        assertEquals("2000.mp4", ((TextView) grid.getChildAt(0).findViewById(R.id.videoname)).getText().toString());
        assertEquals("1000.mp4", ((TextView) grid.getChildAt(1).findViewById(R.id.videoname)).getText().toString());
        // Each item gets a scaled 45-unit gap on its left.
        assertEquals(AppUtils.scaleWidth(45), grid.getLayoutManager().getLeftDecorationWidth(grid.getChildAt(0)));
        for (int i = 0; i < 2; i++) {
            // Glide stores its request in the view's tag, so a Request there shows that a
            // thumbnail load was started for each row.
            assertTrue(grid.getChildAt(i).findViewById(R.id.videothumb).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) instanceof Request);
        }
        grid.getChildAt(0).performClick();
        // A tap must open the player exactly once, with no second start after the ad timeouts; its
        // path extra names the tapped, newer file.
        Intent player = assertOpensOnce(activity, VideoPlayerActivity.class);
        assertEquals(newer.getPath(), player.getStringExtra("path"));
    }

    @Test
    public void withoutVideosTheEmptyMessageShows() {
        // With the whole folder gone the list stays empty and the empty message becomes visible.
        AppUtils.deleteRecursive(new File(AppDirectories.rootDir));
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        waitFor("the empty message", () -> activity.emptyMessage.getVisibility() == View.VISIBLE, 5000);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.videolistrecyclerview)).getChildCount());
    }

    /**
     * Kept so a test can pause, stop and destroy the same player it started.
     */
    private ActivityController<VideoPlayerActivity> player;

    /**
     * A null video leaves out the "path" extra, which the player must reject.
     */
    private VideoPlayerActivity play(File video) {
        Intent intent = new Intent(app, VideoPlayerActivity.class);
        if (video != null) {
            intent.putExtra("path", video.getPath());
        }
        player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return player.get();
    }

    @Test
    public void playerPlaysPausesAndFollowsTheSeekBar() {
        VideoPlayerActivity activity = play(newer);
        VideoView video = activity.findViewById(R.id.video_view);
        assertEquals(newer.getPath(), shadowOf(video).getVideoPath());
        // Robolectric's VideoView never prepares by itself, so the test calls the prepared
        // listener, which must start playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(video.isPlaying());
        idle();
        // After idle the seek bar's maximum matches the video's duration and the start time shows
        // 00:00.
        assertEquals(video.getDuration(), ((SeekBar) activity.findViewById(R.id.video_seek_bar)).getMax());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.startTime)).getText().toString());
        // Once destroyed the player must have removed its progress task from the handler, so
        // nothing updates a dead screen.
        player.pause().stop().destroy();
        assertFalse(activity.progressHandler.hasCallbacks(activity.progressTask));
    }

    @Test
    public void playerWithoutAPathSaysSoAndCloses() {
        VideoPlayerActivity activity = play(null);
        assertEquals("failed to load video please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareHandsTheVideoOnThroughTheFileProvider() {
        VideoPlayerActivity activity = play(newer);
        // The share goes through a chooser whose inner intent sends a content Uri from the
        // provider whose authority is the package name, with read permission granted.
        activity.shareVideo(null);
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName(), stream.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteRemovesTheVideoOnlyAfterYes() {
        VideoPlayerActivity activity = play(newer);
        // No deletes nothing and keeps the screen open; Yes deletes the file and finishes.
        activity.deleteVideo(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(newer.exists());
        assertFalse(activity.isFinishing());
        activity.deleteVideo(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        assertTrue(activity.isFinishing());
    }
}
