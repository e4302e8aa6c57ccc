/*
 * Renders a one-to-one demo chat whose messages live only in composition state. The list is seeded
 * by initialDemoMessages and grows through sendMessage, which calls createLocalDemoMessage. The
 * draft and inline error use rememberSaveable, so they survive recreation, while the message list
 * and focus flag use plain remember; all four are keyed on friend.id, so switching friend starts
 * fresh. Three LaunchedEffects keep the newest message in view, and each successful send, send
 * error or mic tap is reported through onMessage.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.ConversationType
import com.drarara.app.model.DemoFriend
import com.drarara.app.model.createLocalDemoMessage
import com.drarara.app.model.initialDemoMessages
import com.drarara.app.ui.components.rememberKeyboardVisible

@Composable
fun DemoDirectConversationScreen(
    friend: DemoFriend,
    onBack: () -> Unit,
    onMessage: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on friend.id so a different friend re-seeds the list, and the clock is read once at
    // seeding rather than on every recomposition.
    val messages = remember(friend.id) {
        mutableStateOf(initialDemoMessages(friend, System.currentTimeMillis()))
    }
    val composerText = rememberSaveable(friend.id) { mutableStateOf("") }
    val errorText = rememberSaveable(friend.id) { mutableStateOf<String?>(null) }
    val composerFocused = remember(friend.id) { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val keyboardVisible = rememberKeyboardVisible()

    // Clears any stale error first, then handles the result's message and errorMessage
    // independently, so a result carrying both, or neither, is still processed consistently.
    fun sendMessage() {
        errorText.value = null
        // sequence is the current list size, for example 3 after three seeded messages.
        val result = createLocalDemoMessage(
            friend = friend,
            text = composerText.value,
            now = System.currentTimeMillis(),
            sequence = messages.value.size,
        )
        // Assigning a new list rather than mutating the old one changes the state value, which
        // triggers recomposition and the size-keyed scroll effect below.
        result.message?.let { message ->
            messages.value = messages.value + message
            composerText.value = ""
            onMessage(DEMO_ONLY_MESSAGE)
        }
        result.errorMessage?.let { error ->
            errorText.value = error
            onMessage(error)
        }
    }

    // Reruns only when the message count changes, and the isNotEmpty guard avoids scrolling to
    // lastIndex -1 on an empty list.
    LaunchedEffect(messages.value.size) {
        if (messages.value.isNotEmpty()) {
            listState.animateScrollToItem(messages.value.lastIndex)
        }
    }

    // Reruns when the keyboard shows or hides or when composer focus changes, keeping the last
    // message visible above the keyboard.
    LaunchedEffect(keyboardVisible, composerFocused.value) {
        if ((keyboardVisible || composerFocused.value) && messages.value.isNotEmpty()) {
            listState.animateScrollToItem(messages.value.lastIndex)
        }
    }

    // Can fire on every typed character, so it scrolls without animation; because it is keyed on
    // length, an edit that keeps the same length does not rerun it.
    LaunchedEffect(composerText.value.length) {
        if (composerFocused.value && messages.value.isNotEmpty()) {
            listState.scrollToItem(messages.value.lastIndex)
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ConversationHeader(
            title = friend.displayName,
            subtitle = "${friend.username} - Demo chat",
            avatar = friend.avatar,
            conversationType = ConversationType.Direct,
            onBack = onBack,
            onAction = {},
            showActions = false,
        )
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            shape = RoundedCornerShape(14.dp),
            color = MaterialTheme.colorScheme.secondaryContainer,
        ) {
            Text(
                text = DEMO_ONLY_MESSAGE,
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // weight(1f) gives the list all height left between the banner and the composer, and
        // Alignment.Bottom in spacedBy pushes a short list down next to the composer.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Bottom),
        ) {
            // messageId keys must be unique within the list, and a bubble counts as the user's own
            // only when senderUid equals the fixed id "demo-current-user".
            items(messages.value, key = { it.messageId }) { message ->
                MessageBubble(
                    message,
                    message.senderUid == "demo-current-user",
                    false,
                )
            }
        }
        // Typing clears the inline error, the mic shows the voice notice as an error instead of
        // recording, and canSend is false for empty or whitespace-only drafts.
        ConversationComposer(
            draft = composerText.value,
            onDraftChange = {
                composerText.value = it
                errorText.value = null
            },
            inlineError = errorText.value,
            onMicClick = {
                errorText.value = DEMO_VOICE_MESSAGE
                onMessage(DEMO_VOICE_MESSAGE)
            },
            onSendClick = { sendMessage() },
            canSend = composerText.value.isNotBlank(),
            onFocusChanged = { composerFocused.value = it },
        )
    }
}

/**
 * Shown in the banner and also passed to onMessage after each successful send.
 */
private const val DEMO_ONLY_MESSAGE = "Demo chat only. Message not saved."
private const val DEMO_VOICE_MESSAGE = "Voice notes are not available in demo chat."
