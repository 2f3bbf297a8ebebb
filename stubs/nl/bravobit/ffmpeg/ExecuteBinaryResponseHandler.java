// Replacement for the FFmpeg wrapper's response handler (see FFmpeg.java): every callback does
// nothing unless the caller overrides it.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
