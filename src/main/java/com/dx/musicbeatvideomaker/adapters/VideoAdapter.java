/*
 * Shows saved video files as a grid of rounded thumbnails with names, and Glide loads each
 * thumbnail from the file itself. A tap on a cell goes through a chain: VideoClickListener asks
 * AdManager for an interstitial, then VideoAdListener and VideoAdDisplayListener wait for the ad
 * to end or fail before opening VideoPlayerActivity with the file's path. The activity and file
 * list are public fields because those helper classes read them.
 */
package com.dx.musicbeatvideomaker.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.dx.musicbeatvideomaker.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    public Activity activity;
    /**
     * Read by position when a cell is tapped, so changing it without a notify can open a different
     * file from the one shown.
     */
    public ArrayList<File> videoFiles;

    class VideoHolder extends RecyclerView.ViewHolder {
        ConstraintLayout parentLayout;
        ImageView thumb;
        ImageView thumbBackground;
        TextView nameText;

        VideoHolder(View itemView) {
            super(itemView);
            this.parentLayout = itemView.findViewById(R.id.video_constraint);
            this.thumbBackground = itemView.findViewById(R.id.videothumb_bg);
            this.thumb = itemView.findViewById(R.id.videothumb);
            this.nameText = itemView.findViewById(R.id.videoname);
            // Sizes are set once per holder and kept across recycling.
            AppUtils.setSize(this.parentLayout, 456, 456);
            AppUtils.setSize(this.thumb, 417, 336);
        }
    }

    public VideoAdapter(Activity activity, ArrayList<File> videoFiles) {
        this.activity = activity;
        this.videoFiles = videoFiles;
    }

    @Override
    public int getItemCount() {
        return this.videoFiles.size();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(this.activity).inflate(R.layout.videoitem, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        File file = this.videoFiles.get(position);
        // getName gives only the last path segment, for example "clip.mp4".
        holder.nameText.setText(file.getName());
        // Thumbnail with cropped, rounded corners and a cross-fade.
        RequestBuilder<Drawable> request = Glide.with(this.activity).load(file).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(AppUtils.scaleWidth(20))));
        request.transition(DrawableTransitionOptions.withCrossFade());
        // into replaces any earlier request on this view, so a recycled holder does not keep
        // loading the previous video's frame.
        request.into(holder.thumb);


        // Each bind creates a new listener carrying the current position.
        holder.parentLayout.setOnClickListener(new VideoClickListener(this, position));
    }
}
