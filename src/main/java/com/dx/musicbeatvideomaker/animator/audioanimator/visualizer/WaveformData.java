package com.dx.musicbeatvideomaker.animator.audioanimator.visualizer;

/**
 * One captured waveform: 8-bit unsigned samples.
 */
public class WaveformData {
    /**
     * Kept as given; VisualizerView passes in a copy of each capture.
     */
    public byte[] data;

    public WaveformData(byte[] data) {
        this.data = data;
    }
}
