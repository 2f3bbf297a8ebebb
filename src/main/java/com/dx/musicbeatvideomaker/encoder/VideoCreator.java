package com.dx.musicbeatvideomaker.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;

/**
 * Records the preview into an MP4 at 30 frames a second: for each frame the effect is brought to
 * that frame's time and the image container (photo, effect and spectrum) is drawn on the main
 * thread, then encoded off it.
 */
public class VideoCreator {
    private static final int FRAMES_PER_SECOND = 30;
    /**
     * Frames of the longest video, thirty seconds, which progress is measured against.
     */
    private static final int MAX_FRAMES = 900;
    private final ConstraintLayout imageContainer;
    private final LottieAnimationView animationView;
    /**
     * Progress is measured against MAX_FRAMES, so a video shorter than thirty seconds finishes
     * below 100.
     */
    private final int totalFrames;
    private VideoRecorder.RecordingListener recordingListener;
    private VideoRecorder recorder;

    public VideoCreator(Context context, ConstraintLayout imageContainer, LottieAnimationView animationView, int totalFrames) {
        this.imageContainer = imageContainer;
        this.animationView = animationView;
        this.totalFrames = totalFrames;
    }

    public void setRecordingListener(VideoRecorder.RecordingListener recordingListener) {
        this.recordingListener = recordingListener;
    }

    public void startRecording(File file) {
        recorder = new VideoRecorder(file, FRAMES_PER_SECOND);
        recordFrame(0, file);
    }

    private void recordFrame(final int frame, final File file) {
        // With totalFrames 0 the recording finishes at once, before any frame is drawn.
        if (frame == totalFrames) {
            recorder.finish(new Runnable() {
                @Override
                public void run() {
                    recordingListener.onFinished(file);
                }
            });
            return;
        }
        long duration = animationView.getDuration();
        // An effect with no length is left where it is.
        if (duration > 0) {
            // The frame's time, wrapped to the effect's length. For example, frame 45 is at 1500
            // ms, which with a 1000 ms effect gives progress 0.5.
            long time = frame * 1000L / FRAMES_PER_SECOND;
            animationView.setProgress((float) (time % duration) / duration);
        }
        // H.264 needs even sides.
        Bitmap bitmap = Bitmap.createBitmap(imageContainer.getWidth() & ~1, imageContainer.getHeight() & ~1, Bitmap.Config.ARGB_8888);
        imageContainer.draw(new Canvas(bitmap));
        // The next frame is drawn only after this one is encoded, so frames keep their order and
        // only one bitmap is held at a time.
        recorder.encodeFrame(bitmap, new Runnable() {
            @Override
            public void run() {
                // For example, after frame 449 this reports 450 * 100 / 900 = 50.
                recordingListener.onProgress((frame + 1) * 100f / MAX_FRAMES);
                recordFrame(frame + 1, file);
            }
        });
    }
}
