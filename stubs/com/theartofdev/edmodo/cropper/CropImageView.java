// Replacement for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which is
// not served here. It loads the picture at a Uri off the main thread and shows it fitted to the
// view with the crop frame of a fixed aspect ratio; it flips and rotates the picture, and
// getCroppedImage() cuts the largest centred area of that ratio out of the rotated and flipped
// picture, with the picture's own pixels.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private Bitmap original;
    private Bitmap transformed;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private int rotatedDegrees;
    private boolean flipHorizontally;
    private boolean flipVertically;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        shadePaint.setColor(Color.argb(150, 0, 0, 0));
    }

    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream stream = getContext().getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(stream);
                } catch (IOException | RuntimeException e) {
                    Log.e("CropImageView", "failed to load " + uri, e);
                }
                final Bitmap loaded = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        original = loaded;
                        update();
                    }
                });
            }
        }).start();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        invalidate();
    }

    public void flipImageHorizontally() {
        flipHorizontally = !flipHorizontally;
        update();
    }

    public void flipImageVertically() {
        flipVertically = !flipVertically;
        update();
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    public void setRotatedDegrees(int degrees) {
        rotatedDegrees = ((degrees % 360) + 360) % 360;
        update();
    }

    /** The crop area of the loaded picture, or null while none is loaded. */
    public Bitmap getCroppedImage() {
        if (transformed == null) {
            return null;
        }
        Rect area = cropArea(transformed.getWidth(), transformed.getHeight());
        // Always the centred area. This stub has no touch handling, so the crop window can't be
        // moved or resized, unlike the library, where the user drags it.
        return Bitmap.createBitmap(transformed, area.left, area.top, area.width(), area.height());
    }

    private void update() {
        if (original != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotatedDegrees);
            matrix.postScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
            transformed = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        }
        invalidate();
    }

    /** The largest centred rectangle of the aspect ratio inside width x height. */
    private Rect cropArea(int width, int height) {
        int cropWidth = width;
        int cropHeight = width * aspectRatioY / aspectRatioX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectRatioX / aspectRatioY;
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (transformed == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / transformed.getWidth(), (float) getHeight() / transformed.getHeight());
        float left = (getWidth() - transformed.getWidth() * scale) / 2;
        float top = (getHeight() - transformed.getHeight() * scale) / 2;
        RectF picture = new RectF(left, top, left + transformed.getWidth() * scale, top + transformed.getHeight() * scale);
        canvas.drawBitmap(transformed, null, picture, null);
        Rect area = cropArea(transformed.getWidth(), transformed.getHeight());
        RectF frame = new RectF(left + area.left * scale, top + area.top * scale, left + area.right * scale, top + area.bottom * scale);
        canvas.drawRect(picture.left, picture.top, picture.right, frame.top, shadePaint);
        canvas.drawRect(picture.left, frame.bottom, picture.right, picture.bottom, shadePaint);
        canvas.drawRect(picture.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, picture.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
        // Guidelines are drawn only for ON. ON_TOUCH never shows them here, unlike the library,
        // which shows them while the frame is being touched.
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, framePaint);
                canvas.drawLine(frame.left, y, frame.right, y, framePaint);
            }
        }
    }

    /** The outcome of a crop that the cropper's own activity made. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        public CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
