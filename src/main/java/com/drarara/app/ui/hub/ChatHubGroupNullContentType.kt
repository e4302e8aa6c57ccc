package com.drarara.app.ui.hub

import com.drarara.app.model.LocalGroup

/** Default content type for group items: none. */
internal object ChatHubGroupNullContentType : (LocalGroup) -> Nothing? {
    /**
     * Null means no content type, so all group rows share one reuse pool.
     */
    override fun invoke(group: LocalGroup): Nothing? = null
}
