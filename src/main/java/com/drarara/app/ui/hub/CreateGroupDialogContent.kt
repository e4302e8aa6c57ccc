/*
 * Validates the create-group fields in a fixed order: name, then city, then privacy. Each failing
 * check writes one message to the shared error state and stops, so only the first failing field is
 * reported. On success it builds a group record from the trimmed fields and passes it to the
 * creation callback, and the new group's id is derived from the trimmed name and the caller's uid.
 */
package com.drarara.app.ui.hub

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.drarara.app.model.LocalGroup
import com.drarara.app.model.newGroupId

/**
 * Confirm button of the create-group dialog. Builds a [LocalGroup] from the
 * dialog's field state and hands it to [onCreate]; a blank name or city, or a
 * privacy other than "public"/"private", sets [validationErrorState] instead.
 */
internal class CreateGroupDialogContent(
    private val nameState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val validationErrorState: MutableState<String>,
    private val privacyState: MutableState<String>,
    private val currentUid: String?,
    private val onCreate: (LocalGroup) -> Unit,
    private val descriptionState: MutableState<String>,
    private val categoryState: MutableState<String>,
    private val neighborhoodState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // The handler reads each state's value at click time. The keys only rebuild it when a
        // state object, the uid or the callback itself is replaced.
        val onCreateClick = remember(nameState, descriptionState, categoryState, neighborhoodState, privacyState, cityState, validationErrorState, currentUid, onCreate) {
            onClick@{
                // Trimmed values are both checked and stored, so "  Book club " is saved as "Book
                // club" and input of only spaces fails.
                val name = nameState.value.trim()
                val city = cityState.value.trim()
                if (name.isBlank()) { validationErrorState.value = "Group name is required."; return@onClick }
                if (city.isBlank()) { validationErrorState.value = "City is required."; return@onClick }
                // Privacy is compared untrimmed and case-sensitively, so "Public" or " public" is
                // rejected with the privacy message.
                if (privacyState.value !in setOf("public", "private")) {
                    validationErrorState.value = "Choose a privacy option."
                    return@onClick
                }
                // A null uid becomes an empty string, both for the id here and for createdByUid
                // below.
                val id = newGroupId(name, currentUid.orEmpty())
                // Optional fields are trimmed but may stay empty; only category gets a fallback
                // value.
                val description = descriptionState.value.trim()
                val category = categoryState.value.trim()
                val neighborhood = neighborhoodState.value.trim()
                val privacy = privacyState.value
                // A blank category becomes "General". The creator's name and username start
                // empty; the repository fills them from the creator's profile.
                onCreate(
                    LocalGroup(
                        groupId = id,
                        name = name,
                        description = description,
                        category = category.ifBlank { "General" },
                        city = city,
                        neighborhood = neighborhood,
                        createdByName = "",
                        privacy = privacy,
                        createdByUid = currentUid.orEmpty(),
                        createdByUsername = "",
                    ),
                )
            }
        }
        Button(onClick = onCreateClick, content = { createGroupConfirmLabel() })
    }
}
