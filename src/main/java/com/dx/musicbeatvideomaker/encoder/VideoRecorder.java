package com.dx.musicbeatvideomaker.encoder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Encodes frames into an H.264 MP4 on its own thread, in the order they are given.
 */
public class VideoRecorder {
    /**
     * One thread, so frames are encoded in the order given and finish runs after all of them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File file;
    private final int framesPerSecond;
    private AndroidSequenceEncoder encoder;

    public VideoRecorder(File file, int framesPerSecond) {
        this.file = file;
        this.framesPerSecond = framesPerSecond;
    }

    /**
     * Encodes the frame off the main thread, then runs next on the main thread.
     */
    public void encodeFrame(final Bitmap frame, final Runnable next) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The encoder is created on the first frame, so a recording with no frames
                    // writes no file.
                    if (encoder == null) {
                        encoder = AndroidSequenceEncoder.createSequenceEncoder(file, framesPerSecond);
                    }
                    encoder.encodeImage(frame);
                } catch (IOException e) {
                    Log.e("VideoRecorder", "encodeFrame: ", e);
                }
                // Recycled here, so the caller must not use the bitmap after handing it over.
                frame.recycle();
                // Back on the main thread, where the next frame's views can be drawn.
                mainHandler.post(next);
            }
        });
    }

    /**
     * Completes the file after the frames given so far, then runs done on the main thread.
     */
    public void finish(final Runnable done) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (encoder != null) {
                        encoder.finish();
                    }
                } catch (IOException e) {
                    Log.e("VideoRecorder", "finish: ", e);
                }
                // Nothing can be queued after this, so a VideoRecorder records only one file.
                executor.shutdown();
                mainHandler.post(done);
            }
        });
    }

    public interface RecordingListener {
        /**
         * @param progress the percent of the thirty-second maximum recorded so far
         */
        void onProgress(float progress);

        void onFinished(File file);
    }
}
