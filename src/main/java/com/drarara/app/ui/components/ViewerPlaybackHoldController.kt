/*
 * Tracks one hold on playback and remembers whether playback was running when the hold began.
 */
package com.drarara.app.ui.components

class ViewerPlaybackHoldController {
    private var holding = false
    private var resumeOnRelease = false

    fun beginHold(isPlaying: Boolean) {
        // A repeated beginHold keeps the first isPlaying value.
        if (holding) return
        holding = true
        resumeOnRelease = isPlaying
    }

    fun endHold(): Boolean {
        if (!holding) return false
        holding = false
        // Resets the flag so a later hold starts fresh.
        val shouldResume = resumeOnRelease
        resumeOnRelease = false
        return shouldResume
    }
}
