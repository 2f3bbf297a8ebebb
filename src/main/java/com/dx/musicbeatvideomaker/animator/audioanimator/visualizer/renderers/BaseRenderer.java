/*
 * Base for visualizer renderers that draw waveform or FFT data onto a canvas. The final draw
 * methods make sure the point buffer holds four floats per input byte, enough for one line's start
 * and end, before calling the subclass's frame method. Buffers only grow, so they are reused
 * across frames of equal or smaller size.
 */
package com.dx.musicbeatvideomaker.animator.audioanimator.visualizer.renderers;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.dx.musicbeatvideomaker.animator.audioanimator.visualizer.FftData;
import com.dx.musicbeatvideomaker.animator.audioanimator.visualizer.WaveformData;

public abstract class BaseRenderer {

    protected float[] audioPoints;
    protected float[] wavePoints;

    public abstract void drawAudioFrame(Canvas canvas, WaveformData waveformData, Rect area);

    public abstract void drawWaveFrame(Canvas canvas, FftData fftData, Rect area);


    // Grows the point buffer when it is too small, then lets the subclass draw.
    public final void drawAudio(Canvas canvas, WaveformData data, Rect area) {
        // For example, 1024 data bytes need 4096 floats, and a smaller later frame reuses the
        // larger buffer.
        if (audioPoints == null || audioPoints.length < data.data.length * 4) {
            audioPoints = new float[data.data.length * 4];
        }
        drawAudioFrame(canvas, data, area);
    }


    public final void drawWave(Canvas canvas, FftData data, Rect area) {
        // Same sizing for FFT frames, so subclasses can write into wavePoints without a length
        // check.
        if (wavePoints == null || wavePoints.length < data.data.length * 4) {
            wavePoints = new float[data.data.length * 4];
        }
        drawWaveFrame(canvas, data, area);
    }

}
