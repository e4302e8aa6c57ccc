package com.drarara.app.ui.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Holds the screen's composable lambdas as singletons so they are built only once.
object CitysNewLabels {

    /**
     * The caught-up footer's title. Nothing captured can change, so one instance serves every use.
     */
    internal val caughtUpTitle: @Composable () -> Unit = {
        Text("You're all caught up", color = businessInk, fontSize = 20.sp, fontFamily = BusinessDisplayFont)
    }

    /**
     * The RowScope receiver means this content only fits slots expecting Row-scoped content.
     */
    internal val addPlaceLabel: @Composable RowScope.() -> Unit = {
        Text("+ Add place", color = androidx.compose.ui.graphics.Color.White, fontWeight = FontWeight.Bold, fontFamily = businessBodyFont)
    }

    internal val directionsLabel: @Composable RowScope.() -> Unit = {
        Text("Directions", color = businessSecondary, fontFamily = businessBodyFont)
    }

    internal val caughtUpMark: @Composable () -> Unit = {
        Text("✦", color = CityAccent, fontSize = 22.sp)
    }
}
