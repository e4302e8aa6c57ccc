/*
 * Binds one profile to a click handler, giving a no-argument callback.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.FriendPublicProfile

internal fun ((FriendPublicProfile) -> Unit).getVal(profile: FriendPublicProfile): () -> Unit =
    { this.invoke(profile) }
