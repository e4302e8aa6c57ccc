/*
 * Fixed set of business categories, each with a display label.
 */
package com.drarara.app.model

enum class BusinessCategory(val label: String) {
    Cafe("Cafe"),
    Restaurant("Restaurant"),
    Gym("Gym"),
    Salon("Salon"),
    Shop("Shop"),
    Coaching("Coaching"),
    /**
     * Labels may differ from constant names, as here.
     */
    LocalService("Local Service"),
    EventSpace("Event Space"),
    Hotel("Hotel"),
    Healthcare("Healthcare"),
    ArtWorkshop("Art & Workshop"),
    Other("Other")
}
