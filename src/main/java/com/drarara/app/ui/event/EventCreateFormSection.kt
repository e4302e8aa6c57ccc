/*
 * Wraps the event form's header and text inputs in a SectionCard and passes every argument
 * unchanged to EventCreateFormSectionContent.
 */
package com.drarara.app.ui.event

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.LocalEvent
import com.drarara.app.model.UserProfile

@Composable
internal fun LazyItemScope.EventCreateFormSection(
    event: LocalEvent?,
    profile: UserProfile?,
    businessProfile: BusinessProfile?,
    title: MutableState<String>,
    description: MutableState<String>
) {
    // The MutableState holders are passed on, not their values, so edits made inside the content
    // update the caller's state.
    SectionCard {
        EventCreateFormSectionContent(
            event = event,
            profile = profile,
            businessProfile = businessProfile,
            title = title,
            description = description
        )
    }
}
