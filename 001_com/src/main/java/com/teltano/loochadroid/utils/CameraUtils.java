package com.teltano.loochadroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes photos with the camera app and picks (and crops) images with the gallery app, writing the
 * result to the given path; the result comes back to the caller's onActivityResult with the given
 * request code.
 */
public class CameraUtils {

    public static String getPath(Uri uri) {
        return MediaPicker.getPathFromUri(uri);
    }

    public static String getPathFromUri(Uri uri) {
        return MediaPicker.getPathFromUri(uri);
    }

    public static String getImagePath(Uri uri) {
        return MediaPicker.getPathFromUri(uri);
    }

    public static void takePhoto(Activity activity, int requestCode, String path) {
        activity.startActivityForResult(captureIntent(path), requestCode);
    }

    // started from the fragment when there is one, so that its onActivityResult gets the result
    public static void startCamera(Context context, int requestCode, Fragment fragment, String path) {
        start(context, fragment, captureIntent(path), requestCode);
    }

    // picks an image cropped to width by height
    public static void startGallery(Context context, int requestCode, Fragment fragment, String path, int width, int height) {
        start(context, fragment, pickIntent(path, width, height, width, height, false), requestCode);
    }

    /**
     * Picks an image cropped to aspectX:aspectY and scaled to outputX by outputY; circle asks the
     * cropper for a round frame, returnData for the bitmap in the result as well as the file.
     */
    public static void pickImage(Activity activity, int requestCode, Fragment fragment, String path, int aspectX, int aspectY,
                                 int outputX, int outputY, boolean circle, boolean returnData) {
        Intent intent = pickIntent(path, aspectX, aspectY, outputX, outputY, returnData);
        if (circle) {
            intent.putExtra("circleCrop", "true");
        }
        start(activity, fragment, intent, requestCode);
    }

    /**
     * Writes the image of source to target turned upright by its EXIF orientation (90, 180 or 270
     * degrees), as a JPEG.
     */
    public static void rotateImage(File source, File target) throws IOException {
        int orientation = new ExifInterface(source.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        FileOutputStream out = new FileOutputStream(target);
        try {
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    private static Intent captureIntent(String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        return intent;
    }

    private static Intent pickIntent(String path, int aspectX, int aspectY, int outputX, int outputY, boolean returnData) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", returnData);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        return intent;
    }

    private static void start(Context context, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }
}
