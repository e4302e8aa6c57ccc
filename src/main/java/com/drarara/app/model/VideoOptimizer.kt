/*
 * Transcodes a local video into a size-capped MP4 in the app cache with a media3 Transformer,
 * reporting progress and the result through callbacks. optimize first rejects unknown or overlong
 * durations. It then builds an edited item that downscales only when the shorter side exceeds the
 * target, starts the export and polls progress on a main-looper handler. The Transformer instance
 * is the handler token, so each ending path cancels only this export's polling, and each failing
 * path deletes the output file.
 */
package com.drarara.app.model

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.MediaItem
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import java.io.File
import java.util.UUID

class VideoOptimizer(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Posts are made under the transformer as token, so one call's polling can be removed without
     * touching other posts on the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun optimize(
        attachment: MediaAttachment,
        onProgress: (Int) -> Unit,
        onResult: (VideoOptimizationResult) -> Unit,
    ) {
        // A missing duration becomes 0 and is rejected as unreadable before any file is created.
        val durationMillis = attachment.durationMillis ?: 0L
        if (durationMillis <= 0L) {
            onResult(VideoOptimizationResult.Error("This video's duration could not be read."))
            return
        }
        if (durationMillis > MAX_VIDEO_DURATION_MS) {
            onResult(VideoOptimizationResult.Error("Videos can be up to 60 seconds."))
            return
        }

        // The mkdirs result is ignored because it returns false when the directory already exists;
        // the random UUID name keeps separate calls from writing the same file.
        val outputDirectory = File(appContext.cacheDir, "optimized_video").apply { mkdirs() }
        val outputFile = File(outputDirectory, "jl_${UUID.randomUUID()}.mp4")
        val sourceUri = Uri.parse(attachment.localUri)
        // If one dimension is unknown, the known one is used; if both are unknown, no resize
        // happens. For example, 1920x1080 has a shortest side of 1080, which is above 720, so it
        // is scaled.
        val shortestOriginalSide = listOfNotNull(attachment.width, attachment.height).minOrNull()
        val videoEffects = if (shortestOriginalSide != null && shortestOriginalSide > TARGET_SHORT_SIDE) {
            listOf(Presentation.createForHeight(resolveOutputHeight(attachment)))
        } else {
            emptyList()
        }
        val editedItem = EditedMediaItem.Builder(MediaItem.fromUri(sourceUri))
            .setEffects(Effects(emptyList(), videoEffects))
            .setFlattenForSlowMotion(true)
            .build()

        // lateinit is needed because the listener and the progress task refer to the transformer,
        // which is built only after the listener it takes.
        lateinit var transformer: Transformer
        val listener = object : Transformer.Listener {
            override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                handler.removeCallbacksAndMessages(transformer)
                // The written file's length is the size check; zero means nothing usable was
                // produced.
                val optimizedSize = outputFile.length()
                if (optimizedSize <= 0L) {
                    outputFile.delete()
                    onResult(VideoOptimizationResult.Error("This video could not be prepared."))
                } else if (optimizedSize > MAX_VIDEO_SIZE_BYTES) {
                    outputFile.delete()
                    onResult(VideoOptimizationResult.Error("This video is too large. Try a shorter or smaller video."))
                } else {
                    // When resized, the reported height is the one given to the resize effect, and
                    // the width follows the source aspect ratio; otherwise the source's size stays.
                    val width = attachment.width
                    val height = attachment.height
                    val resized = if (videoEffects.isNotEmpty() && width != null && height != null) {
                        // For example, a 1920x1080 source resolves to height 720, so the width
                        // becomes 1920*720/1080 = 1280; toInt drops any fraction.
                        resolveOutputHeight(attachment).let { (width.toDouble() * it / height).toInt() to it }
                    } else {
                        null
                    }
                    onResult(
                        VideoOptimizationResult.Success(
                            OptimizedVideo(
                                outputFile,
                                "video/mp4",
                                optimizedSize,
                                resized?.first ?: width,
                                resized?.second ?: height,
                                durationMillis,
                            ),
                        ),
                    )
                }
            }

            override fun onError(
                composition: Composition,
                exportResult: ExportResult,
                exception: ExportException,
            ) {
                handler.removeCallbacksAndMessages(transformer)
                outputFile.delete()
                // A blank or missing exception message falls back to the generic text.
                onResult(VideoOptimizationResult.Error(exception.message?.takeIf { it.isNotBlank() }?.let { "Video preparation failed: $it" } ?: "This video could not be prepared."))
            }
        }

        transformer = Transformer.Builder(appContext)
            .setVideoMimeType("video/avc")
            .setAudioMimeType("audio/mp4a-latm")
            .addListener(listener)
            .build()

        val progressHolder = ProgressHolder()
        val progressTask = object : Runnable {
            override fun run() {
                // The task re-posts itself every PROGRESS_POLL_MS while the state is anything but
                // not started; once it reads not started, the chain ends without a progress call.
                val state = transformer.getProgress(progressHolder)
                if (state != Transformer.PROGRESS_STATE_NOT_STARTED) {
                    onProgress(progressHolder.progress.coerceIn(0, 100))
                    handler.postAtTime(this, transformer, SystemClock.uptimeMillis() + PROGRESS_POLL_MS)
                }
            }
        }
        try {
            transformer.start(editedItem, outputFile.absolutePath)
            // The first poll is posted only after start returns, so a start that throws schedules
            // nothing.
            handler.postAtTime(progressTask, transformer, SystemClock.uptimeMillis() + PROGRESS_POLL_MS)
        } catch (throwable: Throwable) {
            handler.removeCallbacksAndMessages(transformer)
            outputFile.delete()
            onResult(VideoOptimizationResult.Error(throwable.message?.takeIf { it.isNotBlank() }?.let { "Video preparation failed: $it" } ?: "This video could not be prepared."))
        }
    }

    // Landscape output is 720 high; portrait output keeps a 720 width, capped at 1280 high.
    private fun resolveOutputHeight(attachment: MediaAttachment): Int {
        val originalWidth = attachment.width ?: 0
        val originalHeight = attachment.height ?: TARGET_SHORT_SIDE
        // Square sources take the landscape branch. For a portrait 1080x1920, the ratio is
        // 1920/1080 and 720 times that is 1280, at the cap; a 1080x2400 source would give 1600 and
        // be capped to 1280.
        return if (originalWidth >= originalHeight) {
            TARGET_SHORT_SIDE
        } else {
            val aspectRatio = originalHeight.toDouble() / (attachment.width ?: 1)
            (TARGET_SHORT_SIDE * aspectRatio).toInt().coerceAtMost(TARGET_LONG_SIDE)
        }
    }

    companion object {
        /**
         * The short side decides in optimize whether to resize; the long side only caps portrait
         * heights.
         */
        const val TARGET_SHORT_SIDE = 720
        const val TARGET_LONG_SIDE = 1_280
        private const val PROGRESS_POLL_MS = 300L
        private const val MAX_VIDEO_DURATION_MS = 60_000L
        private const val MAX_VIDEO_SIZE_BYTES = 31_457_280L
    }
}
