/*
 * Lists the four layout styles a city discovery card can take.
 */
package com.drarara.app.ui.components

enum class CityDiscoveryCardVariant {
    Featured,
    Horizontal,
    Grid,
    FullWidthOffer
}
