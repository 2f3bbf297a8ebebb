/*
 * Interstitial callback for a tapped video: closing the ad opens the player for that video, and a
 * failed load hands over to a StartApp ad whose display listener opens the player in turn.
 */
package com.dx.musicbeatvideomaker.adapters;

import android.content.Intent;

import com.dx.musicbeatvideomaker.VideoPlayerActivity;
import com.dx.musicbeatvideomaker.ads.AdManager;
import com.google.android.gms.ads.AdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

class VideoAdListener extends AdListener {
    final VideoClickListener clickListener;

    VideoAdListener(VideoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(this.clickListener.adapter.activity, VideoPlayerActivity.class);
        intent.putExtra("path", this.clickListener.adapter.videoFiles.get(this.clickListener.position).getAbsolutePath());
        this.clickListener.adapter.activity.startActivity(intent);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Passes itself so the fallback listener can reach the adapter and the tapped position.
        AdManager.showStartAppAd(this.clickListener.adapter.activity, StartAppAd.AdMode.AUTOMATIC, new VideoAdDisplayListener(this));
    }
}
