/*
 * Holds the Bitmap helpers the optimizer chains together to orient, crop and shrink an image. Each
 * helper returns the receiver itself when no change is needed, and otherwise returns a new bitmap
 * built with createBitmap or createScaledBitmap. Because of this the caller can get the same
 * instance from several steps, and it removes duplicates before recycling.
 */
@file:JvmName("ImageOptimizerKt")

package com.drarara.app.model

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

/**
 * Keeps the centered square whose side is the shorter edge. Example: 1200x800 gives edge 800, left
 * 200 and top 0.
 */
internal fun Bitmap.centerCropSquare(): Bitmap {
    val edge = minOf(width, height)
    if (width == edge && height == edge) return this
    val left = (width - edge) / 2
    val top = (height - edge) / 2
    return Bitmap.createBitmap(this, left, top, edge, edge)
}

/**
 * Crops the widest centered region with the given aspect ratio. Example: 4000x3000 at 16:9 has a
 * source ratio of 1.33, which is below 1.78, so the width stays 4000, the height becomes 2250 and
 * top is 375.
 */
internal fun Bitmap.centerCrop(widthRatio: Int, heightRatio: Int): Bitmap {
    val targetRatio = widthRatio.toFloat() / heightRatio
    val sourceRatio = width.toFloat() / height
    val targetWidth = if (sourceRatio > targetRatio) {
        (height * targetRatio).toInt()
    } else {
        width
    }
    val targetHeight = if (sourceRatio > targetRatio) {
        height
    } else {
        (width / targetRatio).toInt()
    }
    // Float rounding can leave the target a pixel off the source even when the ratios already
    // match, and then a new bitmap is still created.
    if (targetWidth == width && targetHeight == height) return this
    val left = (width - targetWidth) / 2
    val top = (height - targetHeight) / 2
    return Bitmap.createBitmap(this, left, top, targetWidth, targetHeight)
}

internal fun Bitmap.applyExifOrientation(orientation: Int): Bitmap {
    val matrix = Matrix()
    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
        // A vertical flip is built as a 180 degree rotation followed by a horizontal mirror; the
        // transpose and transverse cases also mirror after rotating.
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setRotate(180f).also {
            matrix.postScale(-1f, 1f)
        }
        ExifInterface.ORIENTATION_TRANSPOSE -> matrix.setRotate(90f).also {
            matrix.postScale(-1f, 1f)
        }
        ExifInterface.ORIENTATION_TRANSVERSE -> matrix.setRotate(-90f).also {
            matrix.postScale(-1f, 1f)
        }
        else -> return this
    }
    // Passing true for filter smooths the pixels whenever the matrix transforms them.
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Example: 2000x1500 with maxEdge 1920 gives a ratio of 0.96 and a 1920x1440 result.
 * coerceAtLeast(1) stops a very thin side from rounding down to zero.
 */
internal fun Bitmap.scaleToMaxEdge(maxEdge: Int): Bitmap {
    val longestEdge = maxOf(width, height)
    if (longestEdge <= maxEdge) return this
    val ratio = maxEdge.toFloat() / longestEdge
    return Bitmap.createScaledBitmap(
        this,
        (width * ratio).toInt().coerceAtLeast(1),
        (height * ratio).toInt().coerceAtLeast(1),
        true
    )
}
