/*
 * Declares two viewer styles, Immersive and ProfileDetail, which carry no extra data.
 */
package com.drarara.app.ui.explore

enum class CanonicalViewerStyle {
    Immersive,
    ProfileDetail,
}
