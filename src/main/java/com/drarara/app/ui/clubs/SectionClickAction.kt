/*
 * Click handler bound to one section: invoking it passes that section to the callback.
 */
package com.drarara.app.ui.clubs

internal class SectionClickAction(
    private val onSectionSelected: (ClubSection) -> Unit,
    private val section: ClubSection,
) : () -> Unit {

    override
    fun invoke() {
        onSectionSelected(section)
    }
}
