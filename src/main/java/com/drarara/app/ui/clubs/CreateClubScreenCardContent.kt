/*
 * Wraps the create-club form in a full-width card with 24 dp rounded corners and the theme's
 * surface color. The caller's MutableState objects, callbacks and user name are held and passed
 * unchanged to CreateClubCardContent. The form and the caller therefore share the same state
 * instances, and each sees values the other writes.
 */
package com.drarara.app.ui.clubs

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
import com.drarara.app.model.ClubValidation

/**
 * Card holding the create-club form, shown as a lazy list item.
 */
internal class CreateClubScreenCardContent(
    private val nameState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val categoryState: MutableState<String?>,
    private val cityState: MutableState<String>,
    private val neighborhoodState: MutableState<String>,
    private val rangeState: MutableState<String>,
    private val isPrivateState: MutableState<Boolean>,
    private val validationState: MutableState<ClubValidation?>,
    private val onBack: () -> Unit,
    private val onSubmit: (Club) -> Unit,
    private val currentUserName: String
) {
    /**
     * Because the body is an expression, the function returns whatever Card returns. Taking a
     * LazyItemScope lets an instance serve as the content of a lazy list item.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) = Card(
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        modifier = Modifier.fillMaxWidth()
    ) {
        // A new CreateClubCardContent is built each time this card recomposes. It is invoked with
        // this, the Card's ColumnScope, so the form's children are laid out in the card's column.
        CreateClubCardContent(
            nameState = nameState,
            descriptionState = descriptionState,
            categoryState = categoryState,
            cityState = cityState,
            neighborhoodState = neighborhoodState,
            rangeState = rangeState,
            isPrivateState = isPrivateState,
            validationState = validationState,
            onBack = onBack,
            onSubmit = onSubmit,
            currentUserName = currentUserName
        ).invoke(this)
    }
}
