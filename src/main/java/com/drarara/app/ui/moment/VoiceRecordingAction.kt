/*
 * Gathers the playback, recorder, timing and permission state holders for voice recording and
 * forwards all of them to startVoiceRecording on each invoke(). This lets the screen pass a single
 * no-argument action.
 */
package com.drarara.app.ui.moment

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import com.drarara.app.platform.LocalMediaRepository
import java.io.File

internal class VoiceRecordingAction(
    private val mediaRepository: LocalMediaRepository,
    private val context: Context,
    private val player: androidx.compose.runtime.MutableState<MediaPlayer?>,
    private val isPlayingAudio: androidx.compose.runtime.MutableState<Boolean>,
    private val recorder: androidx.compose.runtime.MutableState<MediaRecorder?>,
    private val recorderFile: androidx.compose.runtime.MutableState<File?>,
    private val recordingStartMillis: androidx.compose.runtime.MutableLongState,
    private val recordingElapsedMillis: androidx.compose.runtime.MutableLongState,
    private val isRecording: androidx.compose.runtime.MutableState<Boolean>,
    private val mediaMessage: androidx.compose.runtime.MutableState<String>,
    private val permissionToExplain: androidx.compose.runtime.MutableState<com.drarara.app.platform.AppPermission?>,
    private val pendingPermissionAction: androidx.compose.runtime.MutableState<(() -> Unit)?>,
    private val permanentlyDeniedPermission: androidx.compose.runtime.MutableState<com.drarara.app.platform.AppPermission?>,
) {
    operator fun invoke() {
        startVoiceRecording(
            mediaRepository,
            context,
            player,
            isPlayingAudio,
            recorder,
            recorderFile,
            recordingStartMillis,
            recordingElapsedMillis,
            isRecording,
            mediaMessage,
            permissionToExplain,
            pendingPermissionAction,
            permanentlyDeniedPermission,
        )
    }
}
