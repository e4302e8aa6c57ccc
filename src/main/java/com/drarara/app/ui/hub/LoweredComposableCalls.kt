package com.drarara.app.ui.hub

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/*
 * The compiled-form items of the chat hub (SectionErrorItem, MyGroupsSectionTitle, ...) call the
 * hub's composables with the composer they were handed, plus the compiled changed and default
 * masks. Each function here runs the composable of the same name in that composer.
 */

// A composable lambda is, once compiled, a function of (Composer, Int). Changed bits 0 make it
// compose its content every time instead of trusting the caller's masks.
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
private fun Composer.compose(content: @Composable () -> Unit): Unit =
    (content as (Composer, Int) -> Unit).invoke(this, 0)

internal fun MessageSectionTitle(title: String, count: Int, composer: Composer, changed: Int, default: Int): Unit =
    composer.compose { MessageSectionTitle(title, count) }

internal fun SectionError(message: String, composer: Composer, changed: Int): Unit =
    composer.compose { SectionError(message) }

internal fun MessageSectionEmptyState(
    title: String,
    subtitle: String,
    actionLabel: String,
    onAction: () -> Unit,
    composer: Composer,
    changed: Int,
    default: Int,
): Unit = composer.compose { MessageSectionEmptyState(title, subtitle, actionLabel, onAction) }

internal fun GroupsHeaderCard(onCreate: () -> Unit, composer: Composer, changed: Int): Unit =
    composer.compose { GroupsHeaderCard(onCreate) }

internal fun MessagesSectionBar(
    selected: MessagesSection,
    friendsCount: Int,
    customersCount: Int,
    clubsCount: Int,
    groupsCount: Int,
    customerTabVisible: Boolean,
    isBusinessAccount: Boolean,
    onSelected: (MessagesSection) -> Unit,
    composer: Composer,
    changed: Int,
): Unit = composer.compose {
    MessagesSectionBar(
        selected,
        friendsCount,
        customersCount,
        clubsCount,
        groupsCount,
        customerTabVisible,
        isBusinessAccount,
        onSelected,
    )
}
