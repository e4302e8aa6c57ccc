/*
 * Lists the six discovery sections that sectionCards handles, each with its display title.
 */
package com.drarara.app.model

enum class CityDiscoverySection(val title: String) {
    FeaturedNearYou("Featured Near You"),
    CrazyOffers("Crazy Offers"),
    NewPlaces("New Places"),
    WeekendEvents("Weekend & Events"),
    Recommended("Recommended for You"),
    RecentlyAdded("Recently Added")
}
