package com.drarara.app.ui.clubs

private object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
