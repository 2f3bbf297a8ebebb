/*
 * Lets the user pick one audio file. A horizontal row lists audio folders from AppUtils, tapping a
 * folder fills a four-column grid with that folder's audio paths, and the confirm button returns
 * the grid's selected path to the caller. A bottom ad is loaded when a network is available. The
 * views must be found in onCreate before setupRecyclers runs, since it uses them.
 */
package com.dx.musicbeatvideomaker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.musicbeatvideomaker.adapters.FileAdapter;
import com.dx.musicbeatvideomaker.adapters.MusicListAdapter;
import com.dx.musicbeatvideomaker.ads.AdManager;
import com.dx.musicbeatvideomaker.util.AppUtils;
import com.dx.musicbeatvideomaker.util.AudioFolder;
import com.dx.musicbeatvideomaker.util.GridSpacingDecoration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

public class MusicSelectionActivity extends AppCompatActivity {

    Context context;
    ImageView confirmButton;
    FileAdapter fileAdapter;
    MusicListAdapter folderAdapter;
    RecyclerView fileRecycler;
    RecyclerView folderRecycler;
    private RelativeLayout adContainer;

    /**
     * Choosing a folder builds a new FileAdapter for that folder's paths and replaces the grid's
     * adapter, so a selection made in another folder is dropped. If listing the folder throws, the
     * exception is printed and the grid keeps its previous adapter.
     */
    private void setupRecyclers() {
        // Four columns, with spacing scaled from 35 through AppUtils.scaleWidth, matching the
        // column count of the grid layout manager below.
        this.fileRecycler.addItemDecoration(new GridSpacingDecoration(4, AppUtils.scaleWidth(35), true));
        // Folders scroll horizontally in one row.
        this.folderRecycler.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        this.fileRecycler.setLayoutManager(new GridLayoutManager(this.context, 4));
        this.folderAdapter = new MusicListAdapter(AppUtils.getAudioFolders(this.context), this.context, new MusicListAdapter.OnMusicSelectedListener() {
            public void onMusicSelected(AudioFolder audioFolder) {
                try {
                    ArrayList<String> paths = AppUtils.findAudioPaths(MusicSelectionActivity.this.context, audioFolder.getPath());
                    MusicSelectionActivity.this.fileAdapter = new FileAdapter(paths, MusicSelectionActivity.this.context);
                    MusicSelectionActivity.this.fileRecycler.setAdapter(MusicSelectionActivity.this.fileAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.folderRecycler.setAdapter(this.folderAdapter);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MusicSelectionActivity.this.confirmSelection();
            }
        });
    }

    /**
     * Same fallback chain as the other screens, plus one more step: the native banner first, an
     * AdMob banner when that errors, then a StartApp banner when the AdMob one fails to load. Any
     * exception during setup hides adContainer.
     */
    private void loadAd(final boolean nativeAd, final boolean bannerAd, final boolean startAppAd) {
        try {
            if (nativeAd) {
                AdManager.loadNativeBannerAd(this, this.adContainer, new NativeAdListener() {
                    public void onMediaDownloaded(Ad ad) {
                    }

                    public void onError(Ad ad, AdError adError) {
                        MusicSelectionActivity.this.loadAd(false, true, false);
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
                        MusicSelectionActivity.this.loadAd(false, false, true);
                    }
                }));
            } else if (startAppAd) {
                this.adContainer.addView(AdManager.createStartAppBanner(this));
            }
        } catch (Exception e) {
            this.adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the selected path from the current file adapter. Before any folder is tapped,
     * fileAdapter is null, so the call throws, the exception is printed and nothing else happens.
     * An empty path shows a toast and keeps the screen open.
     */
    public void confirmSelection() {
        try {
            String selectedPath = this.fileAdapter.getSelectedPath();
            if (selectedPath.equals("")) {
                Toast.makeText(this.context, "Please select at least one music file", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("path", selectedPath);
            // On success the chosen path is returned under "path" with RESULT_OK.
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void back(View view) {
        // RESULT_CANCELED is set before going back, so callers can tell no music was picked.
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_music_selection);
        this.context = this;
        this.folderRecycler = findViewById(R.id.music_folder_recycler);
        this.fileRecycler = findViewById(R.id.music_file_recycler);
        this.confirmButton = findViewById(R.id.ivoption);
        setupRecyclers();
        // adContainer is looked up after setupRecyclers and before loadAd, which is the only
        // method that uses it.
        this.adContainer = findViewById(R.id.adView);
        if (AdManager.isNetworkAvailable()) {
            loadAd(true, false, false);
        }
    }
}
