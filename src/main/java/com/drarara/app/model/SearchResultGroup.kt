/*
 * Result section groups, each with a display label matching its name.
 */
package com.drarara.app.model

enum class SearchResultGroup(val label: String) {
    People("People"),
    Places("Places"),
    Offers("Offers"),
    Posts("Posts"),
    Clubs("Clubs"),
    Events("Events");
}
