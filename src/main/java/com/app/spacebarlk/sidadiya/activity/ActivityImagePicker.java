/*
 * Runs as a short-lived screen with no layout. onCreate reads the options from the intent and
 * launches the camera or the gallery; onActivityResult turns the answer into a Uri, scales it when
 * asked, and returns it before finishing. For the camera, the target file in the cache folder is
 * chosen before launch and kept in cameraFile, which is saved across recreation so the result can
 * still be found. Each failure path ends in RESULT_CANCELED. The static helpers show the
 * camera-or-gallery choice dialog and empty the cache folder.
 */
package com.app.spacebarlk.sidadiya.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the gallery, optionally scales it down, and
 * returns its Uri under the "path" extra. The aspect-ratio extras are ignored (no cropping).
 */
public class ActivityImagePicker extends AppCompatActivity {

    private static final String TAG = ActivityImagePicker.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell where
     * the image came from.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_GALLERY_IMAGE = 1;
    private static final String STATE_CAMERA_FILE = "camera_file";

    /**
     * Read from the intent in onCreate, with 1000 x 1000 as the default limits; scaling happens
     * only when the flag is set and both limits are positive.
     */
    private boolean setBitmapMaxWidthHeight;
    private int maxWidth, maxHeight;
    /**
     * The file the camera app is told to write into; it stays null for gallery picks.
     */
    private File cameraFile;

    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    public static void showImagePickerOptions(Context context, final PickerOptionListener listener) {
        String[] items = {"Take a picture", "Choose from gallery"};
        new AlertDialog.Builder(context)
                .setTitle("Set image")
                .setItems(items, (dialog, which) -> {
                    // Index 0 is "Take a picture"; any other index opens the gallery.
                    if (which == 0) {
                        listener.onTakeCameraSelected();
                    } else {
                        listener.onChooseGallerySelected();
                    }
                })
                .show();
    }

    /**
     * Deletes every file the picker has written.
     */
    public static void clearCache(Context context) {
        File[] files = getCacheFolder(context).listFiles();
        // listFiles returns null when the folder can't be listed, so nothing is deleted then.
        if (files != null) {
            // Only files directly inside the camera folder are removed, covering both the camera
            // shots and the scaled copies.
            for (File file : files) {
                file.delete();
            }
        }
    }

    // External cache so the camera app can write into it; the internal one when none is mounted.
    private static File getCacheFolder(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File folder = new File(base, "camera");
        folder.mkdirs();
        return folder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setBitmapMaxWidthHeight = intent.getBooleanExtra("set_bitmap_max_width_height", false);
        maxWidth = intent.getIntExtra("max_width", 1000);
        maxHeight = intent.getIntExtra("max_height", 1000);

        // Recreated while the camera or gallery was open: wait for its result instead of asking again.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = path != null ? new File(path) : null;
            return;
        }

        try {
            // Option 0 opens the camera; any other value, including the -1 of a missing extra,
            // opens the gallery.
            if (intent.getIntExtra("image_picker_option", -1) == 0) {
                // The millisecond timestamp gives each shot its own file name.
                cameraFile = new File(getCacheFolder(this), "IMG_" + System.currentTimeMillis() + ".jpg");
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes through the manifest's FileProvider: a file Uri may not
                // leave the app from API 24 on.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile));
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(camera, REQUEST_IMAGE_CAPTURE);
            } else {
                Intent gallery = new Intent(Intent.ACTION_PICK);
                gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(gallery, REQUEST_GALLERY_IMAGE);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app to get an image from", e);
            // With no app able to take or pick an image, the caller gets a cancel and this empty
            // screen does not stay open.
            setResultCancelled();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so onCreate can restore the file if the activity is recreated while the camera is
        // open.
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A user backing out of the camera or the gallery also ends here.
        if (resultCode != RESULT_OK) {
            setResultCancelled();
            return;
        }
        Uri uri = null;
        if (requestCode == REQUEST_IMAGE_CAPTURE && cameraFile != null) {
            // The camera app writes into cameraFile rather than returning the image, so the Uri is
            // built from the file and the data intent is not needed.
            uri = Uri.fromFile(cameraFile);
        } else if (requestCode == REQUEST_GALLERY_IMAGE && data != null) {
            uri = data.getData();
        }
        if (uri == null) {
            setResultCancelled();
            return;
        }
        try {
            // Limits of zero or less skip scaling and return the source Uri unchanged.
            if (setBitmapMaxWidthHeight && maxWidth > 0 && maxHeight > 0) {
                uri = scaleDown(uri);
            }
            // The caller reads this Uri from the "path" extra.
            setResult(RESULT_OK, new Intent().putExtra("path", uri));
            finish();
        } catch (IOException e) {
            Log.e(TAG, "Couldn't read the image", e);
            setResultCancelled();
        }
    }

    /**
     * Fits the image inside maxWidth x maxHeight keeping its aspect ratio (never enlarging it) and
     * writes it as a JPEG to a new file in the cache folder.
     */
    private Uri scaleDown(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the dimensions, without allocating pixels for the image.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Power-of-two subsampling first (kept at or above the target) to save memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubling stops before either side would fall below its limit: a 4000 x 3000 photo with
        // 1000 x 1000 limits gets inSampleSize 2, which gives 2000 x 1500, because 4 would bring
        // the height down to 750.
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            // decodeStream returns null for data it can't decode, and onActivityResult reports
            // this as a cancel.
            throw new IOException("Not an image: " + uri);
        }
        // The tighter axis decides. For 2000 x 1500 into 1000 x 1000 the ratio is min(0.5, 0.667)
        // = 0.5, giving 1000 x 750. A ratio of 1 or more leaves the bitmap as decoded.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio < 1) {
            // Math.max keeps each side at least 1 pixel, since createScaledBitmap rejects a zero
            // size.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        }
        // A new name on each call, so the scaled copy never overwrites the source photo.
        File file = new File(getCacheFolder(this), "IMG_" + System.currentTimeMillis() + "_scaled.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Always written as JPEG at quality 90, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private void setResultCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
