package com.dx.musicbeatvideomaker.animator.audioanimator.visualizer;

/**
 * One captured FFT: real and imaginary parts of each bin, in pairs of bytes.
 */
public class FftData {
    /**
     * Kept as given; VisualizerView passes in a copy of each capture.
     */
    public byte[] data;

    public FftData(byte[] data) {
        this.data = data;
    }
}
