/*
 * Shows the cropped photo from CropActivity under a Lottie particle effect and an audio spectrum
 * overlay, then records it to an MP4. Three toolbar buttons swap EffectsFragment, MusicFragment or
 * SpectrumFragment into one options frame. Their callbacks come back here, either storing bar
 * settings and rebuilding the renderer or setting audioPath. After recording, a non-empty
 * audioPath makes FFmpeg mix the track into a second file. The result opens VideoPlayerActivity,
 * or posts a notification if the activity is paused. A timer pulses the photo, and a wake lock is
 * held from onResume to onPause.
 */
package com.dx.musicbeatvideomaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.RenderMode;
import com.dx.musicbeatvideomaker.ads.AdManager;
import com.dx.musicbeatvideomaker.animation.ViewAnimationBuilder;
import com.dx.musicbeatvideomaker.animation.ViewAnimator;
import com.dx.musicbeatvideomaker.animator.audioanimator.visualizer.VisualizerView;
import com.dx.musicbeatvideomaker.animator.audioanimator.visualizer.renderers.LineRenderer;
import com.dx.musicbeatvideomaker.encoder.VideoCreator;
import com.dx.musicbeatvideomaker.encoder.VideoRecorder;
import com.dx.musicbeatvideomaker.fragments.EffectsFragment;
import com.dx.musicbeatvideomaker.fragments.MusicFragment;
import com.dx.musicbeatvideomaker.fragments.SpectrumFragment;
import com.dx.musicbeatvideomaker.util.AppDirectories;
import com.dx.musicbeatvideomaker.util.AppUtils;
import com.dx.musicbeatvideomaker.util.SelectionListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

@SuppressLint("WrongConstant")
public class VideoMakerActivity extends AppCompatActivity implements MusicFragment.MusicSelectionListener, SpectrumFragment.SpectrumListener, SelectionListener {
    /**
     * Static and public, so the value set in onBarHeightChanged is shared beyond this instance;
     * nothing in this class reads it back.
     */
    public static double barHeight = 20;
    public String logTag = "VIDEOMAKER";
    Context context;
    ConstraintLayout imageContainer;
    ImageView croppedImage;
    LottieAnimationView animationView;
    FrameLayout optionsFrame;
    ImageView addMusicButton, addParticlesButton, visualizerButton;
    VisualizerView visualizerView;
    ViewAnimator currentAnimator;
    /**
     * Bar colour, stroke width and division are only read by updateVisualizer, so changing them
     * has effect only after that method runs again.
     */
    int barColor = Color.WHITE;
    int barStrokeWidth = 5;
    int barDivision = 2;
    /**
     * Set in onPause and cleared in onResume; when a recording or mix finishes, it picks between
     * posting a notification (true) and opening the player directly (false).
     */
    boolean wasPaused;
    /**
     * Set to true by setupRendering; while false the timer still fires but its task does nothing,
     * and onDestroy cancels the timer only when it is true.
     */
    boolean animationEnabled ;
    boolean cycleColor;
    /**
     * Makes sure only the first prepared MediaPlayer is attached to the visualizer.
     */
    boolean visualizerAttached;
    EffectsFragment particlesFragment;
    MusicFragment musicFragment;
    SpectrumFragment visualizerSettingsFragment;
    /**
     * The empty string means no music: recording then writes straight to the final folder and the
     * FFmpeg mix step is skipped.
     */
    String audioPath = "";
    /**
     * A TimerTask can be scheduled only once, so setupRendering must run only once per activity;
     * onCreate is its only caller.
     */
    Timer timer = new Timer();
    LinearLayout bottomTools;
    /**
     * Remembers which panel was last placed in the options frame, so the toolbar handlers can tell
     * a second tap on the same button from a switch to another panel.
     */
    Fragment currentOptionsFragment;
    /**
     * Kept so the previous AdMob native ad can be destroyed when a new one arrives in
     * loadAdmobNativeAd.
     */
    UnifiedNativeAd nativeAd;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    private RelativeLayout adContainer;
    // Pulses the cropped image while the animation is enabled
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Timer runs its tasks on a background thread, but view animations must start on the
            // UI thread, hence the hop.
            VideoMakerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (VideoMakerActivity.this.animationEnabled) {
                        // A fresh animator is built on every tick, every 500 ms after a 1000 ms
                        // delay, scaling the photo by 4 percent with an anticipate-overshoot
                        // curve.
                        ViewAnimationBuilder animBuilder = ViewAnimator.animate(VideoMakerActivity.this.croppedImage);
                        animBuilder.scaleUniformly(1.04f);
                        animBuilder.setDuration(500);
                        currentAnimator = animBuilder.applyAccelerate();
                        currentAnimator.setInterpolator(new AnticipateOvershootInterpolator());
                        currentAnimator.setRepeatCount(1);
                        currentAnimator.start();
                    }
                }
            });
        }
    };
    private Handler handler = new Handler();
    /**
     * Throws away the current renderer and builds a new LineRenderer from the bar fields. It is
     * called by each settings callback except onBarHeightChanged, and once from setupRendering.
     */
    private void updateVisualizer() {
        visualizerView.clearRenderers();
        //create renderer line
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(barStrokeWidth);
        linePaint.setAntiAlias(true);
        linePaint.setColor(barColor);
        // This renderer picks up the current colour, stroke width, division and cycling flag, so
        // every setting change has to call this method.
        visualizerView.addRenderer(new LineRenderer( barDivision, linePaint, false,cycleColor));
    }
    /**
     * Copies an asset track to tempDir/temp.mp3 and points audioPath at that copy, so FFmpeg can
     * read it as an ordinary file. The listing of the "musics" folder only decides whether the
     * copy runs at all; its contents are not used.
     */
    private void copyMusicToTemp(String assetPath) {
        try {
            String folder = "musics";
            String[] files = this.getAssets().list(folder);
            if(files != null){
                InputStream is = this.getAssets().open(assetPath);
                File musc = new File(AppDirectories.tempDir,"temp.mp3");
                audioPath = AppDirectories.tempDir +"/temp.mp3";
                // Both branches write the same data; an existing temp.mp3 from an earlier pick is
                // deleted first, so only the latest selection remains.
                if (!musc.exists()) {
                    writeStream(is, new FileOutputStream(musc));
                }else {
                    musc.delete();
                    writeStream(is, new FileOutputStream(musc));
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
            // A track that could not be copied whole is left out of the video rather than mixed
            // from a missing or partial file.
            audioPath = "";
            Toast.makeText(context, "failed to load music", Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Pumps the input to the output in 1024-byte chunks until read returns -1. The finally block
     * closes both streams even if a read or write throws, so callers hand over ownership of both.
     */
    private void writeStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        try {
            while (true) {
                int read = is.read(buf);
                if (read == -1) {
                    return;
                }
                os.write(buf, 0, read);
            }
        } finally {
            is.close();
            os.close();
        }
    }
    /**
     * Runs before every notification because from API 26 a notification must name an existing
     * channel. The id "VIDEOCREATED" has to match the one passed to NotificationCompat.Builder in
     * showVideoCreatedNotification.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "PHOTOVIDEOMAKER";
            String description = "";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("VIDEOCREATED", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
    /**
     * Must run after the views are looked up in onCreate, since it uses animationView,
     * croppedImage and visualizerView. It also needs context to be set for the FFmpeg lookup.
     */
    private void setupRendering() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        animationView.setRenderMode(RenderMode.SOFTWARE);
        // The photo comes from a static field on CropActivity, so this screen depends on the crop
        // step having filled it first.
        croppedImage.setImageBitmap(CropActivity.croppedResult);
        // The line renderer is added only when FFmpeg reports support on this device; otherwise
        // the spectrum view starts with no renderer until a settings change calls
        // updateVisualizer.
        if (FFmpeg.getInstance(context).isSupported()) {
            Log.i(this.logTag, "onRendered: ");
            updateVisualizer();
        } else {
            Log.i(this.logTag, "onRendered: ffmpeg not supported");
        }
        animationEnabled = true;
        timer.schedule(timerTask, 1000, 500);
    }

    /**
     * Works as a fallback chain. loadAds(true, false) tries a Facebook native banner, and its
     * onError calls loadAds(false, true) for an AdMob banner. An AdMob failure calls
     * loadAds(false, false), which matches neither branch and loads nothing. Any exception hides
     * the ad container.
     */
    private void loadAds(boolean isFacebook, boolean isAdmob) {
        try {
            if (isFacebook) {
                AdManager.loadNativeBannerAd(this, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        VideoMakerActivity.this.loadAds(false, true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                // Returning here keeps the AdMob branch from also running while the Facebook
                // request is in flight.
                return;
            }
            if (isAdmob) {
                adContainer.addView(AdManager.createBannerAd(this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        VideoMakerActivity.this.loadAds(false, false);
                    }
                }));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }

    }
    /**
     * Binds the inflated layout's views to the native ad's assets. A missing call-to-action is
     * made INVISIBLE, which keeps its space in the layout, while a missing icon is made GONE,
     * which frees it.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Registered only after the asset views are filled in, so the SDK tracks the fully set up
        // view.
        adView.setNativeAd(nativeAd);
        VideoController vc = nativeAd.getVideoController();

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {

                    super.onVideoEnd();
                }
            });
        }
    }
    /**
     * Loads an AdMob native ad into the given container, used when the Facebook native ad in the
     * loading dialog fails. On success it replaces whatever the container held; on failure it
     * hides the container.
     */
    private void loadAdmobNativeAd(final RelativeLayout container) {
        AdLoader.Builder adLoader = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
        adLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Only one native ad is kept: the old one is destroyed before the field points at
                // the new one.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativeads_admob, null);

                populateAdView(unifiedNativeAd, adView);
                container.removeAllViews();
                container.addView(adView);


            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        adLoader.withNativeAdOptions(adOptions);

        AdLoader ad = adLoader.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                container.setVisibility(View.GONE);
                Log.v("fail", "fail");
            }
        }).build();
        ad.loadAd(new AdRequest.Builder().build());
    }
    private void setupViewSizes() {
        AppUtils.setSize(bottomTools, 1080, 180);
        AppUtils.setSize(addMusicButton, 213, 148);
        AppUtils.setSize(addParticlesButton, 213, 148);
        AppUtils.setSize(visualizerButton, 213, 148);
    }
    /**
     * Each call swaps the fragment into the options frame and records it in
     * currentOptionsFragment. The back-stack entry is never popped by the back key, because
     * onBackPressed finishes the activity instead.
     */
    public void showOptionsFragment(Fragment frag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.options_frame, frag);
        transaction.addToBackStack(null);
        transaction.commit();
        currentOptionsFragment = frag;
    }

    /**
     * Used when a video finishes while the activity is paused. It shows an ad and posts
     * notification 9856, whose tap opens VideoPlayerActivity in a new, cleared task with the file
     * path.
     */
    public void showVideoCreatedNotification(File file) {
        createNotificationChannel();
        // The PendingIntent below copies the Intent when it is made, before an ad can be hidden, so
        // the path and flags are put on it here.
        Intent intent = new Intent(this, VideoPlayerActivity.class).putExtra("path", file.getAbsolutePath())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        AdManager.showStartAppAd(this, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
            @Override
            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {

            }

            @Override
            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

            }

            @Override
            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

            }

            @Override
            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

            }
        });
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "VIDEOCREATED");
        notification.setSmallIcon(R.drawable.round_notifications_none_black_48dp);
        notification.setContentTitle("Video Created");
        notification.setContentText("Your video has been created !");
        // An earlier video's notification would otherwise keep its own path in the PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(resultPendingIntent);
        notification.setAutoCancel(true);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The fixed id 9856 means a later video's notification replaces an earlier one still in
        // the shade.
        notificationManager.notify(9856, notification.build());
    }

    /**
     * Returns null when the asset cannot be opened, and the try-with-resources closes the stream
     * whether decoding succeeds or not.
     */
    public Bitmap loadBitmapFromAssets(String path) {
        try {
            try (InputStream in = context.getAssets().open(path)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * Fades to alpha 0 over 200 ms and then sets GONE after the same delay. The show paths animate
     * alpha back to 1 because this leaves it at 0. The visibility check keeps a second tap from
     * queuing another fade.
     */
    public void hideOptionsFrame() {
        if (optionsFrame.getVisibility() == View.VISIBLE) {
            optionsFrame.animate().alpha(0).setDuration(200);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    optionsFrame.setVisibility(View.GONE);
                }
            }, 200);
        }
    }
    /**
     * Mixes the recorded silent video f with audioPath into a new file in rootDir named by the
     * current time in milliseconds. On success it then leaves this screen the same way a recording
     * without music does.
     */
    public void mixAudioIntoVideo(final Dialog dialog, final TextView msg, final File f) {
        final File outputFile = new File(AppDirectories.rootDir + "/" + System.currentTimeMillis() + ".mp4") ;
        if (outputFile.exists()) {
            if (outputFile.delete()) {
                Log.i(this.logTag, "mixVideoandAudio: deleted");
            }
        }
        // Copy the video stream, encode the audio as AAC and stop at the shorter input
        FFmpeg.getInstance(this).execute(new String[]{"-i", f.getAbsolutePath(), "-i", this.audioPath, "-c:v", "copy", "-c:a", "aac", "-map", "0:v:0", "-map", "1:a:0", "-shortest", outputFile.getAbsolutePath()}, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                Log.i(VideoMakerActivity.this.logTag, "onFinish: ");
            }

            @Override
            public void onSuccess(String message) {
                Log.i(VideoMakerActivity.this.logTag, "onSuccess: " + message);
                // Same choice as in the recording listeners: a paused activity posts a
                // notification instead of starting an activity from the background.
                if (VideoMakerActivity.this.wasPaused) {
                    VideoMakerActivity.this.showVideoCreatedNotification(outputFile);
                } else {
                    VideoMakerActivity.this.startActivity(new Intent(VideoMakerActivity.this.context, VideoPlayerActivity.class).putExtra("path", outputFile.getAbsolutePath()).putExtra("isFromVideoCreation", true));
                }
                VideoMakerActivity.this.finish();
                dialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i(VideoMakerActivity.this.logTag, "onStart: ");
                msg.setText(R.string.adding_audio_text);
            }

            @Override
            public void onProgress(String message) {
                Log.i(VideoMakerActivity.this.logTag, "onProgress: " + message);
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.e(VideoMakerActivity.this.logTag, "onFailure: " + error);
                msg.setText(R.string.failed_to_create_video);
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        });
    }
    /**
     * Toolbar handler with three cases: frame hidden shows the effects panel, frame showing
     * effects hides it, and frame showing another panel swaps effects in. addMusic and
     * visulizersetting follow the same pattern; onCreate calls this with a null view.
     */
    public void addAnimation(View v) {
        if (optionsFrame.getVisibility() != View.VISIBLE) {
            if (particlesFragment == null) {
                particlesFragment = new EffectsFragment();
                particlesFragment.setListener(this);
            }
            showOptionsFragment(particlesFragment);
            optionsFrame.animate().alpha(1).setDuration(200);
            optionsFrame.setVisibility(View.VISIBLE);
        } else if (currentOptionsFragment instanceof EffectsFragment) {
            hideOptionsFrame();
        } else {
            if (particlesFragment == null) {
                particlesFragment = new EffectsFragment();
                particlesFragment.setListener(this);
            }
            showOptionsFragment(particlesFragment);
            optionsFrame.animate().alpha(1).setDuration(200);
            optionsFrame.setVisibility(View.VISIBLE);
        }
    }
    public void addMusic(View v) {
        if (optionsFrame.getVisibility() != View.VISIBLE) {
            if (musicFragment == null) {
                musicFragment = new MusicFragment();
            }
            showOptionsFragment(musicFragment);
            optionsFrame.setVisibility(View.VISIBLE);
            optionsFrame.animate().alpha(1).setDuration(200);
        } else if (currentOptionsFragment instanceof MusicFragment) {
            hideOptionsFrame();
        } else {
            if (musicFragment == null) {
                musicFragment = new MusicFragment();
            }
            showOptionsFragment(musicFragment);
            optionsFrame.animate().alpha(1).setDuration(200);
            optionsFrame.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Uses a third of the width as the division, but only when that comes to more than 1. For
     * example, width 9 gives division 3, while width 5 gives 1, so the previous division is kept.
     */
    @Override
    public void onBarWidthChanged(int newLineWidth) {
        this.barStrokeWidth = newLineWidth;
        int division = newLineWidth / 3;
        if (division > 1) {
            this.barDivision = division;
        }
        Log.i(this.logTag, "onBarWidthChanged: division" + this.barDivision);
        updateVisualizer();
    }

    @SuppressLint("ResourceType")
    public void createVideoFifteenSeconds(final int totalFrames) {
        // Playing music is rewound to the start so the preview sound restarts along with the
        // recording.
        if (musicFragment != null && musicFragment.mediaPlayer != null) {
            if (musicFragment.mediaPlayer.isPlaying()) {
                musicFragment.mediaPlayer.seekTo(0);
            }
        }
        final Dialog dialog = new Dialog(this.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.loadingdialog);
        // Not cancellable, so the user can't dismiss the dialog mid-recording; only the finish or
        // failure paths close it.
        dialog.setCancelable(false);
        final TextView msg = dialog.findViewById(R.id.loading_text);
        final TextView percent = dialog.findViewById(R.id.loading_percentage);

        final RelativeLayout nativeView = dialog.findViewById(R.id.nativeView);
        AdManager.loadNativeAd(this, nativeView, new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loadAdmobNativeAd(nativeView);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        VideoCreator videoCreator = new VideoCreator(context, imageContainer, animationView, totalFrames);
        videoCreator.setRecordingListener(new VideoRecorder.RecordingListener() {
            @Override
            public void onProgress(float progress) {
                // The cast binds before the multiplication, so a progress of 25.7 becomes 25 and
                // then shows as 50%.
                int returnProgress = (int) progress * 2;
                percent.setText(returnProgress + "%");
            }

            @Override
            public void onFinished(File file) {
                // With music, the recording is only an intermediate file and the mix step takes
                // over dismissing the dialog and finishing.
                if (!audioPath.equals("")) {
                    mixAudioIntoVideo(dialog, msg, file);
                    return;
                }
                dialog.dismiss();
                if (wasPaused) {
                    showVideoCreatedNotification(file);
                } else {
                    startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("path", file.getAbsolutePath()).putExtra("isFromVideoCreation", true));
                }
                finish();
            }
        });
        dialog.show();
        // Without music the recording is the final video, so it goes to rootDir; with music it
        // goes to tempDir because mixAudioIntoVideo writes the final file to rootDir.
        if (audioPath.equals("")) {
            videoCreator.startRecording(new File(AppDirectories.rootDir + "/" + System.currentTimeMillis() + ".mp4"));
        } else {
            videoCreator.startRecording(new File(AppDirectories.tempDir + "/" + System.currentTimeMillis() + ".mp4"));
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    /**
     * Same flow as createVideoFifteenSeconds; the only difference is that progress is shown as its
     * integer part without doubling.
     */
    @SuppressLint("ResourceType")
    public void createVideoThirtySeconds(final int totalFrames) {
        if (musicFragment != null && musicFragment.mediaPlayer != null) {
            if (musicFragment.mediaPlayer.isPlaying()) {
                musicFragment.mediaPlayer.seekTo(0);
            }
        }
        final Dialog dialog = new Dialog(this.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.loadingdialog);
        dialog.setCancelable(false);
        final TextView msg = dialog.findViewById(R.id.loading_text);
        final TextView percent = dialog.findViewById(R.id.loading_percentage);
        final RelativeLayout nativeView = dialog.findViewById(R.id.nativeView);
        AdManager.loadNativeAd(this, nativeView, new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loadAdmobNativeAd(nativeView);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        VideoCreator videoCreator = new VideoCreator(context, imageContainer, animationView, totalFrames);
        videoCreator.setRecordingListener(new VideoRecorder.RecordingListener() {
            @Override
            public void onProgress(float progress) {
                percent.setText(((int) progress) + "%");
            }

            @Override
            public void onFinished(File file) {
                if (!audioPath.equals("")) {
                    mixAudioIntoVideo(dialog, msg, file);
                    return;
                }
                dialog.dismiss();
                if (wasPaused) {
                    showVideoCreatedNotification(file);
                } else {
                    startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("path", file.getAbsolutePath()).putExtra("isFromVideoCreation", true));
                }
                finish();
            }
        });
        dialog.show();
        if (audioPath.equals("")) {
            videoCreator.startRecording(new File(AppDirectories.rootDir + "/" + System.currentTimeMillis() + ".mp4"));
        } else {
            videoCreator.startRecording(new File(AppDirectories.tempDir + "/" + System.currentTimeMillis() + ".mp4"));
        }
    }

    @Override
    public void onBarHeightChanged(int newBarHeight) {
        Log.i(this.logTag, "onBarheightChange: " + newBarHeight);
        barHeight = newBarHeight;
    }

    /**
     * Only the first prepared player is hooked to the visualizer; later calls leave the existing
     * attachment in place.
     */
    @Override
    public void onMusicPrepared(MediaPlayer mediaPlayer) {
        if (!visualizerAttached) {
            visualizerView.attachMediaPlayer(mediaPlayer);
        }
        visualizerAttached = true;
    }

    @Override
    public void onSpectrumModeChanged(boolean isEnabled) {
        if (isEnabled) {
            visualizerView.setVisibility(View.VISIBLE);
        } else {
            visualizerView.setVisibility(View.GONE);
        }
    }

    public void hideVisibleFragement(View v) {
        hideOptionsFrame();
    }

    @Override
    public void onCycleColorChanged(boolean isEnabled) {
        cycleColor = isEnabled;
        updateVisualizer();
    }

    /**
     * Loads the Lottie effect from assets/effects and supplies its images from effect_images,
     * using the effect name without ".json" as the folder. For "1.json" and an asset file name
     * "a", that gives "effect_images/1/a.png". It then sets the music track built from musicID,
     * for example "musics/music 0.mp3" for 0.
     */
    @Override
    public void onSelected(final String effectName,int musicID) {
        animationView.setAnimation("effects/" + effectName);
        animationView.playAnimation();
        animationView.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                String file = effectName.replace(".json","");
                String name = asset.getFileName();
                return loadBitmapFromAssets("effect_images/" +file + "/" +name + ".png");
            }
        });
        // When the music panel has never been opened, a MusicFragment is made here with its own
        // MediaPlayer, context and listener, so a track can be set without showing the panel.
        if (musicFragment == null) {
            musicFragment = new MusicFragment();
            musicFragment.mediaPlayer = new MediaPlayer();
            musicFragment.context = context;
            musicFragment.setListener(this);
        }
        musicFragment.setMusicSource("musics/music " + musicID+".mp3", context);
    }

    @Override
    public void onColorChanged(int newColor) {
        this.barColor = newColor;
        updateVisualizer();
    }

    /**
     * For an asset track, audioPath is first set to the asset path and then replaced by the temp
     * copy's path, or by "" if the copy fails. Other paths are handed to FFmpeg as given.
     */
    @Override
    public void onMusicSelected(String pathToCopy, boolean isAssets) {
        this.audioPath = pathToCopy;
        if (isAssets) {
            copyMusicToTemp(pathToCopy);
        }
        Log.i(this.logTag, "onMusicSelected: path" + pathToCopy);
    }

    /**
     * Closes the screen directly instead of popping the options fragments added by
     * showOptionsFragment.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    @SuppressLint({"InvalidWakeLockTag"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker);
        context = this;
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but only acquired in onResume and released in onPause.
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");
        this.bottomTools = findViewById(R.id.bottom_tools);
        this.addMusicButton = findViewById(R.id.add_music);
        this.addParticlesButton = findViewById(R.id.add_particles);
        this.visualizerButton = findViewById(R.id.visulizer_button);
        this.visualizerView = findViewById(R.id.visulizer);
        this.imageContainer = findViewById(R.id.image_container);
        this.optionsFrame = findViewById(R.id.options_frame);
        this.croppedImage = findViewById(R.id.cropped_image);
        this.animationView = findViewById(R.id.animationview);
        setupRendering();
        setupViewSizes();
        adContainer = findViewById(R.id.adView);
        if (AdManager.isNetworkAvailable())
            loadAds(true, false);
        addAnimation(null);
        onSelected("1.json", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // animationEnabled is set in setupRendering during onCreate, so the timer is cancelled
        // here whenever onCreate ran that far.
        if (this.animationEnabled) {
            this.timer.cancel();
        }
        // A music panel that never opened has no onDestroy of its own to release the player; an
        // opened one has released it already, and a second release does nothing.
        if (!(this.musicFragment == null || this.musicFragment.mediaPlayer == null)) {
            this.musicFragment.mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        // Pausing the music matches the play icon that onResume sets back on the music panel's
        // button.
        if (!(this.musicFragment == null || this.musicFragment.mediaPlayer == null)) {
            this.musicFragment.mediaPlayer.pause();
        }
        // Marks the activity as in the background, so a recording that finishes now posts a
        // notification instead of starting the player activity.
        this.wasPaused = true;
        // onResume acquires the wake lock again.
        this.wakeLock.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before anything else, so a recording that finishes after this point opens the
        // player directly.
        this.wasPaused = false;
        this.wakeLock.acquire();
        // Any exception from reaching the music panel's button is swallowed, so resuming continues
        // regardless.
        try {
            if (!(this.musicFragment == null || this.musicFragment.mediaPlayer == null)) {
                this.musicFragment.playPauseButton.setImageResource(R.drawable.main_play);
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("ResourceType")
    public void option(View view) {
        final Dialog dialog = new Dialog(this.context, 2131820908);
        dialog.setContentView(R.layout.ndtvdlprevdsnvd_timer_dialog);
        ImageView fifteenSeconds = dialog.findViewById(R.id.fifteen_second);
        ImageView thirtySeconds = dialog.findViewById(R.id.thirty_second);
        View container = dialog.findViewById(R.id.parent_container);
        // Sizes and margins go through AppUtils in the same units as setupViewSizes.
        AppUtils.setSize(container, 921, 769);
        AppUtils.setSize(fifteenSeconds, 446, 126);
        AppUtils.setSize(thirtySeconds, 446, 126);
        AppUtils.setMargins(fifteenSeconds, 0, 0, 0, 50);
        AppUtils.setMargins(thirtySeconds, 0, 0, 0, 80);
        fifteenSeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoMakerActivity.this.createVideoFifteenSeconds(450);
                dialog.dismiss();
            }
        });
        thirtySeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoMakerActivity.this.createVideoThirtySeconds(900);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same three-way toggle as addAnimation, but for the spectrum settings panel, whose listener
     * is this activity.
     */
    public void visulizersetting(View v) {
        if (this.optionsFrame.getVisibility() != View.VISIBLE) {
            if (this.visualizerSettingsFragment == null) {
                this.visualizerSettingsFragment = new SpectrumFragment();
                this.visualizerSettingsFragment.setListener(this);
            }
            showOptionsFragment(this.visualizerSettingsFragment);
            this.optionsFrame.animate().alpha(1).setDuration(200);
            this.optionsFrame.setVisibility(View.VISIBLE);
        } else if (this.currentOptionsFragment instanceof SpectrumFragment) {
            hideOptionsFrame();
        } else {
            if (this.visualizerSettingsFragment == null) {
                this.visualizerSettingsFragment = new SpectrumFragment();
                this.visualizerSettingsFragment.setListener(this);
            }
            showOptionsFragment(this.visualizerSettingsFragment);
            this.optionsFrame.animate().alpha(1).setDuration(200);
            this.optionsFrame.setVisibility(View.VISIBLE);
        }
    }
}
