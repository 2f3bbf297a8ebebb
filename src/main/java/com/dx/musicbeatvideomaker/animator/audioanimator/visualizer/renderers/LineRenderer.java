/*
 * Draws FFT data as vertical bars, one per sampleStep bytes. Each bar's height comes from the
 * magnitude of a real and imaginary byte pair on a log scale, multiplied by
 * VideoMakerActivity.barHeight. Bars grow down from the top when inverted and up from the bottom
 * otherwise. With animated set, the paint colour cycles slowly through hues driven by a phase that
 * advances each frame, and waveform frames draw nothing.
 */
package com.dx.musicbeatvideomaker.animator.audioanimator.visualizer.renderers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.dx.musicbeatvideomaker.VideoMakerActivity;
import com.dx.musicbeatvideomaker.animator.audioanimator.visualizer.FftData;
import com.dx.musicbeatvideomaker.animator.audioanimator.visualizer.WaveformData;

public class LineRenderer extends BaseRenderer {

    /**
     * Advances by 0.03 per animated frame; the offsets 1 and 7 in cycleColor give each channel its
     * own phase.
     */
    private float phase = 0;
    /**
     * Byte stride between bars; it also sets the spacing, since bars sit 4 * sampleStep pixels
     * apart.
     */
    private int sampleStep;
    private boolean animated = false;
    /**
     * cycleColor sets the colour on this same object, so the caller's Paint changes too.
     */
    private Paint paint;
    private boolean inverted;

    public LineRenderer(int sampleStep, Paint paint, boolean inverted, boolean animated) {
        this.animated = animated;
        this.sampleStep = sampleStep;
        this.paint = paint;
        this.inverted = inverted;
    }


    // Shifts the paint colour a little on every frame.
    private void cycleColor() {

        // With sin in [-1, 1], r, g and b span 0 to 256.
        int r = (int) Math.floor(128 * (1 + Math.sin(phase)));
        int g = (int) Math.floor(128 * (1 + Math.sin(phase + 1)));
        int b = (int) Math.floor(128 * (1 + Math.sin(phase + 7)));
        // Alpha 128 draws the bars half transparent.
        paint.setColor(Color.argb(128, r, g, b));
        phase += 0.03;
    }


    @Override
    public void drawAudioFrame(Canvas canvas, WaveformData data, Rect area) {
    }


    @Override
    public void drawWaveFrame(Canvas canvas, FftData data, Rect area) {
        if (animated) {
            cycleColor();
        }

        // Each bar is one line: start x, start y, end x, end y.
        for (int i = 0; i < data.data.length / sampleStep; i++) {

            // x is the same at both ends, so each line is vertical; for example, with sampleStep
            // 2, bar 3 sits at x = 24.
            wavePoints[4 * i] = sampleStep * 4 * i;
            wavePoints[4 * i + 2] = sampleStep * 4 * i;
            byte real = data.data[sampleStep * i];
            byte imaginary = data.data[sampleStep * i + 1];
            // Sum of the squares of the two signed bytes; for example, real 3 and imaginary 4 give
            // 25, so 2 * 25 = 50 goes into log10, about 1.7, which is then scaled by barHeight.
            int magnitude = real * real + imaginary * imaginary;
            int dbValue = (int) (VideoMakerActivity.barHeight * Math.log10(2 * magnitude));
            Log.i("LINERENDERER", "onRender: " + VideoMakerActivity.barHeight);


            // Inverted bars start at y 0 and end at twice the dB value minus 10; otherwise the
            // same length is measured up from the bottom edge of the area.
            if (inverted) {
                wavePoints[4 * i + 1] = 0;
                wavePoints[4 * i + 3] = (dbValue * 2) - 10;

            } else {
                wavePoints[4 * i + 1] = area.height();
                wavePoints[4 * i + 3] = area.height() - ((dbValue * 2) - 10);
            }

        }

        // A single drawLines call draws every bar with the shared paint.
        canvas.drawLines(wavePoints, paint);

    }

}
