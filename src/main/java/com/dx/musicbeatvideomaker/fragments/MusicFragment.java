/*
 * Owns a looping MediaPlayer and the play/pause, change-track and title views that control it. A
 * track path is tried first as a file data source. If that throws IOException, it is tried as an
 * asset opened through the context's AssetManager. After a synchronous prepare, the player goes to
 * the host through onMusicPrepared, and isAssetSource records which route worked. Choosing a new
 * track starts another activity with request code 200 and loads the returned path in
 * onActivityResult. The host must implement MusicSelectionListener, as onAttach enforces, and the
 * player is released in onDestroy.
 */
package com.dx.musicbeatvideomaker.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dx.musicbeatvideomaker.AssetsMusicSelectActivity;
import com.dx.musicbeatvideomaker.util.AppUtils;

import java.io.File;
import java.io.IOException;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

@SuppressLint("WrongConstant")
public class MusicFragment extends Fragment
{
    /**
     * Public so outside code can supply or use the player; onCreate creates one only when this is
     * still null.
     */
    public MediaPlayer mediaPlayer;
    public ImageView playPauseButton;
    /**
     * Set true once a data source is accepted and back to false when both load routes fail; it
     * gates starting playback from the play button.
     */
    public boolean hasMusic = false;
    /**
     * Replaced with the activity in onCreateView and with the argument of setMusicSource; Toasts
     * and asset lookups use whichever was set last.
     */
    public Context context = getActivity();
    private String musicPath;
    private ImageView changeTrackButton;
    private TextView titleView;
    private MusicSelectionListener listener;
    /**
     * Written by each successful load, false for the file route and true for the asset route; left
     * unchanged when both routes fail.
     */
    private boolean isAssetSource;

    /**
     * Runs from onCreateView after the views are found; the pause icon covers a player that was
     * already playing before the view existed.
     */
    private void initControls()
    {
        setupMediaPlayer();
        setupListeners();
        if (mediaPlayer.isPlaying())
        {
            playPauseButton.setImageResource(R.drawable.main_pause);
        }
    }

    private void setupListeners()
    {
        // play pause button
        playPauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The icon follows the player state: pausing shows play and starting shows pause;
                // with no track loaded only a Toast appears.
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.main_play);
                }
                else
                {
                    if (hasMusic)
                    {
                        mediaPlayer.start();
                        playPauseButton.setImageResource(R.drawable.main_pause);
                    }
                    else
                    {
                        Toast.makeText(context, "Please set any music first", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // change music button
        changeTrackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent musicIntent = new Intent(context, AssetsMusicSelectActivity.class);
                // Request code 200 is the one onActivityResult checks for.
                startActivityForResult(musicIntent, 200);
            }
        });
    }

    private void applySizes()
    {
        AppUtils.setSize(playPauseButton, 100, 100);
        AppUtils.setSize(changeTrackButton, 100, 100);
    }

    private void setupMediaPlayer()
    {
        // Shows the name of a track loaded before this view existed, e.g. a path ending in
        // Music/beat.mp3 shows beat.mp3.
        if (musicPath != null)
        {
            titleView.setText(new File(musicPath).getName());
        }
        // With no track yet, this listener starts playback when a later prepare reports
        // completion; each successful load replaces it.
        if (!hasMusic)
        {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer1)
                {
                    mediaPlayer1.start();
                }
            });
        }
    }

    /**
     * Needs the views from onCreateView and a listener, because it updates the change-track icon
     * and the title and calls onMusicPrepared. The title is set from the path even when both
     * routes fail.
     */
    public void loadMusic(String path)
    {
        try
        {
            musicPath = path;
            // reset returns the player to its idle state, so a new data source can be set even
            // when a track is already loaded.
            mediaPlayer.reset();
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(path);
            hasMusic = true;
            changeTrackButton.setImageResource(R.drawable.change_music);
            // prepare blocks until the source is ready, so the player passed to onMusicPrepared is
            // already prepared.
            mediaPlayer.prepare();
            listener.onMusicPrepared(mediaPlayer);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    mediaPlayer.start();
                    playPauseButton.setImageResource(R.drawable.main_pause);
                }
            });
            isAssetSource = false;
        }
        catch (IOException e)
        {
            // not a readable file path, so try it as a bundled asset
            try
            {
                // openFd takes a path relative to the assets root, such as music/beat.mp3.
                AssetFileDescriptor descriptor = context.getAssets().openFd(path);
                musicPath = path;
                mediaPlayer.reset();
                mediaPlayer.setLooping(true);
                // The start offset and length pick out this asset's bytes within the file behind
                // the descriptor.
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                hasMusic = true;
                changeTrackButton.setImageResource(R.drawable.change_music);
                mediaPlayer.prepare();
                listener.onMusicPrepared(mediaPlayer);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        mediaPlayer.start();
                        playPauseButton.setImageResource(R.drawable.main_pause);
                    }
                });
                isAssetSource = true;
            }
            catch (IOException e2)
            {
                // The first try has reset the player, so no earlier track is left to play.
                hasMusic = false;
                Toast.makeText(context, "failed to load music", Toast.LENGTH_SHORT).show();
                Log.e("MUSICFRAGEMENT", "onBindViewHolder: assetfiledescriptor ", e2);
            }
            // Runs after the asset attempt whether or not it succeeded, so this entry is also
            // logged for every track loaded from assets.
            Log.e("MUSICFRAGEMENT", "loadMusic: ", e);
        }
        titleView.setText(new File(path).getName());
    }


    /**
     * Loads the same way as loadMusic but touches no views, so it can run before onCreateView;
     * mediaPlayer and listener must already be set. Only the asset route also calls
     * onMusicSelected, with true; the file route reports only onMusicPrepared.
     */
    public void setMusicSource(String path, Context context) {
        // The passed context replaces the stored one and is used for openFd and for the failure
        // Toast below.
        this.context = context;
        try
        {
            musicPath = path;
            mediaPlayer.reset();
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(path);
            hasMusic = true;
            mediaPlayer.prepare();
            listener.onMusicPrepared(mediaPlayer);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    mediaPlayer.start();
                }
            });
            isAssetSource = false;
        }
        catch (IOException e)
        {
            try
            {
                AssetFileDescriptor descriptor = context.getAssets().openFd(path);
                musicPath = path;
                mediaPlayer.reset();
                mediaPlayer.setLooping(true);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                hasMusic = true;
                mediaPlayer.prepare();
                listener.onMusicPrepared(mediaPlayer);
                listener.onMusicSelected(path,true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        mediaPlayer.start();
                    }
                });
                isAssetSource = true;
            }
            catch (IOException e2)
            {
                // The first try has reset the player, so no earlier track is left to play.
                hasMusic = false;
                Toast.makeText(context, "failed to load music", Toast.LENGTH_SHORT).show();
                Log.e("MUSICFRAGEMENT", "onBindViewHolder: assetfiledescriptor ", e2);
            }
            Log.e("MUSICFRAGEMENT", "loadMusic: ", e);
        }

    }

    public void setListener(MusicSelectionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Handles the track picker's result: RESULT_OK with a path extra loads that path; a missing
     * path or any other result code only shows a Toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200)
        {
            String musicPath = null;
            if (data != null)
            {
                // The picker returns the chosen path in the path extra; a null intent leaves it
                // null and leads to the failure Toast.
                musicPath = data.getStringExtra("path");
            }
            if (resultCode == Activity.RESULT_OK)
            {
                if (musicPath != null)
                {
                    loadMusic(musicPath);
                    // isAssetSource is read after loadMusic, so it tells which source was used for
                    // this path; a path that loaded from neither is not reported.
                    if (hasMusic)
                    {
                        listener.onMusicSelected(musicPath,isAssetSource);
                    }
                }
                else
                {
                    Toast.makeText(context, "failed to select music", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(context, "Music selection cancelled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes the host as the listener, replacing any listener set earlier through setListener; a
     * host that doesn't implement the interface makes attach throw.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof MusicSelectionListener)
        {
            listener = (MusicSelectionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement MusicSelectionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A fragment that VideoMakerActivity made for the first effect's track keeps that player.
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
        }
        // Looping is set on every create, whether the player was just made or supplied.
        mediaPlayer.setLooping(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_music_fragement, container, false);
        // Refreshed from the now-attached activity for use by Toasts and asset loading.
        context = getActivity();

        playPauseButton = v.findViewById(R.id.play_pause);
        changeTrackButton = v.findViewById(R.id.change_track);
        titleView = v.findViewById(R.id.music_title);


        // initControls uses all three views, so they are looked up first.
        initControls();
        applySizes();

        return v;
    }

    /**
     * A released player can't be used again; a new fragment instance makes its own in onCreate
     * unless one is assigned first.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mediaPlayer.release();
    }


    /**
     * Drops the reference to the host that onAttach took.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Host callbacks: onMusicPrepared gets the player after each successful prepare, and
     * onMusicSelected gets the path and whether it came from assets.
     */
    public interface MusicSelectionListener
    {
        void onMusicSelected(String path, boolean isAssetSource);
        void onMusicPrepared(MediaPlayer mediaPlayer);
    }
}
