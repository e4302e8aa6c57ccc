/*
 * Turns a local image attachment into compressed bytes sized for where it will be uploaded. The
 * image is opened through the content resolver three times: once to read only its size, once to
 * read its EXIF orientation, and once for a subsampled full decode. The decoded bitmap is then
 * rotated upright, cropped for the destination, scaled down and compressed. The intermediate
 * bitmaps are recycled last. Profile destinations get a square crop at the smaller edge limit,
 * business covers get a 16:9 crop, and everything else keeps its shape.
 */
package com.drarara.app.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri

import java.io.ByteArrayOutputStream

object ImageOptimizer {
    /**
     * Longest-edge limit for ProfileAvatar and BusinessProfile; every other destination,
     * BusinessCover included, uses CONTENT_MAX_EDGE.
     */
    const val AVATAR_MAX_EDGE = 768
    const val CONTENT_MAX_EDGE = 1920
    const val JPEG_QUALITY = 88

    fun optimize(
        context: Context,
        attachment: MediaAttachment,
        destination: MediaUploadDestination
    ): OptimizedImage {
        // Precondition: any other attachment type fails here with IllegalArgumentException before
        // any stream is opened.
        require(attachment.type == MediaAttachmentType.Image) { "Only images can be optimized." }

        val uri = Uri.parse(attachment.localUri)
        val isProfileDestination = destination == MediaUploadDestination.ProfileAvatar ||
            destination == MediaUploadDestination.BusinessProfile
        val maxEdge = if (isProfileDestination) AVATAR_MAX_EDGE else CONTENT_MAX_EDGE
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so huge
        // images can be measured cheaply.
        val bounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        context.contentResolver.openInputStream(uri).use { inputStream ->
            requireNotNull(inputStream) { "This image could not be opened." }
            BitmapFactory.decodeStream(inputStream, null, bounds)
        }

        // Rejects streams the bounds pass could not size, before the more costly decodes run.
        require(bounds.outWidth > 0 && bounds.outHeight > 0) { "This image could not be read." }

        // A null stream or an EXIF read that throws falls back to ORIENTATION_NORMAL, so missing
        // metadata never blocks the upload.
        val orientation = context.contentResolver.openInputStream(uri)?.use { inputStream ->
            runCatching {
                ExifInterface(inputStream).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL

        val decodeOptions = BitmapFactory.Options().apply {
            // Example: a 4000x3000 photo for a content destination has a limit of 3840, so the
            // sample size is 2 and the decode is 2000x1500; scaleToMaxEdge later brings it to
            // 1920x1440.
            inSampleSize = sampleSizeFor(bounds.outWidth, bounds.outHeight, maxEdge)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val decoded = context.contentResolver.openInputStream(uri).use { inputStream ->
            requireNotNull(inputStream) { "This image could not be opened." }
            BitmapFactory.decodeStream(inputStream, null, decodeOptions)
        } ?: throw IllegalArgumentException("This image could not be decoded.")

        // Orientation is applied before cropping so that the crop works on the upright image.
        val oriented = decoded.applyExifOrientation(orientation)
        val profileSized = when {
            isProfileDestination -> oriented.centerCropSquare()
            destination == MediaUploadDestination.BusinessCover -> oriented.centerCrop(16, 9)
            else -> oriented
        }
        val scaled = profileSized.scaleToMaxEdge(maxEdge)
        // PNG with alpha is kept only for non-profile destinations; avatars and business profiles
        // always become JPEG at JPEG_QUALITY.
        val shouldKeepTransparency =
            !isProfileDestination &&
                attachment.mimeType.equals("image/png", ignoreCase = true) &&
                scaled.hasAlpha()

        val output = ByteArrayOutputStream()
        val format = if (shouldKeepTransparency) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        val quality = if (shouldKeepTransparency) 100 else JPEG_QUALITY
        scaled.compress(format, quality, output)

        val result = OptimizedImage(
            bytes = output.toByteArray(),
            width = scaled.width,
            height = scaled.height,
            contentType = if (shouldKeepTransparency) "image/png" else "image/jpeg",
            extension = if (shouldKeepTransparency) "png" else "jpg"
        )
        // Steps may return the same instance, so each bitmap is recycled only once.
        listOf(decoded, oriented, profileSized, scaled).distinctBy { bitmap ->
            System.identityHashCode(bitmap)
        }.forEach { bitmap ->
            bitmap.recycle()
        }
        return result
    }

    /**
     * Doubles the sample size until both sides are at most twice maxEdge, which leaves the exact
     * resize to scaleToMaxEdge. Example: 8000x6000 with maxEdge 768 has a limit of 1536 and tries
     * 1, 2 and 4, then returns 8, giving 1000x750.
     */
    private fun sampleSizeFor(width: Int, height: Int, maxEdge: Int): Int {
        var sampleSize = 1
        while (width / sampleSize > maxEdge * 2 || height / sampleSize > maxEdge * 2) {
            sampleSize *= 2
        }
        return sampleSize
    }
}
