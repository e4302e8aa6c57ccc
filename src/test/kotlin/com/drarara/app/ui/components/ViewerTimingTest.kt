/*
 * Checks the viewer timer, which counts only running time and clamps progress to 0..1, and the
 * hold controller, which resumes playback only when it was playing as a hold began.
 */
package com.drarara.app.ui.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

// The Flash viewer's pause rules: held time does not count, and a hold resumes only what played.
class ViewerTimingTest {
    @Test
    fun pausedTimeIsLeftOutAndAHoldResumesOnlyAPlayingViewer() {
        val timer = PauseAwareViewerTimer()
        timer.resume(1_000)
        // A second resume while already running keeps the start at 1,000. The pause at 2,000
        // therefore banks exactly 1,000 ms, and a read at 9,000 while paused still reports 1,000.
        timer.resume(1_500)
        timer.pause(2_000)
        assertEquals(1_000L, timer.elapsedMillis(9_000))
        timer.resume(9_000)
        // Running again from 9,000 gives (1,000 + 1,500) / 5,000 = 0.5. Far past the duration the
        // value stops at 1, and a zero duration gives 0.
        assertEquals(0.5f, timer.progress(10_500, 5_000), 0.001f)
        assertEquals(1f, timer.progress(60_000, 5_000), 0f)
        assertEquals(0f, timer.progress(10_500, 0), 0f)

        val hold = ViewerPlaybackHoldController()
        assertFalse(hold.endHold())
        hold.beginHold(isPlaying = true)
        // A second beginHold while already held keeps the playing state from the first, so endHold
        // reports true.
        hold.beginHold(isPlaying = false)
        assertTrue(hold.endHold())
        hold.beginHold(isPlaying = false)
        assertFalse(hold.endHold())
    }
}
