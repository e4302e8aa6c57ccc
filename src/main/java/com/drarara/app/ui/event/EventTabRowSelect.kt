package com.drarara.app.ui.event

class EventTabRowSelect(
    private val onSelect: Function1<String, Unit>,
    private val tab: String
) : Function0<Unit> {
    /**
     * Binds a fixed tab so the click handler needs no arguments.
     */
    override fun invoke() {
        onSelect(tab)
    }
}
