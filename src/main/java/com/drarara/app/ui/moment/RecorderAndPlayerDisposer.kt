package com.drarara.app.ui.moment

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.drarara.app.platform.LocalMediaRepository

class RecorderAndPlayerDisposer(
    private val mediaRepository: LocalMediaRepository,
    private val recorder: MutableState<*>,
    private val recorderFile: MutableState<*>,
    private val isRecording: MutableState<*>,
    private val recordingElapsedMillis: MutableLongState,
    private val mediaAttachment: MutableState<*>,
    private val mediaMessage: MutableState<*>,
    private val player: MutableState<*>,
    private val isPlayingAudio: MutableState<*>
) : DisposableEffectResult {
    /**
     * Returned from a DisposableEffect, so leaving composition stops any recording and then any
     * playback.
     */
    override fun dispose() {
        stopRecorder(
            mediaRepository,
            recorder,
            recorderFile,
            isRecording,
            recordingElapsedMillis,
            mediaAttachment,
            mediaMessage,
            false
        )
        stopPlayer(player, isPlayingAudio)
    }
}
