/*
 * Each action carries its stored string value and a score; Hide subtracts.
 */
package com.drarara.app.model

enum class InterestAction(val firestoreValue: String, val score: Int) {
    View("view", 1),
    Open("open", 3),
    Like("like", 5),
    Save("save", 8),
    Hide("hide", -10),
    Directions("directions", 12)
}
