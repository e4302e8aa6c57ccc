/*
 * Builds lazy-list item content that shows SectionError for a fixed message, in two forms: a class
 * that takes the composer and changed flags directly, and a factory that returns a composable
 * lambda. Both capture the message at construction and pass it unchanged to SectionError.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SectionErrorItem(
    private val message: String
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C774@34935L21:ChatHubScreen.kt#qxefgg")
        // When the composer is skipping and the changed flags report nothing new, the error row is
        // not redrawn.
        if (composer.skipping && (changed and 17) == 16) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(215932545, changed, -1, "com.drarara.app.ui.hub.ChatHubScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChatHubScreen.kt:774)")
            }
            SectionError(
                message,
                composer,
                0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

/**
 * Returns a composable lambda with a LazyItemScope receiver that it never uses, so it fits
 * anywhere LazyItemScope content is expected.
 */
internal fun sectionErrorItem(
    message: String
): @Composable LazyItemScope.() -> Unit = {
    SectionError(message = message)
}
