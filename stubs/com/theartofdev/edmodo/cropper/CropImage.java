// Replacement for Android-Image-Cropper's CropImage helper (see CropImageView.java): reads the
// result that the cropper's activity returns, the cropped picture's Uri or the error.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;

public class CropImage {
    public static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new CropImageView.CropResult(data.getData(), (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR));
    }
}
