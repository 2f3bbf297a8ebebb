/*
 * Plays the video file named by the "path" intent extra, with a play/pause button and a seek bar
 * that fade out during playback, and lets the user delete or share that file. onCreate binds the
 * views and then calls loadVideo, which points the VideoView at the file and starts a 100 ms
 * progress loop that keeps the seek bar and time labels in step. When the player is prepared,
 * togglePlayPause starts playback. Ads are tried in a chain: a Facebook native ad, then on error
 * an AdMob banner, then on failure a StartApp banner, all placed in one container. The delete
 * dialog loads its own AdMob native ad, which is kept in nativeAd until it is replaced or the
 * activity is destroyed.
 */
package com.dx.musicbeatvideomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.dx.musicbeatvideomaker.ads.AdManager;
import com.dx.musicbeatvideomaker.util.AppUtils;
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

import java.io.File;
import java.net.URLConnection;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

@SuppressLint ("WrongConstant")
public class VideoPlayerActivity extends AppCompatActivity
{



    // Receives whichever banner or native ad loadAds settles on, and is hidden if setting up the
    // ads throws.
    private RelativeLayout adContainer;
    // The AdMob native ad shown in the delete dialog, kept so it can be destroyed when a newer one
    // loads or in onDestroy.
    private UnifiedNativeAd nativeAd;
    VideoView videoView ;
    SeekBar seekBar;
    ImageView playPauseButton;

    ConstraintLayout seekBarContainer;
    Context context;

    TextView startTimeText;
    TextView endTimeText;
    File  videoFile;
    Handler controlsHandler = new Handler();
    // Fades both controls to transparent over 200 ms. togglePlayPause posts this 2 s after
    // playback starts and drops it again when pausing, so pausing within those 2 s leaves the
    // controls visible.
    Runnable hideControlsTask = new Runnable()
    {
        @Override
        public void run()
        {
            playPauseButton.animate().alpha(0f).setDuration(200);
            seekBarContainer.animate().alpha(0f).setDuration(200);
        }
    };

    Handler progressHandler = new Handler();
    // Reposts itself every 100 ms from loadVideo until onDestroy removes it. Position and duration
    // are read fresh on each tick, so the seek bar range follows the player once it is prepared.
    Runnable progressTask = new Runnable()
    {
        @Override
        public void run()
        {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // Milliseconds divided by 1000 give whole seconds, written after "00:" with no
            // padding.
            endTimeText.setText("00:" + videoView.getDuration()/1000);

            // Seconds of 9 or less get a leading zero: 7000 ms shows "00:07", while 42000 ms shows
            // "00:42".
            if (videoView.getCurrentPosition()/1000>9)
            {
                startTimeText.setText("00:" + videoView.getCurrentPosition()/1000);
            }
            else
            {
                startTimeText.setText("00:0" + videoView.getCurrentPosition()/1000);
            }
            progressHandler.postDelayed(this, 100);
        }
    };

    String videoPath ="";
    // Playback position in milliseconds, written by onPause and read by onResume. It is 0 on the
    // first resume, so that seek goes to the start.
    int pausedPosition;

    // Needs the views from onCreate to be bound already. Without a "path" extra it shows a toast
    // and closes the activity instead.
    private void loadVideo()
    {
        videoPath = getIntent().getStringExtra("path");
        if (videoPath !=null)
        {
            videoFile = new File(videoPath);
            videoView.setVideoPath(videoPath);

            // Auto-play happens here because togglePlayPause sees that the view is not yet playing
            // and so takes its start branch.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    togglePlayPause();
                }
            });
            seekBar.setMax(videoView.getDuration());
            // Starts the progress loop, which also corrects the seek bar maximum on later ticks.
            progressHandler.postDelayed(progressTask, 100);
            // Shows the play icon again at the end, so the next tap goes through togglePlayPause's
            // start branch.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer)
                {
                    playPauseButton.setImageResource(R.drawable.play);
                    playPauseButton.animate().alpha(1f).setDuration(200);
                }
            });

            startTimeText.setText("00:00");
            endTimeText.setText("00:"+videoView.getDuration()/1000);

        }else
        {
            Toast.makeText(context, "failed to load video please try again", Toast.LENGTH_SHORT).show();
            finish();
        }

    }
    // Tries the Facebook native ad first, then falls back to an AdMob banner, then to a StartApp banner
    private void loadAds(boolean fb, boolean admob, boolean startApp)
    {
        try
        {
            if(fb)
            {
                AdManager.loadNativeAd(this, adContainer, new NativeAdListener()
                {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                        loadAds(false, true, false);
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
            }
            else
            {
                if(admob)
                {
                    final View adView = AdManager.createBannerAd(this, new AdListener()
                    {
                        @Override
                        public void onAdFailedToLoad(int i)
                        {
                            loadAds(false, false, true);

                        }
                    });

                    // The banner is added at once, before its ad has loaded.
                    adContainer.addView(adView);


                } else
                {
                    if(startApp)
                    {
                        View banner = AdManager.createStartAppBanner(this);
                        adContainer.addView(banner);
                    }
                }
            }
        }
        catch(Exception e)
        {
            adContainer.setVisibility(View.GONE);
        }
    }

    // Binds the asset views by id from the inflated layout, fills them from the ad, and then
    // registers the ad. The casts require that the headline is a TextView, the call to action a
    // Button and the icon an ImageView.
    private void populateNativeAdView(UnifiedNativeAd nativeAd , UnifiedNativeAdView adView)
    {

        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if(nativeAd.getCallToAction()== null)
        {
            // A missing call to action uses INVISIBLE and keeps its space, while a missing icon
            // below uses GONE and frees its space.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon()==null)
        {
            adView.getIconView().setVisibility(View.GONE);
        }
        else
        {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Registration comes after the asset views are assigned, so the ad is tied to the
        // filled-in views.
        adView.setNativeAd(nativeAd);
        VideoController vc = nativeAd.getVideoController();
        // Lifecycle callbacks are only attached for ads with video content; onVideoEnd just keeps
        // the default behaviour.
        if (vc.hasVideoContent())
        {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
            {
                @Override
                public void onVideoEnd()
                {
                    super.onVideoEnd();
                }
            });
        }
    }
    // Requests one AdMob native ad for the given container. On success it replaces any earlier ad;
    // on failure it hides the container and logs.
    private void loadNativeAd(final RelativeLayout container)
    {
        AdLoader.Builder builder = new AdLoader.Builder(this,"YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Each opening of the delete dialog loads a new ad, so the previous one is
                // destroyed before its reference is overwritten.
                if(VideoPlayerActivity.this.nativeAd != null)
                {
                    VideoPlayerActivity.this.nativeAd.destroy();
                }
                VideoPlayerActivity.this.nativeAd = nativeAd;
                container.setVisibility(View.VISIBLE);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativeads_admob, null);
                populateNativeAdView(nativeAd,adView);
                // Clearing first keeps at most one ad view in the container.
                container.removeAllViews();
                container.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adloader = builder.withAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int i)
            {
                container.setVisibility(View.GONE);
                Log.v("fail","fail");

            }
        }).build();
        adloader.loadAd(new AdRequest.Builder().build());
    }

    private void resizeViews()
    {
        AppUtils.setSize(playPauseButton, 140 ,140);
        // Fixed sizes are applied through AppUtils.setSize after the views are bound.
        AppUtils.setSize(seekBarContainer, 1080, 250);
    }
    // Branches on isPlaying. Pausing cancels the pending fade and shows the controls again;
    // starting swaps in the pause icon and schedules the fade after 2000 ms.
    public void togglePlayPause()
    {
        if (videoView.isPlaying())
        {
            // Passing null removes every pending post on controlsHandler, which here is the hide
            // task.
            controlsHandler.removeCallbacksAndMessages(null);
            seekBarContainer.animate().alpha(1f).setDuration(200);
            playPauseButton.animate().alpha(1f).setDuration(200);
            videoView.pause();
            playPauseButton.setImageResource(R.drawable.play);

        }
        else
        {
            controlsHandler.postDelayed(hideControlsTask, 2000);
            playPauseButton.setImageResource(R.drawable.pause);
            videoView.start();
        }
    }
    // Click handler that goes through the same path as the system back key.
    public void back(View view)
    {
        Log.i("VIDEOPLAYERACTIVITY", "back: ");
        onBackPressed();
    }
    // Returns without a dialog if the file no longer exists. The dialog carries its own native ad,
    // and its Yes button deletes the file.
    public void deleteVideo(View view)
    {
        if (!videoFile.exists())
        {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActivity.this);
        View adlayout =getLayoutInflater().inflate(R.layout.exitdialog_layout, null);
        RelativeLayout nativeAdContainer = adlayout.findViewById(R.id.nativeView);
        // The ad loads asynchronously into the dialog's container after the dialog is shown, or
        // that container is hidden if loading fails.
        loadNativeAd(nativeAdContainer);
        builder.setView(adlayout);

        builder.setIcon(android.R.drawable.ic_menu_delete);
        builder.setMessage("Are you sure want to Delete?");
        // Neither back nor a touch outside closes the dialog, so only Yes or No can end it.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // The toast and finish happen only when deletion succeeds; otherwise the dialog
                // closes and playback stays.
                if (videoFile.delete())
                {
                    Toast.makeText(context, videoFile.getName()+" is deleted", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        builder.setNegativeButton("No",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle("Delete Video...");
        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // The views are bound before loadVideo because it uses them. adContainer is looked up before
    // loadAds, and ads are requested only when a network is available.
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        context = this;
        // keep the screen on during playback
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        seekBar = findViewById(R.id.video_seek_bar);
        startTimeText = findViewById(R.id.startTime);
        endTimeText = findViewById(R.id.endTime);
        seekBarContainer = findViewById(R.id.seekbar_container);
        playPauseButton = findViewById(R.id.play_pause);

        videoView = findViewById(R.id.video_view);

        loadVideo();
        resizeViews();

        adContainer = findViewById(R.id.adView);
        if (AdManager.isNetworkAvailable())
        {
            loadAds(true ,false ,false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pausing before reading the position keeps the stored value from drifting past the frame
        // the user last saw.
        videoView.pause();
        pausedPosition = videoView.getCurrentPosition();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // resume() opens the video again from its start, so it is sought to where onPause left it.
        videoView.resume();
        videoView.seekTo(pausedPosition);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the self-reposting progress loop, which would otherwise keep running after the
        // views are gone.
        progressHandler.removeCallbacks(progressTask);
        if (nativeAd != null)
        {
            nativeAd.destroy();
        }
    }

    // Click handler for the play/pause button.
    public void playpause(View view) {
        togglePlayPause();

    }

    // Shares the file through a FileProvider whose authority is the package name.
    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI.
    public void shareVideo(View view)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri outfileUri = FileProvider.getUriForFile(this.context, this.context.getPackageName(), videoFile);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is guessed from the file extension, so "clip.mp4" is sent as video/mp4.
        shareIntent.setType(URLConnection.guessContentTypeFromName(videoFile.getName()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, outfileUri);
        this.context.startActivity(Intent.createChooser(shareIntent, "Share File"));
    }
}
