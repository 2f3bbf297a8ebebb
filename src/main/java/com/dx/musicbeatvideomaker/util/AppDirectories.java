package com.dx.musicbeatvideomaker.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the app on external storage: finished videos are saved in rootDir, and intermediate
 * videos and the copied track in tempDir.
 */
public class AppDirectories
{
    /**
     * Computed once, when the class loads. It lies on external storage, so writing there needs the
     * storage permissions.
     */
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music Beat Video Maker";
    public static String tempDir = rootDir + "/.temp";

    public static void createDirectories()
    {
        // A folder that already exists is left as it is.
        new File(rootDir).mkdirs();
        new File(tempDir).mkdirs();
    }
}
