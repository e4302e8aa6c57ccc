/*
 * Two explore modes whose labels differ from their names, e.g. Needs is "Need Cards".
 */
package com.drarara.app.ui.explore

enum class ExploreMode(val label: String) {
    Needs("Need Cards"),
    CitysNew("City’s New"),
}
