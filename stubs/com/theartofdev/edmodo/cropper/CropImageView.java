package com.theartofdev.edmodo.cropper;

/**
 * Replacement for Android-Image-Cropper (not served): the options the app names. The replacement
 * has no crop frame to draw, so they change nothing.
 */
public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }
}
