/*
 * Shows a list of file paths, each cell labelled with the last part of its path, and remembers
 * which one the user tapped. The list passed in is held by reference, so later changes to it
 * appear after a notify call. A tap stores the path and position, then redraws every cell so only
 * the tapped one shows its overlay. Callers read the choice back through getSelectedPath, which
 * shows a toast when nothing was picked.
 */
package com.dx.musicbeatvideomaker.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.musicbeatvideomaker.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileHolder> {

    /**
     * Paths shown in order; both the item count and the path stored on a tap are read from this
     * list.
     */
    public ArrayList<String> files;
    /**
     * -1 means no cell is chosen, so no overlay is visible after the first bind.
     */
    public int selectedPosition = -1;

    /**
     * Stays empty until a cell is tapped.
     */
    public String selectedPath = "";
    private Context context;

    class FileHolder extends RecyclerView.ViewHolder {
        ConstraintLayout parentLayout;
        ImageView centerBlack;
        ImageView thumb;
        ImageView overlay;
        TextView nameText;

        FileHolder(View itemView) {
            super(itemView);
            this.parentLayout = itemView.findViewById(R.id.parentconstraint);
            this.centerBlack = itemView.findViewById(R.id.center_black);
            this.thumb = itemView.findViewById(R.id.thum_image);
            this.overlay = itemView.findViewById(R.id.overlayimage);
            this.nameText = itemView.findViewById(R.id.foldername);
            // Sizes and margins are applied once per holder, so recycled views keep them without
            // being set again in onBindViewHolder.
            AppUtils.setViewSize(this.parentLayout, 230, 230, true);
            AppUtils.setViewSize(this.centerBlack, 207, 176, true);
            AppUtils.setViewSize(this.overlay, 40, 40, true);
            AppUtils.setViewSize(this.thumb, 103, 99, true);
            AppUtils.setMargins(this.centerBlack, 0, 13, 0, 0);
        }
    }

    public FileAdapter(ArrayList<String> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    /**
     * Returns "" both when nothing was tapped and when the stored path is null, and shows a short
     * toast in either case, so callers must check for the empty string.
     */
    public String getSelectedPath() {
        if (this.selectedPath == null || this.selectedPath.equals("")) {
            Toast.makeText(this.context, "Failed to Select Music Please try again", Toast.LENGTH_SHORT).show();
            return "";
        }
        return this.selectedPath;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(this.context).inflate(R.layout.musicfileitem, parent, false));
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onBindViewHolder(final FileHolder holder, final int position) {
        // The File is used only for getName, which drops the directory part; for example,
        // "/sdcard/music/a.mp3" becomes "a.mp3".
        File file = new File(this.files.get(position));
        if (position == this.selectedPosition) {
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.GONE);
        }
        holder.nameText.setText(file.getName().replace("music/", ""));
        // The listener captures this bind's position; it stays correct because each bind sets a
        // fresh listener and each tap triggers a full rebind.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileAdapter.this.selectedPath = FileAdapter.this.files.get(position);
                FileAdapter.this.selectedPosition = position;
                // Shown at once as feedback; the full redraw that follows hides the overlay on the
                // previously chosen cell.
                holder.overlay.setVisibility(View.VISIBLE);
                FileAdapter.this.notifyDataSetChanged();
            }
        });
    }
}
