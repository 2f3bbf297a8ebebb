/*
 * Lets the user pick a bundled track from a two-column grid, or a file from device storage through
 * MusicSelectionActivity, and returns the chosen path to its caller as a "path" extra with
 * RESULT_OK. onCreate binds the views and calls startLoading, which runs MusicLoadTask to build
 * the SongAdapter from the "musics" asset folder off the main thread and then attach it to the
 * grid. The adapter field stays null until that task finishes, so option and onPause both check it
 * before use. A banner ad is requested only when AdManager reports a network.
 */
package com.dx.musicbeatvideomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.musicbeatvideomaker.ads.AdManager;
import com.dx.musicbeatvideomaker.adapters.SongAdapter;
import com.dx.musicbeatvideomaker.util.AppUtils;
import com.dx.musicbeatvideomaker.util.GridSpacingDecoration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.Arrays;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

@SuppressLint("WrongConstant")
public class AssetsMusicSelectActivity extends AppCompatActivity {

    /**
     * Assigned in the background task and read on the main thread afterwards; null until loading
     * completes.
     */
    SongAdapter adapter;
    /**
     * Request code for MusicSelectionActivity; onActivityResult only forwards a path when the
     * result carries this code.
     */
    static int musicRequestCode = 104;
    /**
     * Holds the activity itself, assigned in onCreate before startLoading so the task and the
     * toasts have a context.
     */
    Context context;
    RecyclerView recyclerView;
    ProgressBar loadingBar;
    ImageView storageButton;
    private RelativeLayout adContainer;

    private void startLoading() {
        AppUtils.setSize(storageButton, 400, 94);
        // onPostExecute is posted to the main thread and cannot run until onCreate returns, so the
        // decoration added on the next line is always in place before the adapter is attached.
        new MusicLoadTask().execute();
        // The first argument 2 matches the span count of the GridLayoutManager set in
        // onPostExecute.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, AppUtils.scaleWidth(47), true));
    }

    public ArrayList<String> getAssetMusicList() {
        // Wraps the asset folder listing in a new ArrayList, because the list from Arrays.asList
        // alone cannot grow or shrink.
        return new ArrayList<>(Arrays.asList(AppUtils.listAssetFolders("musics", this.context)));
    }
    /**
     * A non-static inner task, so it can write the activity's adapter field and touch its views.
     */
    public class MusicLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            adapter = new SongAdapter(getAssetMusicList(), context);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter and layout manager are set here on the main thread, after the background
            // build.
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingBar.setVisibility(View.VISIBLE);
        }
    }



    public void back(View v) {
        onBackPressed();
    }

    /**
     * Device picking is delegated; its answer comes back through onActivityResult.
     */
    public void device_musics(View view) {
        startActivityForResult(new Intent(context, MusicSelectionActivity.class),
                musicRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, such as backing out of the picker, returns with no toast and leaves
        // this screen open.
        if (resultCode != RESULT_OK) {
            return;
        } else {
            if (requestCode == musicRequestCode) {
                String filePath = null;
                if (data != null) {
                    filePath = data.getStringExtra("path");
                }
                if (filePath != null) {
                    Intent intent = new Intent();
                    // Uses the same "path" key as option, so the caller reads either kind of
                    // selection the same way.
                    intent.putExtra("path", filePath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Missing result data or a missing "path" extra keeps this screen open for
                    // another try.
                    Toast.makeText(context, "failed to select music", Toast.LENGTH_SHORT).show();
                }
            } else {
                // An OK result that carries any other request code only shows this toast.
                Toast.makeText(context, "Music selection cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_music_select);
        this.context = this;
        this.storageButton = findViewById(R.id.device_storage_button);
        this.loadingBar = findViewById(R.id.assets_loading);
        this.recyclerView = findViewById(R.id.assets_recycler_view);
        startLoading();
        adContainer = findViewById(R.id.adView);
        if(AdManager.isNetworkAvailable()) loadAd(true, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is null until the task finishes, and its player field is checked as well
        // before pausing playback.
        if (adapter != null && adapter.player != null) {
            adapter.player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The adapter is null until loading has finished, which counts as nothing picked, as does an
     * empty selected name.
     */
    public void option(View view) {
        String filePath = adapter == null ? "" : adapter.getSelectedName();
        if (filePath.equals("")) {
            Toast.makeText(context, "Please select atleast one music file", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("path", filePath);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Fallback chain: native banner first, then on error one AdMob banner (bannerAd true). If that
     * banner fails, the call with both flags false does nothing, so there is no further retry and
     * no loop.
     */
    private void loadAd(boolean isNative, final boolean bannerAd){
        try{
            if(isNative) {
                AdManager.loadNativeBannerAd(AssetsMusicSelectActivity.this, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A native ad error falls back to the AdMob banner.
                        loadAd(false, true);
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
            }else if(bannerAd){
                adContainer.addView(AdManager.createBannerAd(AssetsMusicSelectActivity.this, new AdListener(){
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadAd(false, false);
                    }
                }));
            }
        }catch (Exception e){
            // Only exceptions thrown while starting a load land here; failures reported later
            // arrive through the listeners instead.
            adContainer.setVisibility(View.GONE);
        }

    }

}
