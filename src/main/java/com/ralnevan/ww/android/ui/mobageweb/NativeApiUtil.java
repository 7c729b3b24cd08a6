package com.ralnevan.ww.android.ui.mobageweb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.ralnevan.global.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Image and intent helpers used by the web UI bridge.
 */
final class NativeApiUtil
{
    /**
     * Edge length, in pixels, of generated thumbnails.
     */
    private static final int thumbnailSize = 160;


    /**
     * Generates a bitmap reduced to thumbnail resolution. The resulting image will depend on a number of factors,
     * but the vertical and horizontal resolutions will be limited by the thumbnail size.
     * @param original read bitmap
     * @return generated thumbnail
     */
    public static Bitmap createThumbnail(final Bitmap original)
    {
        final int originalWidth = original.getWidth();
        final int originalHeight = original.getHeight();
        // The smaller ratio brings the shorter side to 160 and leaves the longer side at least
        // 160, so the centre crop fills a square. For example, 640x480 gives a divisor of 3, then
        // 213x160, cropped to 160x160 at x=26. A source smaller than 160 is scaled up: 80x120
        // gives 0.5, then 160x240.
        final float scaleDivisor =
            Math.min(((float) originalWidth) / thumbnailSize, ((float) originalHeight) / thumbnailSize);
        final Bitmap scaled = Bitmap.createScaledBitmap(original, Math.round(originalWidth / scaleDivisor),
                                                        Math.round(originalHeight / scaleDivisor), false);
        final Bitmap cropped = cropCenter(scaled);
        // createScaledBitmap returns the source when the size is unchanged. Only an intermediate
        // copy is recycled, never the caller's bitmap.
        if (scaled != original)
        {
            scaled.recycle();
        }
        return cropped;
    }

    /**
     * Generates a thumbnail of a camera picture like {@link #createThumbnail}, but always as a new bitmap,
     * since the caller recycles the captured one.
     * @param captured bitmap read from the camera's picture
     * @return generated thumbnail
     */
    public static Bitmap createCapturedThumbnail(final Bitmap captured)
    {
        final Bitmap thumbnail = createThumbnail(captured);
        // For a 160x160 capture, scaling and cropping both return the input itself. Copying it
        // keeps the thumbnail valid after the caller recycles the capture.
        return (thumbnail != captured) ? thumbnail : thumbnail.copy(thumbnail.getConfig(), false);
    }

    public static Bitmap cropCenter(final Bitmap original)
    {
        // 0.5 centres the crop window. The clamp keeps any offset within 0..1 so the window stays
        // inside the bitmap.
        final float cropOffsetHorizontal = Math.min(1, Math.max(0, 0.5f));
        final float cropOffsetVertical = Math.min(1, Math.max(0, 0.5f));
        final int originalWidth = original.getWidth();
        final int originalHeight = original.getHeight();
        // A side shorter than 160 is kept whole, so the crop never exceeds the source.
        final int thumbnailWidth = Math.min(thumbnailSize, originalWidth);
        final int thumbnailHeight = Math.min(thumbnailSize, originalHeight);
        final int leftMostPoint = (int) ((originalWidth - thumbnailWidth) * cropOffsetHorizontal);
        final int topMostPoint = (int) ((originalHeight - thumbnailHeight) * cropOffsetVertical);
        return Bitmap.createBitmap(original, leftMostPoint, topMostPoint, thumbnailWidth, thumbnailHeight);
    }

    public static String bitmapToDataUri(final Bitmap bitmap)
    {
        String dataUri = null;
        if (bitmap != null)
        {
            // The buffer is sized to the uncompressed pixel bytes, which the JPEG output normally
            // stays under. JPEG quality is 70, and NO_WRAP keeps the base64 on one line. A null
            // bitmap gives null.
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream(bitmap.getRowBytes() * bitmap.getHeight());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
            dataUri = "data:image/jpeg;base64," + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        }
        return dataUri;
    }

    /**
     * Tells if the device has some package to handle the intent.
     * @param c context
     * @param i intent that will be sent
     * @return if some package can handle it
     */
    public static boolean isIntentHandled(final Context c, final Intent i)
    {
        final PackageManager packageManager = c.getPackageManager();
        boolean handleable = false;
        final List<ResolveInfo> handleApps = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (handleApps.size() > 0)
        {
            handleable = true;
        }
        return handleable;
    }

    public static File createTempImageFile(final Context context, final String prefix, final String suffix)
    {
        File imageFile = null;
        File storageDir = null;

        // If storage is not mounted, storageDir stays null and createTempFile uses the default
        // temporary directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (storageDir != null)
            {
                // mkdirs returns false when the directory already exists, so a failure is logged
                // only if it is still missing.
                if (!storageDir.mkdirs() && !storageDir.exists())
                {
                    Logger.debug("NativeAPIUtil", "Failed to create directory " + storageDir.getPath()
                                                  + " on external storage");
                }
            }
        }
        else
        {
            Logger.verbose("NativeAPIUtil", "External storage is not mounted r/w");
        }

        try
        {
            imageFile = File.createTempFile(prefix, suffix, storageDir);
        }
        catch (final IOException ex)
        {
            Logger.error("NativeAPIUtil", "Unable to create temp file in " + String.valueOf(storageDir));
        }
        // Returns null when the file could not be created.
        return imageFile;
    }

}
