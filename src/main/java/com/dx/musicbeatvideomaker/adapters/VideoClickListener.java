/*
 * Handles a tap on a video cell by showing an interstitial; the position captured at bind time
 * tells the ad callbacks which video to open.
 */
package com.dx.musicbeatvideomaker.adapters;

import android.view.View;

import com.dx.musicbeatvideomaker.ads.AdManager;

class VideoClickListener implements View.OnClickListener {
    final VideoAdapter adapter;
    final int position;

    VideoClickListener(VideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AdManager.showAdMobInterstitial(new VideoAdListener(this));
    }
}
