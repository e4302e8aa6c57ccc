package com.drarara.app.ui.hub

private object InviteNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
