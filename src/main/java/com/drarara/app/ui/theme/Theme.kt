/*
 * Defines light and dark Material 3 color schemes and a typography that puts one bundled font
 * family on every text style. DraraRaTheme picks a scheme from the given ThemeMode and wraps the
 * content in MaterialTheme. Composables below it read these values through
 * MaterialTheme.colorScheme and MaterialTheme.typography, as the theme buttons do. Nothing is
 * stored here, so switching theme means recomposing with a different mode.
 */
package com.drarara.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.drarara.app.R

/** The app's two looks; the profile's theme switch shows one button per entry. */
enum class ThemeMode { Light, Dark }

/**
 * This is public so code outside the theme can reference it. Only the light scheme uses it as
 * primary; the dark scheme sets its own.
 */
val Primary = Color(0xFF059669)

/**
 * Maps four weights to bundled font resources. A style that asks for any other weight is drawn
 * with one of these four, picked by Compose's font matching.
 */
private val AppFont = FontFamily(
    Font(R.font.switzer_light, FontWeight.Light),
    Font(R.font.switzer_regular, FontWeight.Normal),
    Font(R.font.switzer_semibold, FontWeight.SemiBold),
    Font(R.font.switzer_bold, FontWeight.Bold)
)

/**
 * Only these ten roles are set. Every other role in the scheme keeps the library's light default.
 */
private val LightColors = lightColorScheme(
    primary = Primary,
    onPrimary = Color.White,
    secondary = Color(0xFF8A4B2E),
    onSecondary = Color.White,
    background = Color(0xFFFFFBF7),
    onBackground = Color(0xFF1F1A17),
    surface = Color(0xFFFFFBF7),
    onSurface = Color(0xFF1F1A17),
    surfaceVariant = Color(0xFFF1E9E2),
    onSurfaceVariant = Color(0xFF5F554D)
)

/**
 * As with the light scheme, any role not listed here keeps the library's dark default.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF34D399),
    onPrimary = Color(0xFF003824),
    secondary = Color(0xFFE3B59A),
    onSecondary = Color(0xFF3B1D0E),
    background = Color(0xFF171310),
    onBackground = Color(0xFFF1E9E2),
    surface = Color(0xFF171310),
    onSurface = Color(0xFFF1E9E2),
    surfaceVariant = Color(0xFF3A322C),
    onSurfaceVariant = Color(0xFFD3C6BC)
)

/**
 * Starts from the default Typography and swaps only the font family on all fifteen styles. Each
 * style keeps its default size, weight and line height.
 */
private val AppTypography = Typography().let { base ->
    base.copy(
        displayLarge = base.displayLarge.copy(fontFamily = AppFont),
        displayMedium = base.displayMedium.copy(fontFamily = AppFont),
        displaySmall = base.displaySmall.copy(fontFamily = AppFont),
        headlineLarge = base.headlineLarge.copy(fontFamily = AppFont),
        headlineMedium = base.headlineMedium.copy(fontFamily = AppFont),
        headlineSmall = base.headlineSmall.copy(fontFamily = AppFont),
        titleLarge = base.titleLarge.copy(fontFamily = AppFont),
        titleMedium = base.titleMedium.copy(fontFamily = AppFont),
        titleSmall = base.titleSmall.copy(fontFamily = AppFont),
        bodyLarge = base.bodyLarge.copy(fontFamily = AppFont),
        bodyMedium = base.bodyMedium.copy(fontFamily = AppFont),
        bodySmall = base.bodySmall.copy(fontFamily = AppFont),
        labelLarge = base.labelLarge.copy(fontFamily = AppFont),
        labelMedium = base.labelMedium.copy(fontFamily = AppFont),
        labelSmall = base.labelSmall.copy(fontFamily = AppFont)
    )
}

@Composable
fun DraraRaTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    // Any mode other than Dark gets the light scheme, so a new ThemeMode entry would render light
    // until it is handled here.
    MaterialTheme(
        colorScheme = if (themeMode == ThemeMode.Dark) DarkColors else LightColors,
        typography = AppTypography,
        content = content
    )
}
