/*
 * Takes the uid from each profile for use as a lazy-list key.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.FriendPublicProfile

internal val EditorialPeopleTabUidSelector: (FriendPublicProfile) -> String = FriendPublicProfile::uid
