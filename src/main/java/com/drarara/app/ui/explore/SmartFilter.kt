/*
 * Search filter chips pairing a label with a result group; All carries a null group, while the
 * other six each name one SearchResultGroup.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.SearchResultGroup

enum class SmartFilter(val label: String, val group: SearchResultGroup?) {
    All("All", null),
    People("People", SearchResultGroup.People),
    Places("Places", SearchResultGroup.Places),
    Offers("Offers", SearchResultGroup.Offers),
    Posts("Posts", SearchResultGroup.Posts),
    Clubs("Clubs", SearchResultGroup.Clubs),
    Events("Events", SearchResultGroup.Events),
}
