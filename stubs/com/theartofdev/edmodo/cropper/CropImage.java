package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Replacement for Android-Image-Cropper (not served): start() opens CropImageActivity, which crops
 * the centre of a picked image to the asked aspect ratio and answers with the cropped file's Uri.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_ASPECT_RATIO_X = "aspect_ratio_x";
    static final String EXTRA_ASPECT_RATIO_Y = "aspect_ratio_y";
    static final String EXTRA_ERROR = "error";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The crop's result in an activity result's data; null for null. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data);
    }

    public static final class ActivityBuilder {

        private int aspectRatioX = 1;
        private int aspectRatioY = 1;

        /**
         * This and the next two setters ignore their argument, unlike the library, which applies
         * them to its crop screen.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        public void start(Activity activity) {
            // The activity crops the image's centre at once, with no frame for the user to move or
            // resize as in the library.
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX)
                    .putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Intent data;

        ActivityResult(Intent data) {
            this.data = data;
        }

        public Uri getUri() {
            return data.getData();
        }

        public Exception getError() {
            return (Exception) data.getSerializableExtra(EXTRA_ERROR);
        }
    }
}
