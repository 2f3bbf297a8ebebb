/*
 * Handles the outcome of the fallback ad shown when the interstitial fails to load. Whether the ad
 * is hidden or never shown, it opens VideoPlayerActivity with the absolute path of the tapped
 * video, reached through the chain of ad listener, click listener and adapter.
 */
package com.dx.musicbeatvideomaker.adapters;

import android.content.Intent;

import com.dx.musicbeatvideomaker.VideoPlayerActivity;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

class VideoAdDisplayListener implements AdDisplayListener {
    final VideoAdListener adListener;

    VideoAdDisplayListener(VideoAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void adHidden(Ad ad) {
        // The path is read at this moment from the list, using the position captured at click
        // time.
        Intent intent = new Intent(this.adListener.clickListener.adapter.activity, VideoPlayerActivity.class);
        intent.putExtra("path", this.adListener.clickListener.adapter.videoFiles.get(this.adListener.clickListener.position).getAbsolutePath());
        this.adListener.clickListener.adapter.activity.startActivity(intent);
    }

    @Override
    public void adDisplayed(Ad ad) {
    }

    @Override
    public void adClicked(Ad ad) {
    }

    @Override
    public void adNotDisplayed(Ad ad) {
        // An ad that is not shown still leads to the same player launch, so the tap is never lost.
        Intent intent = new Intent(this.adListener.clickListener.adapter.activity, VideoPlayerActivity.class);
        intent.putExtra("path", this.adListener.clickListener.adapter.videoFiles.get(this.adListener.clickListener.position).getAbsolutePath());
        this.adListener.clickListener.adapter.activity.startActivity(intent);
    }
}
