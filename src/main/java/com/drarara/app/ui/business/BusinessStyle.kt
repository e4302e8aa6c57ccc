package com.drarara.app.ui.business

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.drarara.app.R

// The business screens' shared colours and body font (also the welcome screen's).
val businessInk = Color(0xFF1F1A17)
val businessMuted = Color(0xFF6F655D)
val businessSecondary = Color(0xFF8A4B2E)
val businessAccent = Color(0xFFF3E4DA)
val businessSurface = Color(0xFFFFFBF7)
val businessSurfaceElevated = Color.White
val businessSurfaceRecessed = Color(0xFFEDE6DF)

val businessBodyFont = FontFamily(
    Font(R.font.switzer_light, FontWeight.Light),
    Font(R.font.switzer_regular, FontWeight.Normal),
    Font(R.font.switzer_semibold, FontWeight.SemiBold),
    Font(R.font.switzer_bold, FontWeight.Bold)
)

// Display face for business names and section titles.
val BusinessDisplayFont = FontFamily(Font(R.font.gambarino_regular, FontWeight.Normal))

// The City's New tab's editorial accent; its muted text and surface are the business ones.
val CityAccent = Color(0xFFB5533C)
val CityMuted = businessMuted
val CitySurface = businessSurface
