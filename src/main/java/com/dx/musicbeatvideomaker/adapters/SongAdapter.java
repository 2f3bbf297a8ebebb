/*
 * Lists song names stored under the "musics/" assets folder and lets the user preview one song
 * while picking another. Two positions drive the row state: playingPosition marks the row whose
 * audio is loaded in the shared MediaPlayer, and selectedPosition marks the chosen row. Tapping
 * the thumbnail of a new row releases the old player, builds a new one from the asset and starts
 * it; tapping the same row again toggles between pause and play. Tapping the row itself only moves
 * the selection, and the chosen path is recorded during the redraw that follows.
 */
package com.dx.musicbeatvideomaker.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.musicbeatvideomaker.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> {

    /**
     * Shared by all rows and replaced each time playback switches to a new song; it is public so
     * the owner can pause or release it.
     */
    public MediaPlayer player;
    /**
     * -1 means no song has been loaded yet.
     */
    public int playingPosition = -1;

    public int selectedPosition = -1;
    /**
     * Filled in by onBindViewHolder when the selected row is bound, so it lags a tap until the
     * redraw runs.
     */
    private String selectedName = "";
    private Context context;
    private ArrayList<String> songs;

    class SongHolder extends RecyclerView.ViewHolder {
        ConstraintLayout parentLayout;
        ImageView centerBlack;
        ImageView thumb;
        ImageView overlay;
        TextView nameText;

        SongHolder(View itemView) {
            super(itemView);
            this.parentLayout = itemView.findViewById(R.id.parentconstraint);
            this.centerBlack = itemView.findViewById(R.id.center_black);
            this.thumb = itemView.findViewById(R.id.thum_image);
            this.overlay = itemView.findViewById(R.id.overlayimage);
            this.nameText = itemView.findViewById(R.id.foldername);
            AppUtils.setViewSize(this.parentLayout, 456, 456, true);
            AppUtils.setViewSize(this.centerBlack, 417, 363, true);
            AppUtils.setViewSize(this.overlay, 70, 70, true);
            AppUtils.setViewSize(this.thumb, 100, 100, true);
        }
    }

    public SongAdapter(ArrayList<String> songs, Context context) {
        this.songs = songs;
        this.context = context;
        // Created empty so the first thumbnail tap has a player to pause and release.
        this.player = new MediaPlayer();
    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    /**
     * Returns the asset path, such as "musics/x.mp3", not the bare name; it is empty until a
     * selected row has been bound.
     */
    public String getSelectedName() {
        return this.selectedName;
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onBindViewHolder(final SongHolder holder, final int position) {
        // Entries are names relative to the assets folder; for example, "beat.mp3" becomes
        // "musics/beat.mp3" for openFd.
        final String songPath = "musics/" + this.songs.get(position);
        // The icon shows pause only when this row's song is playing right now; every other row
        // shows play.
        if (this.playingPosition == position) {
            holder.overlay.setVisibility(View.VISIBLE);
            if (this.player.isPlaying()) {
                holder.thumb.setImageResource(R.drawable.pause);
            } else {
                holder.thumb.setImageResource(R.drawable.play);
            }
        } else {
            holder.overlay.setVisibility(View.INVISIBLE);
            holder.thumb.setImageResource(R.drawable.play);
        }
        // This check runs after the playing check and sets the overlay again, so in the end the
        // overlay marks only the selected row while the playing row keeps only its icon.
        if (this.selectedPosition == position) {
            this.selectedName = songPath;
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.INVISIBLE);
        }
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When switching songs, the old player is paused and released before a new one is
                // made, so only one player holds audio at a time.
                if (SongAdapter.this.playingPosition != position) {
                    SongAdapter.this.player.pause();
                    SongAdapter.this.player.release();
                    try {
                        SongAdapter.this.player = new MediaPlayer();
                        // The descriptor is opened only for the click that plays it, and closed
                        // once the player holds its own copy.
                        AssetFileDescriptor descriptor = SongAdapter.this.context.getAssets().openFd(songPath);
                        SongAdapter.this.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                        descriptor.close();
                        // prepare is synchronous, so start can follow immediately.
                        SongAdapter.this.player.prepare();
                    } catch (IOException e) {
                        Log.e("MUSICADAPTER", "onClick:failed loading audio ", e);
                        e.printStackTrace();
                    }
                    SongAdapter.this.player.start();
                    SongAdapter.this.playingPosition = position;
                    // A full redraw resets the icon of the row that was playing before.
                    SongAdapter.this.notifyDataSetChanged();
                    return;
                }
                // The same row was tapped again: playback toggles and only this row's icon
                // changes, with no redraw.
                if (SongAdapter.this.player.isPlaying()) {
                    SongAdapter.this.player.pause();
                    holder.thumb.setImageResource(R.drawable.play);
                } else {
                    SongAdapter.this.player.start();
                    holder.thumb.setImageResource(R.drawable.pause);
                }
            }
        });
        // Strips the prefix added above, so the row shows the bare name from the list.
        holder.nameText.setText(songPath.replace("musics/", ""));
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the selection does not affect playback.
                SongAdapter.this.selectedPosition = position;
                SongAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(this.context).inflate(R.layout.assets_music_item, parent, false));
    }
}
