/*
 * Scales sizes and margins given for a 1080 x 1920 design to the screen, where width is scaled by
 * width and height by height. It also checks and requests the two storage permissions, empties
 * folders, and lists asset folders and audio files through the media index. The audio helpers
 * share one query that returns file paths, which they group by folder or filter to one folder.
 */
package com.dx.musicbeatvideomaker.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Sizing, permission, file and media helpers. Sizes are given in pixels of a 1080 x 1920 design
 * and scaled to the screen that initScreenSize recorded.
 */
public class AppUtils
{
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * These start from the system display metrics, so scaling works before initScreenSize.
     * initScreenSize then replaces them with the context's own metrics.
     */
    private static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static void initScreenSize(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int scaleWidth(int width)
    {
        // The multiplication comes before the integer division. For example, on a 720-wide screen
        // 540 becomes 540 * 720 / 1080 = 360, and fractions are truncated.
        return width * screenWidth / 1080;
    }

    private static int scaleHeight(int height)
    {
        // For example, on a 1600-high screen 100 becomes 100 * 1600 / 1920 = 83.
        return height * screenHeight / 1920;
    }

    public static void setSize(View view, int width, int height)
    {
        setViewSize(view, width, height, false);
    }

    /**
     * With sameRatio the height is scaled like the width, so a square of the design stays square
     * on any screen.
     */
    public static void setViewSize(View view, int width, int height, boolean sameRatio)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = scaleWidth(width);
        // On a 720 x 1600 screen, a 100 x 100 view becomes 66 x 66 with sameRatio, or 66 x 83
        // without it.
        params.height = sameRatio ? scaleWidth(height) : scaleHeight(height);
        view.setLayoutParams(params);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom)
    {
        // The cast fails unless the view's parent gives it margin layout params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(scaleWidth(left), scaleHeight(top), scaleWidth(right), scaleHeight(bottom));
        view.setLayoutParams(params);
    }

    public static boolean needsPermissions(Context context)
    {
        for (String permission : STORAGE_PERMISSIONS)
        {
            // Returns true as soon as either permission is missing, so false means both are
            // granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
        }
        return false;
    }

    public static void requestPermissions(Context context, int requestCode)
    {
        // The context must be an Activity for this cast to work.
        ActivityCompat.requestPermissions((Activity) context, STORAGE_PERMISSIONS, requestCode);
    }

    /**
     * Deletes everything under the folder; the folder itself stays, so it can be written again.
     */
    public static void deleteRecursive(File folder)
    {
        // listFiles returns null for a plain file or on an I/O error, which ends the recursion.
        File[] children = folder.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteRecursive(child);
                // Each child is emptied before it is deleted, because a folder is only removed
                // when empty. The return values are ignored, so failures pass silently.
                child.delete();
            }
        }
    }

    public static String[] listAssetFolders(String folder, Context context)
    {
        try
        {
            return context.getAssets().list(folder);
        }
        catch (IOException e)
        {
            // A missing or unreadable asset folder gives an empty list instead of an error.
            return new String[0];
        }
    }

    /**
     * The folders that hold the device's audio files, in the order the media index lists them.
     */
    public static ArrayList<AudioFolder> getAudioFolders(Context context)
    {
        ArrayList<AudioFolder> folders = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String path : queryAudioPaths(context, null, null))
        {
            File folder = new File(path).getParentFile();
            // HashSet.add returns false on repeats, so each folder appears once, at the position
            // of its first audio file.
            if (folder != null && seen.add(folder.getPath()))
            {
                folders.add(new AudioFolder(folder.getName(), folder.getPath()));
            }
        }
        return folders;
    }

    /**
     * The audio files that lie directly in the folder, not in its subfolders.
     */
    public static ArrayList<String> findAudioPaths(Context context, String folder)
    {
        ArrayList<String> paths = new ArrayList<>();
        // The LIKE pattern also matches files in subfolders, and LIKE wildcards in the folder name
        // can match other paths. The parent check below keeps only direct children.
        for (String path : queryAudioPaths(context, MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{folder + "/%"}))
        {
            if (folder.equals(new File(path).getParent()))
            {
                paths.add(path);
            }
        }
        return paths;
    }

    private static ArrayList<String> queryAudioPaths(Context context, String selection, String[] selectionArgs)
    {
        ArrayList<String> paths = new ArrayList<>();
        // Only the DATA column is read. The null sort order leaves the row order to the media
        // provider.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, selection, selectionArgs, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                paths.add(cursor.getString(0));
            }
            // A null cursor gives an empty list.
            cursor.close();
        }
        return paths;
    }
}
