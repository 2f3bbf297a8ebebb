// Replacement for the FFmpeg wrapper nl.bravobit.ffmpeg, which is not served here. It hands on to
// the ffmpeg binary of the machine (Debian's ffmpeg): execute runs it with the given arguments off
// the main thread and reports to the handler on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private Boolean supported;

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Whether an ffmpeg binary can be run here. */
    public boolean isSupported() {
        if (supported == null) {
            try {
                Process process = start(new String[]{"-version"});
                drain(process, null);
                supported = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * Runs ffmpeg with cmd; its output lines go to onProgress, then onSuccess or onFailure (by
     * the exit status) gets the whole output, then onFinish.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String output;
                boolean success;
                try {
                    Process process = start(cmd);
                    output = drain(process, handler);
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output = e.toString();
                    success = false;
                }
                final String result = output;
                final boolean succeeded = success;
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private static Process start(String[] args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
    }

    private static String drain(Process process, final ExecuteBinaryResponseHandler handler) throws IOException {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            output.append(line).append('\n');
            final String progress = line;
            if (handler != null) {
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(progress);
                    }
                });
            }
        }
        return output.toString();
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
