/*
 * Lists audio folders by name and reports each tap to the listener given at construction.
 * Selection is kept as a single position. Each tap notifies the listener first, then stores the
 * position and redraws all cells so the overlay appears only on the chosen one. Holder views are
 * sized once at creation through AppUtils, with a left margin on each cell.
 */
package com.dx.musicbeatvideomaker.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.musicbeatvideomaker.util.AppUtils;
import com.dx.musicbeatvideomaker.util.AudioFolder;

import java.util.ArrayList;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {

    /**
     * Folders shown in order; the tapped entry is passed as it is to the listener.
     */
    public ArrayList<AudioFolder> items;
    /**
     * Called on every tap, including repeated taps on the same folder; a null listener makes a tap
     * throw.
     */
    public OnMusicSelectedListener listener;
    /**
     * -1 until the first tap, so no overlay shows.
     */
    public int selectedPosition = -1;
    private Context context;

    class MusicHolder extends RecyclerView.ViewHolder {
        ImageView centerBlack;
        ConstraintLayout parentLayout;
        ImageView thumb;
        ImageView overlay;
        TextView nameText;

        MusicHolder(View itemView) {
            super(itemView);
            this.thumb = itemView.findViewById(R.id.thum_image);
            this.centerBlack = itemView.findViewById(R.id.center_black);
            this.parentLayout = itemView.findViewById(R.id.parentconstraint);
            this.overlay = itemView.findViewById(R.id.overlayimage);
            this.nameText = itemView.findViewById(R.id.foldername);
            AppUtils.setViewSize(this.parentLayout, 206, 206, true);
            AppUtils.setViewSize(this.centerBlack, 184, 157, true);
            AppUtils.setViewSize(this.overlay, 35, 35, true);
            AppUtils.setViewSize(this.thumb, 92, 89, true);
            AppUtils.setMargins(this.parentLayout, 30, 0, 0, 0);
            AppUtils.setMargins(this.centerBlack, 0, 13, 0, 0);
        }
    }

    public interface OnMusicSelectedListener {
        void onMusicSelected(AudioFolder audioFolder);
    }

    public MusicListAdapter(ArrayList<AudioFolder> items, Context context, OnMusicSelectedListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onBindViewHolder(final MusicHolder holder, final int position) {
        // The overlay is set on every bind because holders are recycled and may still show the
        // state of another row.
        if (position == this.selectedPosition) {
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.GONE);
        }
        holder.nameText.setText(this.items.get(position).getName());
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the selection changes, so it sees the old
                // selectedPosition if it reads it.
                MusicListAdapter.this.listener.onMusicSelected(MusicListAdapter.this.items.get(position));
                MusicListAdapter.this.selectedPosition = position;
                holder.overlay.setVisibility(View.VISIBLE);
                // Redraws every row so the previously selected row loses its overlay.
                MusicListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new MusicHolder(LayoutInflater.from(this.context).inflate(R.layout.musicitem, parent, false));
    }
}
