/*
 * Covers the two music pickers. AssetsMusicSelectActivity lists the bundled tracks, previews them,
 * and returns the chosen asset path; it can also hand off to MusicSelectionActivity and pass that
 * screen's path back up. MusicSelectionActivity reads the audio index, which the AudioIndex
 * provider fakes, groups its files by folder, and returns one file's path. Results are read from
 * what Robolectric records for the finishing activity.
 */
package com.dx.musicbeatvideomaker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dx.musicbeatvideomaker.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicSelectTest extends Host {
    /** The device's audio index: two files in Music, one in Download, one in a folder under Music. */
    public static class AudioIndex extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA});
            for (String path : new String[]{"/sdcard/Music/a.mp3", "/sdcard/Download/c.mp3", "/sdcard/Music/b.mp3", "/sdcard/Music/Old/d.mp3"}) {
                if (selectionArgs == null || path.startsWith(selectionArgs[0].replace("%", ""))) {
                    cursor.addRow(new Object[]{path});
                }
            }
            // Only the DATA column is filled, so the activity may read nothing else from this
            // cursor.
            return cursor;
        }

        /**
         * The remaining methods are never reached by the queries here and return empty answers.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Reads the attached child views, so the position counts laid-out rows and not adapter
     * positions.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.foldername)).getText().toString();
    }

    /**
     * An item must be scaled from its design size, and height must equal width.
     */
    private static void assertSquare(View item, int designSide) {
        ViewGroup.LayoutParams params = item.getLayoutParams();
        assertEquals(AppUtils.scaleWidth(designSide), params.width);
        assertEquals(params.width, params.height);
    }

    /**
     * Counts the open file descriptors of the test JVM. It depends on Linux's /proc being present.
     */
    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void bundledTracksPreviewSelectAndReturnThePath() {
        List<Runnable> loads = new ArrayList<>();
        // Queues the screen's AsyncTasks instead of running them, so option() can be tried while
        // no track is loaded yet.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        AssetsMusicSelectActivity activity = Robolectric.buildActivity(AssetsMusicSelectActivity.class).setup().get();
        activity.option(null);
        assertEquals("Please select atleast one music file", ShadowToast.getTextOfLatestToast());
        // Releases the queued loads; the grid then fills through the main looper, which waitFor
        // advances.
        loads.forEach(Runnable::run);
        RecyclerView grid = activity.findViewById(R.id.assets_recycler_view);
        waitFor("the tracks", () -> grid.getChildCount() == 2, 5000);
        // Drawing the grid again and again leaves no track open.
        int open = openFiles();
        for (int i = 0; i < 50; i++) {
            grid.getAdapter().notifyDataSetChanged();
            grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
            grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        }
        assertTrue(openFiles() < open + 20);
        assertEquals("music 0.mp3", name(grid, 0));
        assertSquare(grid.getChildAt(0), 456);
        // The item decoration puts a scaled 47-unit gap above each item.
        assertEquals(AppUtils.scaleWidth(47), grid.getLayoutManager().getTopDecorationHeight(grid.getChildAt(0)));
        View preview = grid.getChildAt(0).findViewById(R.id.thum_image);
        // The first click on the thumbnail starts the preview; a second click on the same row's
        // thumbnail pauses it.
        preview.performClick();
        assertTrue(activity.adapter.player.isPlaying());
        idle();
        // The child is looked up again after idle rather than reusing the earlier view reference.
        grid.getChildAt(0).findViewById(R.id.thum_image).performClick();
        assertFalse(activity.adapter.player.isPlaying());
        activity.option(null);
        assertEquals("Please select atleast one music file", ShadowToast.getTextOfLatestToast());
        // Selecting the second track makes option() return its asset path, "musics/" followed by
        // the shown name.
        grid.getChildAt(1).performClick();
        idle();
        activity.option(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("musics/music 1.mp3", shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void deviceMusicHandsItsPathBack() {
        AssetsMusicSelectActivity activity = Robolectric.buildActivity(AssetsMusicSelectActivity.class).setup().get();
        // Opens the device picker; its OK result is copied into this activity's own result, and
        // the activity finishes.
        activity.device_musics(null);
        Intent device = nextStarted(activity);
        assertEquals(MusicSelectionActivity.class.getName(), device.getComponent().getClassName());
        shadowOf(activity).receiveResult(device, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/Music/b.mp3"));
        assertEquals("/sdcard/Music/b.mp3", shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceTracksAreGroupedByFolderAndTheSelectedOneIsReturned() {
        // Registered under the media store authority, so the activity's audio query reaches
        // AudioIndex.
        Robolectric.setupContentProvider(AudioIndex.class, MediaStore.AUTHORITY);
        MusicSelectionActivity activity = Robolectric.buildActivity(MusicSelectionActivity.class).setup().get();
        RecyclerView folders = activity.findViewById(R.id.music_folder_recycler);
        idle();
        // Folders appear in order of first appearance in the index: Music, Download, then Old,
        // which holds d.mp3.
        assertEquals(3, folders.getChildCount());
        assertEquals("Music", name(folders, 0));
        assertEquals("Download", name(folders, 1));
        assertEquals("Old", name(folders, 2));
        assertSquare(folders.getChildAt(0), 206);
        // Confirming before any folder is opened does not finish the screen.
        activity.confirmButton.performClick();
        assertFalse(activity.isFinishing());
        folders.getChildAt(0).performClick();
        idle();
        RecyclerView files = activity.findViewById(R.id.music_file_recycler);
        // Opening Music lists only its two direct files, a.mp3 and b.mp3; d.mp3 stays under Old.
        assertEquals(2, files.getChildCount());
        assertEquals("b.mp3", name(files, 1));
        assertSquare(files.getChildAt(0), 230);
        activity.confirmButton.performClick();
        // Confirm with a file list shown but nothing picked gives a toast instead of a result.
        assertEquals("Please select at least one music file", ShadowToast.getTextOfLatestToast());
        files.getChildAt(1).performClick();
        activity.confirmButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/Music/b.mp3", shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void backFromDeviceTracksCancels() {
        MusicSelectionActivity activity = Robolectric.buildActivity(MusicSelectionActivity.class).setup().get();
        // Back with nothing chosen ends the screen with RESULT_CANCELED.
        activity.back(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
