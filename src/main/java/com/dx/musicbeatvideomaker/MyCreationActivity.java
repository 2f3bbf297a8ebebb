/*
 * Shows the app's saved videos in a two-column grid. Each onResume starts a new LoadVideosTask,
 * which shows the spinner, then in the background clears the temp directory, collects the .mp4
 * files in AppDirectories.rootDir into the shared videoFiles list and sorts them. Back on the main
 * thread, it binds a VideoAdapter or shows the empty message. If the root directory cannot be
 * listed, the screen shows a toast and closes.
 */
package com.dx.musicbeatvideomaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.musicbeatvideomaker.adapters.VideoAdapter;
import com.dx.musicbeatvideomaker.ads.AdManager;
import com.dx.musicbeatvideomaker.util.AppDirectories;
import com.dx.musicbeatvideomaker.util.AppUtils;
import com.dx.musicbeatvideomaker.util.GridSpacingDecoration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

@SuppressLint("WrongConstant")
public class MyCreationActivity extends AppCompatActivity {

    Activity activity;
    ProgressBar loadingBar;
    TextView headerText;
    TextView emptyMessage;
    ImageView optionButton;
    RecyclerView videoRecycler;
    private RelativeLayout adContainer;
    /**
     * Written on the background thread by loadVideoFiles and the sort, and read by onPostExecute
     * on the main thread. It is cleared at the start of each load so entries don't pile up across
     * resumes.
     */
    ArrayList<File> videoFiles = new ArrayList<>();

    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        public Void doInBackground(Void... voidArr) {
            try {
                AppUtils.deleteRecursive(new File(AppDirectories.tempDir));
            } catch (Exception e) {
                Log.e("MYCREATION", "doInBackground: ", e);
            }
            try {
                MyCreationActivity.this.loadVideoFiles();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Descending order of the numeric file names; a name that is no number goes last
            Collections.sort(MyCreationActivity.this.videoFiles, new Comparator<File>() {
                public int compare(File file, File file2) {
                    // The arguments are swapped to sort largest first. Files named 170.mp4 and
                    // 35.mp4 give 170 and 35, so 170.mp4 comes before 35.mp4. A name such as
                    // clip.mp4 fails to parse and gets Long.MIN_VALUE.
                    return Long.compare(nameNumber(file2), nameNumber(file));
                }

                private long nameNumber(File file) {
                    try {
                        return Long.parseLong(file.getName().replace(".mp4", ""));
                    } catch (Exception e) {
                        return Long.MIN_VALUE;
                    }
                }
            });
            return null;
        }

        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            // Both branches hide the spinner. The empty branch also clears the adapter so videos
            // from an earlier load don't stay on screen.
            if (MyCreationActivity.this.videoFiles.size() != 0) {
                VideoAdapter videoAdapter = new VideoAdapter(MyCreationActivity.this.activity, MyCreationActivity.this.videoFiles);
                MyCreationActivity.this.videoRecycler.setLayoutManager(new GridLayoutManager(MyCreationActivity.this.activity, 2));
                MyCreationActivity.this.videoRecycler.setAdapter(videoAdapter);
                MyCreationActivity.this.emptyMessage.setVisibility(View.GONE);
                MyCreationActivity.this.loadingBar.setVisibility(View.GONE);
            } else {
                MyCreationActivity.this.videoRecycler.setAdapter(null);
                MyCreationActivity.this.emptyMessage.setVisibility(View.VISIBLE);
                MyCreationActivity.this.loadingBar.setVisibility(View.GONE);
            }
        }

        public void onPreExecute() {
            super.onPreExecute();
            MyCreationActivity.this.loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Spacing for two columns, scaled from 45, matching the GridLayoutManager set in
     * onPostExecute. The option button is hidden but keeps its space.
     */
    private void setupViews() {
        this.headerText.setText("Music bit Video Maker");
        this.videoRecycler.addItemDecoration(new GridSpacingDecoration(2, AppUtils.scaleWidth(45), true));
        this.optionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Native banner first, an AdMob banner if that errors, then nothing. Any setup exception hides
     * adContainer.
     */
    private void loadAd(final boolean nativeAd, final boolean bannerAd) {
        try {
            if (nativeAd) {
                AdManager.loadNativeBannerAd(this, this.adContainer, new NativeAdListener() {
                    public void onMediaDownloaded(Ad ad) {
                    }

                    public void onError(Ad ad, AdError adError) {
                        MyCreationActivity.this.loadAd(false, true);
                    }

                    public void onAdLoaded(Ad ad) {
                    }

                    public void onAdClicked(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }
                });
            } else if (bannerAd) {
                this.adContainer.addView(AdManager.createBannerAd(this, new AdListener() {
                    public void onAdFailedToLoad(int i) {
                        MyCreationActivity.this.loadAd(false, false);
                    }
                }));
            }
        } catch (Exception e) {
            this.adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Refills videoFiles with each entry in the root directory whose absolute path contains .mp4
     * anywhere. listFiles returns null when that directory is missing or cannot be read, and that
     * case alone closes the screen.
     */
    public void loadVideoFiles() {
        this.videoFiles.clear();
        Log.d("Files", "Path: " + AppDirectories.rootDir);
        File[] listFiles = new File(AppDirectories.rootDir).listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.getAbsolutePath().contains(".mp4")) {
                    this.videoFiles.add(file);
                }
            }
            return;
        }
        // Called from doInBackground, off the main thread, so the toast is posted to it.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MyCreationActivity.this.activity, "No video created yet", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    public void back(View view) {
        onBackPressed();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_creation);
        this.activity = this;
        this.emptyMessage = findViewById(R.id.tv_msg);
        this.headerText = findViewById(R.id.my_header_text);
        this.optionButton = findViewById(R.id.ivoption);
        this.videoRecycler = findViewById(R.id.videolistrecyclerview);
        this.loadingBar = findViewById(R.id.my_creation_loading);
        setupViews();
        this.adContainer = findViewById(R.id.adView);
        if (AdManager.isNetworkAvailable()) {
            loadAd(true, false);
        }
    }

    /**
     * A fresh task is created each time because an AsyncTask instance can run only once. Reloading
     * here also picks up videos saved or deleted while the screen was not showing.
     */
    public void onResume() {
        super.onResume();
        new LoadVideosTask().execute();
    }
}
