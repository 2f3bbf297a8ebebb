/*
 * Loads a 1000 x 1000 four-colour photo into the crop screen and reads the crop back, checking its
 * size and the colours at two corners. This shows the crop box size for each aspect ratio, and the
 * effect of flips and rotations. The last test checks that, offline, the next button keeps the
 * crop and opens the maker.
 */
package com.dx.musicbeatvideomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics give bitmaps real pixels, so the colour checks read actual drawn colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest extends Host {
    private CropActivity activity;
    private CropImageView cropView;

    /** A 1000 x 1000 photo: red, green, blue and yellow quarters, clockwise from the top left. */
    @Before
    public void openAPhoto() throws IOException {
        Bitmap photo = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        int[] colours = {Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colours[i]);
            // Tracing the loop: i = 0 fills (0, 0, 500, 500) red, i = 1 fills (500, 0, 1000, 500)
            // green, i = 2 fills (500, 500, 1000, 1000) yellow, and i = 3 fills (0, 500, 500,
            // 1000) blue.
            canvas.drawRect(i % 3 == 0 ? 0 : 500, i < 2 ? 0 : 500, i % 3 == 0 ? 500 : 1000, i < 2 ? 500 : 1000, paint);
        }
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, CropActivity.class).putExtra("path", Uri.fromFile(file).toString());
        activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        cropView = activity.findViewById(R.id.crop_image_view);
        // The photo loads asynchronously, so the tests wait until a crop can be taken.
        waitFor("the photo", () -> cropView.getCroppedImage() != null, 10000);
    }

    private void assertCrop(int width, int height, int topLeft, int bottomRight) {
        Bitmap crop = cropView.getCroppedImage();
        assertEquals(width, crop.getWidth());
        assertEquals(height, crop.getHeight());
        assertEquals(topLeft, crop.getPixel(0, 0));
        // Only the two opposite corners are checked. Each one identifies the quarter that landed
        // there.
        assertEquals(bottomRight, crop.getPixel(width - 1, height - 1));
    }

    @Test
    public void ratiosCutTheLargestCentredArea() {
        // The screen opens at 9:16. 1000 * 9 / 16 = 562.5 truncates to 562. Centred from x = 219,
        // the corner (219, 0) is red and (780, 999) is yellow.
        assertCrop(562, 1000, Color.RED, Color.YELLOW);
        activity.sixteennine(null);
        // 16:9 is the same cut turned sideways: rows 219 to 780, with red and yellow at the
        // corners.
        assertCrop(1000, 562, Color.RED, Color.YELLOW);
        activity.oneone(null);
        assertCrop(1000, 1000, Color.RED, Color.YELLOW);
        activity.ninesixteen(null);
        assertCrop(562, 1000, Color.RED, Color.YELLOW);
    }

    @Test
    public void flipsAndRotationsTurnThePicture() {
        activity.oneone(null);
        activity.findViewById(R.id.flipHorizontal).performClick();
        // A horizontal flip puts the top-right green at the top left and the bottom-left blue at
        // the bottom right.
        assertCrop(1000, 1000, Color.GREEN, Color.BLUE);
        activity.findViewById(R.id.flipvertically).performClick();
        // A vertical flip on top of that gives a half turn, so yellow is now at the top left and
        // red at the bottom right.
        assertCrop(1000, 1000, Color.YELLOW, Color.RED);
        activity.findViewById(R.id.flipHorizontal).performClick();
        activity.findViewById(R.id.flipvertically).performClick();
        activity.findViewById(R.id.rotate_right).performClick();
        // After undoing both flips, a right turn brings the bottom-left blue to the top left and
        // the top-right green to the bottom right.
        assertCrop(1000, 1000, Color.BLUE, Color.GREEN);
        activity.findViewById(R.id.rotate_left).performClick();
        activity.findViewById(R.id.rotate_left).performClick();
        // 90 minus two 90-degree left turns is -90, which is reported as 270.
        assertEquals(270, cropView.getRotatedDegrees());
        assertCrop(1000, 1000, Color.GREEN, Color.BLUE);
    }

    @Test
    public void nextKeepsTheCropAndOpensTheMakerOffline() {
        goOffline();
        activity.option(null);
        // The default 9:16 crop is what gets stored, so its width is 562.
        assertEquals(562, CropActivity.croppedResult.getWidth());
        assertTrue(CropActivity.croppedResult.sameAs(cropView.getCroppedImage()));
        assertEquals(VideoMakerActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
