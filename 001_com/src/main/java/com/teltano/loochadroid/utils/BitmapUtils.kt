/*
 * Bitmap helpers shared across the app. They keep an optional map of bitmaps by id, write bitmaps
 * to disk through a temporary file that is then renamed, and decode files or bytes with
 * power-of-two downsampling. The decoders first run a bounds-only pass, which fills outWidth and
 * outHeight for calculateInSampleSize or computeSampleSize, and then run the real decode. The
 * remaining helpers round corners, overlay, crop, blur and rotate images, and save Glide drawables
 * to the gallery. Several helpers recycle the bitmaps passed to them, so callers must not use
 * those bitmaps afterwards.
 */
@file:JvmName("BitmapUtils")

package com.teltano.loochadroid.utils

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.view.View

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.teltano.loochadroid.LoochaApplication
import com.teltano.loochadroid.LoochaCookie

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Null until setBitmapCache is called, and getCachedBitmap returns null while it is.
 */
private var bitmapCache: HashMap<String, Bitmap>? = null

/**
 * Keeps a reference to the caller's map, not a copy, so clearBitmapCache also recycles and empties
 * that same map.
 */
fun setBitmapCache(bitmapMap: HashMap<String, Bitmap>) {
    bitmapCache = bitmapMap
}

/**
 * Recycles every cached bitmap and empties the map but keeps the reference, so later lookups
 * return null until new entries are added.
 */
fun clearBitmapCache() {
    recycleBitmaps(bitmapCache)
}

fun getCachedBitmap(giftId: String): Bitmap? {
    return bitmapCache?.get(giftId)
}

@Suppress("deprecation")
fun loadResourceBitmap(resId: Int): Bitmap {
    var drawable: Any? = LoochaApplication.getInstance()
            .resources.getDrawable(resId)
    // Throws ClassCastException when the resource is not a bitmap drawable, such as a shape or
    // vector.
    drawable = drawable as BitmapDrawable
    return drawable.bitmap
}

/**
 * Recycles the bitmap after writing it, so callers that still need the bitmap must use the
 * three-argument overload with false.
 */
fun saveBitmap(fileName: String, bitmap: Bitmap): String {
    return saveBitmap(fileName, bitmap, true)
}

fun saveBitmap(fileName: String, bitmap: Bitmap, bRelease: Boolean): String {
    var bitmapPath: String?
    val outputPath = LoochaCookie.tmpDir + fileName
    val file = File(outputPath)
    bitmapPath = saveBitmapToFile(file, bitmap, 100, Bitmap.CompressFormat.PNG, bRelease)
    return bitmapPath
}

/**
 * Writes the bitmap to a temporary file first, then moves it over the target file.
 */
fun saveBitmapToFile(file: File, bitmap: Bitmap?, quality: Int, format: Bitmap.CompressFormat, bRelease: Boolean): String {
    val parentFile = file.parentFile
    if (null != parentFile && !parentFile.exists()) {
        file.mkdirs()
    }
    var result: FileOutputStream? = null
    // The temporary name is the target path plus ".tmp". A leftover from an earlier run is deleted
    // so createNewFile starts from an empty file.
    val tempfile = File(file.path + ".tmp")
    try {
        if (tempfile.exists()) {
            tempfile.delete()
        }
        tempfile.createNewFile()
        result = FileOutputStream(tempfile)
        bitmap!!.compress(format, quality, result)
        result.flush()
    } catch (e1: Exception) {
        e1.printStackTrace()
    } finally {
        if (result != null) {
            try {
                result.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        // Runs in finally, so with bRelease the bitmap is recycled even when compression threw.
        if (bitmap != null && bRelease) {
            bitmap.recycle()
        }
        if (tempfile.exists()) {
            if (file.exists()) {
                file.delete()
            }
            // The delete after renameTo only has an effect when the rename left the temporary file
            // in place.
            tempfile.renameTo(file)
            tempfile.delete()
        }
    }
    return file.path
}

/**
 * A negative radius uses half of the shorter side.
 */
fun roundCorners(bitmap: Bitmap?, round: Float): Bitmap? {
    if (bitmap == null) {
        return null
    }
    val width = bitmap.width
    val height = bitmap.height
    // A zero-sized bitmap is returned as is, not copied.
    if (width > 0 && height > 0) {
        val l = Math.min(width, height)
        // For example, 200x100 with round -1 gives r = 50, so the short sides become full
        // semicircles.
        val r = if (round < 0) l / 2f else round
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        if (output != null) {
            val canvas = Canvas(output)
            canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
            canvas.drawARGB(0, 0, 0, 0)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
            paint.isAntiAlias = true
            // Only the opaque mask matters here. With SRC_IN, the bitmap drawn next keeps its own
            // colours where the rounded rectangle was painted, and the corners stay transparent.
            paint.color = 0xFF424242.toInt()
            val rect = Rect(0, 0, width, height)
            val rectF = RectF(rect)
            canvas.drawRoundRect(rectF, r, r, paint)

            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
            if (Build.VERSION.SDK_INT >= 14) {
                // Detaches the output from the canvas. The input bitmap is not recycled, so the
                // caller owns both bitmaps.
                canvas.setBitmap(null)
            }
            return output
        }
        return bitmap
    } else {
        return bitmap
    }
}

/**
 * make sure you are 11 or higher
 */
@TargetApi(11)
fun getViewBounds(rect: Rect, child: View): Rect {
    // Uses the layout left and right without translationX, but shifts top and bottom by
    // translationY, truncated to Int. It fills the given rect so one instance can be reused.
    rect.left = child.left
    rect.right = child.right
    rect.top = (child.top + child.translationY).toInt()
    rect.bottom = (child.bottom + child.translationY).toInt()
    return rect
}

/**
 * Places the overlay in the middle third of the source, margin pixels above the bottom, with its
 * height scaled to keep its aspect ratio. For a 300x300 source, a 50x25 overlay and margin 10, the
 * overlay fills Rect(100, 240, 200, 290). Both inputs are recycled. When either is null, the
 * source comes back unchanged and nothing is recycled.
 */
fun overlayBitmap(source: Bitmap?, overlay: Bitmap?, margin: Int): Bitmap? {
    if (source == null || overlay == null) {
        return source
    }
    val sourceWidth = source.width
    val sourceHeight = source.height
    val overlayLeft = sourceWidth / 3
    val overlayRight = sourceWidth * 2 / 3

    val overlayBottom = sourceHeight - margin
    val overlayTop = overlayBottom - overlay.height * (overlayRight - overlayLeft) / overlay.width

    val newBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight
            , if (source.config != null) source.config else Bitmap.Config.ARGB_8888)
    val p = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
    val canvas = Canvas(newBitmap)
    canvas.drawBitmap(source, 0f, 0f, p)
    canvas.drawBitmap(overlay, null, Rect(overlayLeft, overlayTop, overlayRight, overlayBottom), p)
    source.recycle()
    overlay.recycle()
    return newBitmap
}

/**
 * Returns the largest centred square inside the bitmap.
 */
fun getCenterSquareRect(rstBitmap: Bitmap): Rect {
    val width = rstBitmap.width
    val height = rstBitmap.height
    // For 300x200 this gives Rect(50, 0, 250, 200). The integer halves keep the square's side
    // equal to the shorter side.
    return if (width >= height)
        Rect((width - height) / 2, 0, (width + height) / 2, height)
    else
        Rect(0, (height - width) / 2, width, (height + width) / 2)
}

/**
 * Computes a power-of-two sample size from bounds decoded with inJustDecodeBounds.
 *
 * @param options   options holding the decoded bounds
 * @param reqWidth  requested width
 * @param reqHeight requested height
 */
fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    // The names are swapped: width holds outHeight and height holds outWidth, but each is compared
    // with the matching requested side.
    val width = options.outHeight
    val height = options.outWidth
    var sampleSize = 1
    if (width > reqHeight || height > reqWidth) {
        val halfHeight = width / 2
        val halfWidth = height / 2
        // Doubles the sample size while both halved sides still exceed the request after division,
        // so each decoded side stays at least the requested size. For 4000x3000 and 500x500: 1500
        // and 2000 over 1 pass, 750 and 1000 over 2 pass, and 375 over 4 stops the loop, giving 4
        // (a 1000x750 decode).
        while (halfHeight / sampleSize > reqHeight && halfWidth / sampleSize > reqWidth) {
            sampleSize *= 2
        }
    }

    return sampleSize
}

/**
 * Decodes a bitmap from bytes, downsampled to roughly the requested size.
 */
fun decodeSampledBitmap(buf: ByteArray, reqWidth: Int, reqHeight: Int): Bitmap {
    val dOptions = BitmapFactory.Options()
    dOptions.inJustDecodeBounds = true
    // In this bounds-only pass no bitmap is produced; it only fills outWidth and outHeight.
    BitmapFactory.decodeByteArray(buf, 0, buf.size, dOptions)

    // Calc inSampleSize
    dOptions.inSampleSize = calculateInSampleSize(dOptions, reqWidth, reqHeight)
    dOptions.inJustDecodeBounds = false
    return BitmapFactory.decodeByteArray(buf, 0, buf.size, dOptions)

}

/**
 * Every value must be a non-null Bitmap, otherwise the cast throws. The map is emptied after
 * recycling.
 */
fun recycleBitmaps(bitmaps: MutableMap<*, *>?) {
    if (bitmaps != null) {
        for (bitmap in bitmaps.values) {
            (bitmap as Bitmap).recycle()
        }
        bitmaps.clear()
        System.gc()
    }
}

fun saveResourceToGallery(resource: com.bumptech.glide.load.resource.drawable.GlideDrawable?): Boolean {
    if (resource == null) return false
    var savedFile: File? = null
    val picsDir = LoochaCookie.photoDir
    // The name is built from the current time in milliseconds, and the extension is chosen from
    // the drawable type below.
    val picFileName = "/campus_" + System.currentTimeMillis()
    val filePath = picsDir + picFileName
    when (resource) {
        is GlideBitmapDrawable -> {
            val bitmap = resource.bitmap
            savedFile = File("$filePath.jpg")
            // Passes false so the drawable's bitmap stays usable after saving.
            saveBitmapToFile(savedFile, bitmap,
                    100, Bitmap.CompressFormat.JPEG, false)
        }
        is com.bumptech.glide.load.resource.gif.GifDrawable -> {
            // GIFs are written as their raw bytes, not re-encoded, and write errors are ignored.
            // Drawable types other than these two leave savedFile null, so the function returns
            // false.
            val gifBytes = resource.data
            savedFile = File("$filePath.gif")
            var outputStream: FileOutputStream? = null
            try {
                outputStream = FileOutputStream(savedFile)
                outputStream.write(gifBytes)
            } catch (ignored: Exception) {
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close()
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        else -> {
        }
    }

    if (savedFile == null || !savedFile.exists())
        return false
    // Only a file that exists is reported to the media scanner, so it shows up in the gallery.
    LoochaApplication.getInstance().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)))
    return true
}

/**
 * The image file decoded at reqWidth by reqHeight: sampled down first, then scaled to that size
 * when exact is set. Null when the file holds no image.
 */
fun decodeBitmap(path: String?, reqWidth: Int, reqHeight: Int, exact: Boolean): Bitmap? {
    if (path == null) return null
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(path, options)
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
    options.inJustDecodeBounds = false
    val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
    // With exact set, the sampled bitmap is stretched without keeping its aspect ratio. For
    // example, 4000x3000 asked as 500x500 samples to 1000x750 and is then scaled to 500x500.
    return if (exact && (bitmap.width != reqWidth || bitmap.height != reqHeight))
        Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true) else bitmap
}

// the image file sampled down to about 1024 by 1024 pixels at most
fun decodeFile(path: String): Bitmap? {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(path, options)
    // minSideLength -1 means only the pixel cap applies.
    options.inSampleSize = computeSampleSize(options, -1, 1024 * 1024)
    options.inJustDecodeBounds = false
    return BitmapFactory.decodeFile(path, options)
}

fun decodeFile(file: File): Bitmap? {
    return decodeFile(file.path)
}

/**
 * The power of two by which to sample the image so that its shorter side stays at least
 * minSideLength and its pixels at most maxNumOfPixels (-1: no limit). 3000x2000 with at most
 * 1024*1024 pixels gives 4.
 */
fun computeSampleSize(options: BitmapFactory.Options, minSideLength: Int, maxNumOfPixels: Int): Int {
    val w = options.outWidth.toDouble()
    val h = options.outHeight.toDouble()
    // Dividing by maxNumOfPixels and taking the square root gives the factor per side. Ceiling
    // rounds up so the pixel cap is never exceeded.
    val lowerBound = if (maxNumOfPixels == -1) 1 else Math.ceil(Math.sqrt(w * h / maxNumOfPixels)).toInt()
    val upperBound = if (minSideLength == -1) 128
            else Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength)).toInt()
    val initialSize = when {
        // When the side limit and the pixel cap conflict, the pixel cap wins.
        upperBound < lowerBound -> lowerBound
        maxNumOfPixels == -1 && minSideLength == -1 -> 1
        minSideLength == -1 -> lowerBound
        else -> upperBound
    }
    var sampleSize = 1
    // Up to 8, the size is rounded up to a power of two. Above 8, it is rounded up to a multiple
    // of 8, so 9 gives 16 and 17 gives 24.
    if (initialSize <= 8) {
        while (sampleSize < initialSize) sampleSize = sampleSize shl 1
    } else {
        sampleSize = (initialSize + 7) / 8 * 8
    }
    return sampleSize
}

// the bitmap as JPEG bytes; recycle frees the bitmap afterwards
fun bitmapToBytes(bitmap: Bitmap, recycle: Boolean): ByteArray {
    val out = java.io.ByteArrayOutputStream()
    // JPEG stores no alpha, so transparency in the bitmap is lost.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
    if (recycle) bitmap.recycle()
    return out.toByteArray()
}

/**
 * The bitmap scaled to width (keeping its proportions) and blurred: each pixel becomes the mean of
 * the (2 * radius + 1) square around it, in two box passes.
 */
fun createBlurBitmap(source: Bitmap, radius: Int, width: Int): Bitmap {
    // Keeps the aspect ratio, with Math.max guarding against zero sides. For example, a 400x300
    // source at width 100 gives height 75. The source is not recycled.
    val height = Math.max(1, source.height * width / Math.max(1, source.width))
    val scaled = Bitmap.createScaledBitmap(source, Math.max(1, width), height, true)
    val w = scaled.width
    val h = scaled.height
    val pixels = IntArray(w * h)
    scaled.getPixels(pixels, 0, w, 0, 0, w, h)
    val pass = IntArray(w * h)
    // Runs a horizontal pass into pass, then a vertical pass back into pixels, reusing the first
    // array as the final output.
    boxBlur(pixels, pass, w, h, radius, true)
    boxBlur(pass, pixels, w, h, radius, false)
    val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    result.setPixels(pixels, 0, w, 0, 0, w, h)
    return result
}

/**
 * radius must be zero or more. A negative radius leaves n at 0 and the division throws
 * ArithmeticException. Radius 0 copies the pixels unchanged.
 */
private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
    for (y in 0 until h) {
        for (x in 0 until w) {
            var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
            for (d in -radius..radius) {
                val xx = if (horizontal) x + d else x
                val yy = if (horizontal) y else y + d
                // Neighbours outside the image are skipped and n counts only the ones used, so
                // edge pixels average fewer samples instead of darkening.
                if (xx < 0 || xx >= w || yy < 0 || yy >= h) continue
                val c = src[yy * w + xx]
                // ushr keeps the alpha byte unsigned. Each channel is summed separately and
                // repacked after dividing by n.
                a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff; n++
            }
            dst[y * w + x] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
        }
    }
}

// the rotation in degrees that the EXIF orientation of the image file asks for: 0, 90, 180 or 270
fun readPictureDegree(path: String): Int {
    return try {
        when (android.media.ExifInterface(path).getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                android.media.ExifInterface.ORIENTATION_NORMAL)) {
            android.media.ExifInterface.ORIENTATION_ROTATE_90 -> 90
            android.media.ExifInterface.ORIENTATION_ROTATE_180 -> 180
            android.media.ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        // An unreadable file is treated as not rotated.
        0
    }
}

fun rotateBitmap(degree: Int, bitmap: Bitmap): Bitmap {
    val matrix = android.graphics.Matrix()
    matrix.postRotate(degree.toFloat())
    // The matrix size is applied, so 90 degrees on 400x300 yields 300x400, with filtering on. The
    // input is not recycled.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}
