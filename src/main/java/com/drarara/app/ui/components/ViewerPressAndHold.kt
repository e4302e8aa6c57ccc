package com.drarara.app.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/**
 * A tap runs onTap; a long press pauses the viewer (onPausedChange(true)) until the finger lifts
 * (onPausedChange(false)). The gesture state restarts whenever key changes.
 */
fun Modifier.viewerPressAndHold(
    key: Any?,
    onPausedChange: (Boolean) -> Unit,
    onTap: () -> Unit,
): Modifier = pointerInput(key) {
    detectTapGestures(
        onPress = {
            tryAwaitRelease()
            onPausedChange(false)
        },
        onLongPress = { onPausedChange(true) },
        onTap = { onTap() },
    )
}
