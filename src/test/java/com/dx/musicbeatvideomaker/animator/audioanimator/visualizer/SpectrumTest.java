/*
 * Renders the spectrum view of VideoMakerActivity under Robolectric's native graphics and checks
 * how its bars respond to the settings panel. Setup opens the spectrum panel and feeds the view's
 * Visualizer an FFT in which every byte is 10, so the bars have a fixed, non-zero height. drawn()
 * paints the view into an offscreen bitmap. It reports the count of non-transparent pixels and the
 * colour near the first bar's foot. The tests compare these before and after moving seek bars,
 * clicking the colour-cycle switch or picking a spectrum type.
 */
package com.dx.musicbeatvideomaker.animator.audioanimator.visualizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.SeekBar;

import com.dx.musicbeatvideomaker.CropActivity;
import com.dx.musicbeatvideomaker.Host;
import com.dx.musicbeatvideomaker.VideoMakerActivity;
import com.dx.musicbeatvideomaker.util.AppDirectories;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.Arrays;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpectrumTest extends Host {
    private ActivityController<VideoMakerActivity> controller;
    private VideoMakerActivity activity;
    private VisualizerView spectrum;

    /** The maker with the spectrum panel open and the playing track's FFT captured. */
    @Before
    public void openTheSpectrumPanel() {
        // barHeight is static and the first test leaves it at 30, so it is reset here before each
        // activity is built and tests don't depend on their order.
        VideoMakerActivity.barHeight = 20;
        AppDirectories.createDirectories();
        // Also a static, set before the activity is built.
        CropActivity.croppedResult = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        controller = Robolectric.buildActivity(VideoMakerActivity.class).setup();
        activity = controller.get();
        activity.visulizersetting(null);
        idle();
        spectrum = activity.findViewById(R.id.visulizer);
        // Robolectric's shadow answers the view's FFT capture from this source; triggerDataCapture
        // then delivers the filled array to the view's listener.
        shadowOf(spectrum.visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 10);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(spectrum.visualizer).triggerDataCapture();
    }

    @After
    public void closeTheMaker() {
        // Runs the lifecycle down in order so each test gets a fresh activity from setup.
        controller.pause().stop().destroy();
    }

    /** The drawn spectrum: [pixels drawn, colour of the first bar's foot]. */
    private int[] drawn() {
        Bitmap bitmap = Bitmap.createBitmap(spectrum.getWidth(), spectrum.getHeight(), Bitmap.Config.ARGB_8888);
        spectrum.draw(new Canvas(bitmap));
        int painted = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A new ARGB_8888 bitmap starts fully transparent, so any alpha above zero marks a
                // pixel the view drew.
                painted += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        // Sampled at the left edge, one row above the bottom row, where the first bar starts.
        return new int[]{painted, bitmap.getPixel(0, bitmap.getHeight() - 2)};
    }

    private void slide(int seekBarId, int progress) {
        ((SeekBar) activity.findViewById(seekBarId)).setProgress(progress);
    }

    @Test
    public void fftBarsFollowColourWidthAndHeight() {
        int[] bars = drawn();
        assertTrue(bars[0] > 0);
        assertEquals(Color.WHITE, bars[1]);
        activity.onColorChanged(Color.RED);
        assertEquals(Color.RED, drawn()[1]);
        // Width 9 and then height 30 should each paint more pixels than the setting before them,
        // since every FFT value is the same.
        slide(R.id.bar_width_seekbar, 9);
        int[] wider = drawn();
        assertTrue(wider[0] > bars[0]);
        slide(R.id.bar_height_seekbar, 30);
        assertTrue(drawn()[0] > wider[0]);
        slide(R.id.bar_height_seekbar, 10);
        assertEquals(30.0, VideoMakerActivity.barHeight, 0);
    }

    @Test
    public void colourCyclingAndNoneChangeTheSpectrum() {
        activity.findViewById(R.id.cycle_color_switch).performClick();
        int first = drawn()[1];
        assertNotEquals(Color.WHITE, first);
        // A second draw with no other input must give a different colour, so the cycle advances
        // from one draw to the next.
        assertNotEquals(first, drawn()[1]);
        activity.findViewById(R.id.none_spectrum_radiobutton).performClick();
        // Choosing none hides the view outright rather than drawing empty bars; choosing bars
        // shows it again.
        assertEquals(View.GONE, spectrum.getVisibility());
        activity.findViewById(R.id.bar_spectrum_radiobutton).performClick();
        assertEquals(View.VISIBLE, spectrum.getVisibility());
    }
}
