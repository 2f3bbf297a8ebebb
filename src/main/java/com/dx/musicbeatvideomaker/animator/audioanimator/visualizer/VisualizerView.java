/*
 * Feeds the latest waveform and FFT captured from a MediaPlayer's audio session to each renderer
 * on every draw. Each capture callback stores a copy of its bytes and asks for a redraw. onDraw
 * hands whatever was stored last to each renderer over the full view area. Renderers can be added
 * or cleared at any time, and each change triggers a redraw.
 */
package com.dx.musicbeatvideomaker.animator.audioanimator.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.dx.musicbeatvideomaker.animator.audioanimator.visualizer.renderers.BaseRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures the waveform and FFT of a MediaPlayer's output and draws the latest capture through
 * each renderer.
 */
public class VisualizerView extends View {
    private final List<BaseRenderer> renderers = new ArrayList<>();
    private final Rect area = new Rect();
    /**
     * This is null until attachMediaPlayer runs.
     */
    Visualizer visualizer;
    private WaveformData waveformData;
    private FftData fftData;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(BaseRenderer renderer) {
        renderers.add(renderer);
        invalidate();
    }

    public void clearRenderers() {
        renderers.clear();
        invalidate();
    }

    public void attachMediaPlayer(MediaPlayer mediaPlayer) {
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // getCaptureSizeRange returns the minimum and maximum sizes, so index 1 asks for the
        // largest capture. The size must be set before the Visualizer is enabled.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // The rate is in milliHertz, so half the maximum gives callbacks half as often as allowed.
        // The two trues turn on both waveform and FFT capture.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                // The bytes are copied, so the stored data does not share the callback's array.
                waveformData = new WaveformData(bytes.clone());
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                fftData = new FftData(bytes.clone());
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        // Capture starts only here, after the size and listener are in place.
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The area is reset on each draw, so renderers follow the view's current size.
        area.set(0, 0, getWidth(), getHeight());
        for (BaseRenderer renderer : renderers) {
            // Before the first capture of each kind that draw call is skipped, so an unattached
            // view draws nothing. drawAudio gets the waveform and drawWave gets the FFT.
            if (waveformData != null) {
                renderer.drawAudio(canvas, waveformData, area);
            }
            if (fftData != null) {
                renderer.drawWave(canvas, fftData, area);
            }
        }
    }
}
