/*
 * Starts the app, logs telemetry, enables edge-to-edge drawing and hosts the Compose UI, whose
 * theme mode lives in one state read by both the theme and the app screen.
 */
package com.drarara.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.drarara.app.platform.AppTelemetry
import com.drarara.app.ui.DraraRaApp
import com.drarara.app.ui.theme.DraraRaTheme
import com.drarara.app.ui.theme.ThemeMode

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppTelemetry.initialize(this)
        AppTelemetry.appOpened()
        enableEdgeToEdge()
        setContent {
            // The mode is stored as its enum name so rememberSaveable can keep it across
            // recreation; the callback sets a new name, which recomposes with that theme.
            var themeModeName by rememberSaveable { mutableStateOf(ThemeMode.Light.name) }
            val themeMode = ThemeMode.valueOf(themeModeName)
            DraraRaTheme(themeMode = themeMode) {
                DraraRaApp(
                    themeMode = themeMode,
                    onThemeModeChange = { themeModeName = it.name }
                )
            }
        }
    }
}
