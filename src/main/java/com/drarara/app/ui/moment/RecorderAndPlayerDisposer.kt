/*
 * Acts as the cleanup result of a Compose disposable effect, releasing audio capture and playback
 * state when the effect is disposed. It holds the same mutable states that the composer uses, so
 * disposal updates them in place.
 */
package com.drarara.app.ui.moment

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.drarara.app.platform.LocalMediaRepository

/**
 * Every constructor value is shared state owned by the composer, not by this class.
 */
class RecorderAndPlayerDisposer(
    private val mediaRepository: LocalMediaRepository,
    private val recorder: MutableState<android.media.MediaRecorder?>,
    private val recorderFile: MutableState<java.io.File?>,
    private val isRecording: MutableState<Boolean>,
    private val recordingElapsedMillis: MutableLongState,
    private val mediaAttachment: MutableState<com.drarara.app.model.MediaAttachment?>,
    private val mediaMessage: MutableState<String>,
    private val player: MutableState<android.media.MediaPlayer?>,
    private val isPlayingAudio: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Recording is stopped first, with the last flag passed as false.
        stopRecording(
            mediaRepository,
            recorder,
            recorderFile,
            isRecording,
            recordingElapsedMillis,
            mediaAttachment,
            mediaMessage,
            false
        )
        // The player is stopped after the recorder has been handled.
        stopPlayer(player, isPlayingAudio)
    }
}
