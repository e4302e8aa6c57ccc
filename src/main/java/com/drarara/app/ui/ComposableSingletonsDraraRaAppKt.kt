package com.drarara.app.ui

import androidx.compose.runtime.Composable

import com.drarara.app.ui.theme.ThemeMode

// Shows the app in light theme; theme changes are ignored.
internal val lightThemeAppContent: @Composable () -> Unit = {
    DraraRaApp(ThemeMode.Light) { }
}
