package com.drarara.app.ui.hub

private object PendingClubNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
