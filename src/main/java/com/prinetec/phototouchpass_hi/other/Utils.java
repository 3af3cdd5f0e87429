/*
 * Holds helpers for sizes, saving a picked photo and showing pictures, plus the single lock
 * overlay. startLockScreen and stopLockScreen share the two static fields, which are non-null
 * exactly while an overlay added here is shown. startLockScreen refuses a second overlay, and
 * stopLockScreen clears the fields even when nothing is shown.
 */
package com.prinetec.phototouchpass_hi.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prinetec.phototouchpass_hi.data.LockDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    private static final String TAG = "Utils";

    /** Set while the lock screen is shown: the window manager that holds it, and the view. */
    public static WindowManager mWindowManager;
    public static LockScreenView view;

    /** The value in pixels of a value in "dp", "sp" or "px". */
    public static float convertPX(Context context, float value, String unit) {
        // Any unit other than dp or sp is taken as pixels: 5 dp at density 2 gives 10, and 5 px
        // stays 5.
        int type = "dp".equals(unit) ? TypedValue.COMPLEX_UNIT_DIP
                : "sp".equals(unit) ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX;
        return TypedValue.applyDimension(type, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Writes the image behind the Uri as a JPEG named for the slot into the app's files and returns
     * that file's Uri. If it cannot be read or written, the given Uri is used as it is.
     */
    public static Uri saveUritoJpeg(Context context, Uri uri, int index) {
        // One fixed name per slot, so saving slot 0 again overwrites myphoto0.jpg in the internal
        // files directory.
        File file = new File(context.getFilesDir(), "myphoto" + index + ".jpg");
        try {
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // An unopenable Uri throws FileNotFoundException, which is caught below, and
                // undecodable data makes decodeStream return null.
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            // Only a decoded image replaces the slot's file, so a failed crop keeps the old photo.
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality is 90 of 100; compress returns false instead of throwing when it fails.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("could not write " + file);
                }
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.e(TAG, "saving the photo failed", e);
            // A caller can tell failure from success only by getting back the same Uri it passed
            // in.
            return uri;
        }
    }

    /** Shows an own photo from its path, else the drawable. */
    public static void showPicture(ImageView imageView, String path, int image) {
        if (path != null) {
            // An unreadable file makes decodeFile return null, which leaves the view empty.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            imageView.setImageResource(image);
        }
    }

    /**
     * Puts the lock screen over everything as an overlay window, unless the lock is off or one is
     * already shown.
     */
    public static void startLockScreen(Context context) {
        // mWindowManager also serves as the shown flag, so a second call while an overlay is shown
        // adds nothing.
        if (!LockDataManager.getInstance(context).getLockEnable() || mWindowManager != null) {
            return;
        }
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; older versions use
        // TYPE_SYSTEM_ERROR.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.OPAQUE);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LockScreenView lockScreenView = new LockScreenView(context);
        windowManager.addView(lockScreenView, params);
        // Set only after addView returns, so if adding throws the fields stay null and a later
        // call tries again.
        mWindowManager = windowManager;
        view = lockScreenView;
    }

    /** Takes the lock screen down. */
    public static void stopLockScreen() {
        if (mWindowManager != null) {
            mWindowManager.removeView(view);
        }
        // Cleared unconditionally, so calling this twice, or with nothing shown, does no harm.
        mWindowManager = null;
        view = null;
    }
}
