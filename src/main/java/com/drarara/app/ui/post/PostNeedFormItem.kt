/*
 * Wraps the need-posting form in a full-width card with 24 dp rounded corners and the theme's
 * surface color, so the whole form can be emitted as one lazy-list item. Every constructor value
 * is forwarded unchanged to PostNeedFormColumn, and this class adds no logic of its own. The form
 * state is passed as MutableState holders, so the caller and the column work on the same state
 * objects rather than on snapshots of their values.
 */
package com.drarara.app.ui.post

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import com.drarara.app.model.EventNeedValidation
import com.drarara.app.model.NeedCard
import com.drarara.app.model.NeedCardValidation

/**
 * A new form field must be added both as a property here and as an argument in the
 * PostNeedFormColumn call below; otherwise the value never reaches the form.
 */
internal class PostNeedFormItem(
    private val clubContext: Club?,
    private val creationType: MutableState<String>,
    private val isEventNeed: Boolean,
    private val category: MutableState<String?>,
    private val audience: MutableState<String>,
    private val targetInterest: MutableState<String>,
    private val targetCity: MutableState<String>,
    private val locationSharing: MutableState<String>,
    private val title: MutableState<String>,
    private val description: MutableState<String>,
    private val city: MutableState<String>,
    private val neighborhood: MutableState<String>,
    private val eventStart: MutableState<String>,
    private val eventEnd: MutableState<String>,
    private val maxParticipants: MutableState<String>,
    private val tagsText: MutableState<String>,
    private val locationLabel: MutableState<String>,
    private val range: MutableState<String>,
    private val expiry: MutableState<String>,
    private val action: MutableState<String>,
    private val onSubmit: (NeedCard) -> Unit,
    private val defaultLatitude: Double?,
    private val defaultLongitude: Double?,
    private val currentUserId: String,
    private val currentUserName: String,
    private val validation: MutableState<NeedCardValidation?>,
    private val eventValidation: MutableState<EventNeedValidation?>,
) {
    /**
     * Because this is declared as an extension on LazyItemScope, it can only be called with such a
     * scope as receiver, for example inside a lazy list's item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        ) {
            // clubContext, defaultLatitude and defaultLongitude may be null and are passed on as
            // they are, so any handling of missing values happens in PostNeedFormColumn, not here.
            PostNeedFormColumn(
                clubContext = clubContext,
                creationType = creationType,
                isEventNeed = isEventNeed,
                category = category,
                audience = audience,
                targetInterest = targetInterest,
                targetCity = targetCity,
                locationSharing = locationSharing,
                title = title,
                description = description,
                city = city,
                neighborhood = neighborhood,
                eventStart = eventStart,
                eventEnd = eventEnd,
                maxParticipants = maxParticipants,
                tagsText = tagsText,
                locationLabel = locationLabel,
                range = range,
                expiry = expiry,
                action = action,
                onSubmit = onSubmit,
                defaultLatitude = defaultLatitude,
                defaultLongitude = defaultLongitude,
                currentUserId = currentUserId,
                currentUserName = currentUserName,
                validation = validation,
                eventValidation = eventValidation,
            )
        }
    }

}
