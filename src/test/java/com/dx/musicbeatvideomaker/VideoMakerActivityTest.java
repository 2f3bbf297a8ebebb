/*
 * Every test starts with the maker already open: storage granted, folders made, a magenta 400x400
 * photo placed as the crop result, and the first effect's animation loaded. Each test then closes
 * the screen and checks that its timer was cancelled and its music player released. The tests
 * check the preview, switching effects and tracks, recording a 15-second video, and mixing in the
 * audio. A track's choice is checked by comparing the bytes copied to the temp folder's temp.mp3
 * with the bundled asset. The recording tests call the ffmpeg and ffprobe programs, which must be
 * on the PATH, to read back the real output files.
 */
package com.dx.musicbeatvideomaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;
import com.dx.musicbeatvideomaker.fragments.EffectsFragment;
import com.dx.musicbeatvideomaker.fragments.MusicFragment;
import com.dx.musicbeatvideomaker.util.AppDirectories;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimerTask;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMakerActivityTest extends Host {
    /**
     * The magenta fill applied before each test is the colour that fifteenSecondsRecords... later
     * expects at the video's centre.
     */
    private final Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    private ActivityController<VideoMakerActivity> controller;
    private VideoMakerActivity activity;

    /** The state that "Choose image" and the crop leave: the folders and the cropped photo. */
    @Before
    public void openTheMaker() {
        grantStorage();
        AppDirectories.createDirectories();
        photo.eraseColor(Color.MAGENTA);
        // The maker reads the cropped photo from this static, so it must be set before the
        // activity is built.
        CropActivity.croppedResult = photo;
        controller = Robolectric.buildActivity(VideoMakerActivity.class).setup();
        activity = controller.get();
        // The first effect's animation loads in the background; the tests need it loaded first.
        waitFor("the first effect", () -> activity.animationView.getComposition() != null, 10000);
    }

    /** Leaving the screen stops its pulse timer and releases the track's player. */
    @After
    public void closeTheMaker() {
        // Scheduling on a cancelled java.util.Timer throws IllegalStateException, which shows that
        // destroying the screen cancelled it.
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> activity.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.musicFragment.mediaPlayer).getState());
    }

    /**
     * Raw bytes of a bundled asset, for comparing with the copy in the temp folder.
     */
    private byte[] track(String asset) throws IOException {
        try (InputStream in = app.getAssets().open(asset)) {
            return in.readAllBytes();
        }
    }

    private byte[] copiedTrack() throws IOException {
        return Files.readAllBytes(new File(AppDirectories.tempDir, "temp.mp3").toPath());
    }

    @Test
    public void previewShowsThePhotoPulsesAndPlaysTheFirstEffectWithItsTrack() throws IOException {
        assertSame(photo, ((BitmapDrawable) activity.croppedImage.getDrawable()).getBitmap());
        // The effect has played (Robolectric caps its endless repeat at one).
        assertTrue(activity.animationView.getProgress() > 0);
        assertTrue(activity.musicFragment.mediaPlayer.isPlaying());
        // The first effect comes with the first bundled track, copied to temp.mp3.
        assertArrayEquals(track("musics/music 0.mp3"), copiedTrack());
        // currentAnimator is set once the photo's pulse animation has started.
        waitFor("a pulse", () -> activity.currentAnimator != null, 5000);
    }

    @Test
    public void anEffectTapPlaysItsAnimationWithImagesAndLoadsItsTrack() throws IOException {
        assertTrue(activity.currentOptionsFragment instanceof EffectsFragment);
        RecyclerView effects = activity.findViewById(R.id.effects_recycler);
        assertEquals(2, effects.getAdapter().getItemCount());
        // A tap on the second effect must load an animation that has an image asset image_0 and
        // copy music 1.mp3 to temp.mp3.
        effects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.animationview).performClick();
        waitFor("effect 2", () -> activity.animationView.getComposition() != null && activity.animationView.getComposition().getImages().containsKey("image_0"), 10000);
        waitFor("effect 2 to play", () -> activity.animationView.getProgress() > 0, 5000);
        assertNotNull(((LottieDrawable) activity.animationView.getDrawable()).getImageAsset("image_0"));
        assertArrayEquals(track("musics/music 1.mp3"), copiedTrack());
        // Calling addAnimation again closes the options panel, which ends up GONE.
        activity.addAnimation(null);
        waitFor("the panel to close", () -> activity.optionsFrame.getVisibility() == View.GONE, 5000);
    }

    @Test
    public void musicPanelPlaysPausesAndChangesTheTrack() throws IOException {
        activity.addMusic(null);
        // Lets the fragment transaction run, so currentOptionsFragment is the music panel.
        idle();
        MusicFragment music = (MusicFragment) activity.currentOptionsFragment;
        music.playPauseButton.performClick();
        assertFalse(music.mediaPlayer.isPlaying());
        music.playPauseButton.performClick();
        assertTrue(music.mediaPlayer.isPlaying());
        music.getView().findViewById(R.id.change_track).performClick();
        Intent pick = nextStarted(activity);
        assertEquals(AssetsMusicSelectActivity.class.getName(), pick.getComponent().getClassName());
        // Answers the track picker with an asset path; the panel must show its file name and copy
        // its bytes.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", "musics/music 1.mp3"));
        assertEquals("music 1.mp3", ((TextView) music.getView().findViewById(R.id.music_title)).getText().toString());
        assertArrayEquals(track("musics/music 1.mp3"), copiedTrack());
    }

    @Test
    public void playWithoutATrackAsksForOne() {
        // A fresh fragment has no track, so pressing play must only toast.
        activity.musicFragment = new MusicFragment();
        activity.addMusic(null);
        idle();
        activity.musicFragment.playPauseButton.performClick();
        assertEquals("Please set any music first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fifteenSecondsRecordsThePreviewMixesTheTrackAndOpensThePlayer() throws Exception {
        // Robolectric's player loops endlessly after a seek while playing, so the track is paused.
        activity.musicFragment.mediaPlayer.pause();
        activity.option(null);
        // Picks the 15-second length from the dialog that option() opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.fifteen_second).performClick();
        TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.loading_percentage);
        // The limit is wall-clock time; waitFor moves the main looper's clock a second for every
        // 50 ms, so the recording's timers keep running.
        waitFor("the player", () -> shadowOf(activity).peekNextStartedActivity() != null, 180000);
        assertEquals("100%", percent.getText().toString());
        Intent player = nextStarted(activity);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        File video = new File(player.getStringExtra("path"));
        assertEquals(AppDirectories.rootDir, video.getParent());
        // 15 seconds at 30 frames per second gives the 450 frames expected.
        assertEquals("h264,30/1,450", probe(video, "v:0", "codec_name,r_frame_rate,nb_read_frames"));
        assertEquals("aac", probe(video, "a:0", "codec_name"));
        int[] centre = centrePixel(video);
        // Magenta is high red, low green, high blue, so the centre of the first frame still shows
        // the photo.
        assertTrue(Arrays.toString(centre), centre[0] > 200 && centre[1] < 60 && centre[2] > 200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMixFinishedWhilePausedPostsTheNotificationAndAFailedMixSaysSo() throws Exception {
        File raw = new File(AppDirectories.tempDir, "raw.mp4");
        // A one-second red 64x64 H.264 clip stands as the recorded video, so the mix can run
        // without recording.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x64:d=1", "-c:v", "libx264", raw.getPath());
        // Once paused, the screen must have let its wake lock go.
        controller.pause();
        assertFalse(activity.wakeLock.isHeld());
        Dialog dialog = new Dialog(activity);
        TextView message = new TextView(activity);
        // With the screen paused, a finished mix must post a notification instead of opening the
        // player.
        activity.mixAudioIntoVideo(dialog, message, raw);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> shadowOf(manager).size() == 1, 30000);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Video Created", shadowOf(notification).getContentTitle().toString());
        // The notification's pending intent opens the player with the mixed file, which must not
        // be empty.
        Intent player = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(new File(player.getStringExtra("path")).length() > 0);
        // A second video's notification opens that video.
        activity.showVideoCreatedNotification(raw);
        // The notification read first afterwards must point at the raw clip.
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(raw.getPath(), shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("path"));

        // A missing input file must put the failed-to-create text into the message view.
        activity.mixAudioIntoVideo(dialog, message, new File(AppDirectories.tempDir, "missing.mp4"));
        String failed = app.getString(R.string.failed_to_create_video);
        waitFor("the failure", () -> failed.equals(message.getText().toString()), 30000);
        // Brings the activity back to resumed before the After method pauses, stops and destroys
        // it.
        controller.resume();
    }

    /**
     * -count_frames makes nb_read_frames available, and csv=p=0 prints the values comma-separated
     * without the section name, such as "h264,30/1,450".
     */
    private static String probe(File video, String stream, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-count_frames", "-select_streams", stream, "-show_entries", "stream=" + entries, "-of", "csv=p=0", video.getPath()).trim();
    }

    /**
     * Decodes only the first frame as packed rgb24, 3 bytes per pixel row after row. The centre's
     * offset is ((height/2)*width + width/2)*3; for a 4x2 frame that is (1*4+2)*3 = 18. The masks
     * with 0xff turn the signed bytes into 0 to 255.
     */
    private static int[] centrePixel(File video) throws Exception {
        String[] size = probe(video, "v:0", "width,height").split(",");
        int width = Integer.parseInt(size[0]);
        int height = Integer.parseInt(size[1]);
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] frame = process.getInputStream().readAllBytes();
        int at = ((height / 2) * width + width / 2) * 3;
        return new int[]{frame[at] & 0xff, frame[at + 1] & 0xff, frame[at + 2] & 0xff};
    }

    /**
     * Merges stderr into stdout so a non-zero exit code fails with the program's output as the
     * message. The output is returned only when the exit code is 0.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
