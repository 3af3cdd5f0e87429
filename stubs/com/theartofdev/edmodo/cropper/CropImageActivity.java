package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replacement for Android-Image-Cropper's activity (not served): asks the system for an image,
 * crops its centre to the asked aspect ratio, saves it as a file and answers RESULT_OK with its
 * Uri; a failure answers CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only the system content picker, unlike the library's chooser, which also offers the
            // camera.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().setData(crop(data.getData())));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
            }
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        int ratioX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
        int ratioY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);
        int width = bitmap.getWidth();
        int height = (int) ((long) width * ratioY / ratioX);
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = (int) ((long) height * ratioX / ratioY);
        }
        // The centre is always cut, with no user adjustment as in the library, which lets the user
        // move and size the crop frame.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                Math.max(1, width), Math.max(1, height));
        File file = new File(getCacheDir(), "cropped.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
