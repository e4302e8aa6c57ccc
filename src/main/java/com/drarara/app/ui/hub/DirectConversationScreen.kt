/*
 * Shows one chat conversation: it subscribes to the conversation's messages, lists them as
 * bubbles, and sends typed drafts through FriendRepository. DirectConversationScreen holds all
 * screen state (messages, draft, inline error, active call) and passes it down to
 * ConversationHeader, MessageBubble and ConversationComposer, which only report taps and edits
 * back through callbacks. In direct chats it also runs a voice-call lifecycle. Starting a call
 * fills activeCall, and a repository listener keeps it current. The caller turns an unanswered
 * Ringing call into Missed, and terminal statuses clear it. Ringing shows a cancel dialog to the
 * caller, and Accepted shows PlaceholderCallScreen. Booking-confirmation messages render as a card
 * that can open a geo: intent or MyBookingsDialog.
 */
package com.drarara.app.ui.hub

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.drarara.app.model.BusinessBookingRepository
import com.drarara.app.model.CallActionResult
import com.drarara.app.model.CallRequest
import com.drarara.app.model.CallStatus
import com.drarara.app.model.ChatMessage
import com.drarara.app.model.ChatMessageType
import com.drarara.app.model.ConversationType
import com.drarara.app.model.FriendActionResult
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendSubscription
import com.drarara.app.model.SystemChatAction
import com.drarara.app.ui.components.rememberKeyboardVisible
import com.drarara.app.ui.profile.MyBookingsDialog
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Shown inline and sent through onMessage when the RECORD_AUDIO request comes back denied.
 */
private const val MICROPHONE_PERMISSION_MESSAGE = "Microphone permission is needed to send voice notes."
/**
 * Shown when the permission is already held or has just been granted, so every mic path in this
 * screen ends in a message rather than a recording.
 */
private const val VOICE_STORAGE_MESSAGE = "Voice note upload needs Firebase Storage setup."

/**
 * Stateful screen for one conversation. conversationType picks the header icon and action and
 * decides whether sender names appear. answeredCall is a slot shared with the caller of this
 * composable: a CallRequest left there for this conversationId is moved into activeCall, and the
 * slot is reset. businessBookingRepository is used only by the View Booking dialog on booking
 * cards.
 */
@Composable
fun DirectConversationScreen(
    conversationId: String,
    title: String,
    repository: FriendRepository,
    onBack: () -> Unit,
    onMessage: (String) -> Unit,
    modifier: Modifier = Modifier,
    conversationType: ConversationType = ConversationType.Direct,
    subtitle: String = "",
    avatar: String = "",
    onCall: (() -> Unit)? = null,
    businessBookingRepository: BusinessBookingRepository? = null,
    answeredCall: MutableState<CallRequest?>? = null
) {
    // Keyed on conversationId, so switching chats starts from an empty list until the new
    // subscription delivers. It is not saveable, so after recreation the list is refilled by
    // observeMessages.
    var messages by remember(conversationId) { mutableStateOf<List<ChatMessage>>(emptyList()) }
    // The draft survives configuration changes through rememberSaveable and belongs to one
    // conversation through the key.
    var draft by rememberSaveable(conversationId) { mutableStateOf("") }
    // True from a send until its repository callback returns; canSend uses it to disable Send, so
    // one draft cannot be sent twice by quick taps.
    var sending by remember { mutableStateOf(false) }
    // Holds the latest error text shown above the composer; typing, the mic button and a new send
    // clear it.
    var inlineError by rememberSaveable(conversationId) { mutableStateOf<String?>(null) }
    var showActionDialog by rememberSaveable(conversationId) { mutableStateOf(false) }
    // The single source of call UI. Null means no call. An outgoing Ringing status shows the
    // waiting dialog, Accepted shows the call screen, and terminal statuses are cleared by the
    // effect further down.
    var activeCall by remember(conversationId) { mutableStateOf<CallRequest?>(null) }
    // True while a start, cancel or end request is pending with the repository. It disables the
    // header call button and the dialog buttons so only one call request runs at a time.
    var callInProgress by remember(conversationId) { mutableStateOf(false) }
    // Tracked only so the scroll effects below can keep the newest message visible while the user
    // types.
    var composerFocused by remember(conversationId) { mutableStateOf(false) }
    // Becomes an empty string when nobody is signed in; then a message counts as mine only if its
    // senderUid is also empty.
    val currentUid = repository.currentUserUid().orEmpty()
    val listState = rememberLazyListState()
    val isKeyboardVisible = rememberKeyboardVisible()
    val context = LocalContext.current

    // The request result decides the message. A grant gives VOICE_STORAGE_MESSAGE and a denial
    // gives MICROPHONE_PERMISSION_MESSAGE, and each is shown inline and through onMessage.
    val micPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            val message = if (granted) VOICE_STORAGE_MESSAGE else MICROPHONE_PERMISSION_MESSAGE
            inlineError = message
            onMessage(message)
        }
    )

    // Restarts when the repository or conversation changes. The conversation is marked read on
    // open and again on every update, so messages that arrive while it is on screen also count as
    // read. onDispose removes the listener so an earlier conversation stops writing into messages.
    DisposableEffect(repository, conversationId) {
        repository.markConversationRead(conversationId)
        val subscription = repository.observeMessages(
            conversationId = conversationId,
            onUpdate = {
                messages = it
                repository.markConversationRead(conversationId)
            },
            onError = { error -> inlineError = error }
        )
        onDispose { subscription.remove() }
    }

    // A call answered in the shell's ringing dialog becomes this chat's active call, taken once so
    // the callee gets the same call screen and End Call as the caller. Keyed on the conversation too,
    // so a call answered while another chat shows is taken once the caller's chat opens.
    LaunchedEffect(answeredCall?.value, conversationId) {
        // takeIf leaves calls for other conversations in the slot until their chat opens. Clearing
        // the slot after copying stops the same call from being taken again when the effect
        // re-runs.
        answeredCall?.value?.takeIf { it.conversationId == conversationId }?.let { activeCall = it; answeredCall.value = null }
    }

    // Keyed on callId, not on the whole call, so status updates written by this listener do not
    // restart it. A new id swaps the listener, and a null or blank id means no listener.
    DisposableEffect(repository, activeCall?.callId) {
        var subscription: FriendSubscription? = null
        val callId = activeCall?.callId
        if (!callId.isNullOrBlank()) {
            // Null updates are ignored, so activeCall keeps its last value when the repository
            // reports no call.
            subscription = repository.observeVoiceCall(
                callId = callId,
                onUpdate = { updated -> if (updated != null) activeCall = updated },
                onError = { error ->
                    inlineError = error
                    onMessage(error)
                }
            )
        }
        onDispose { subscription?.remove() }
    }

    // The caller marks an unanswered call as missed once its ring timeout has passed.
    LaunchedEffect(activeCall?.callId, activeCall?.status, activeCall?.timeoutAt) {
        // Keys include status and timeoutAt, so this coroutine is cancelled and restarted whenever
        // either changes before the delay ends.
        val call = activeCall ?: return@LaunchedEffect
        // Only the caller runs the timeout, so the callee's screen never writes Missed for the
        // same call.
        if (call.status != CallStatus.Ringing || call.caller.uid != currentUid) return@LaunchedEffect
        // With timeoutAt 30,000 ms ahead, the wait is 30,500 ms. With a timeout already past,
        // remaining is clamped to 0 and the wait is 500 ms.
        val remaining = (call.timeoutAt - System.currentTimeMillis()).coerceAtLeast(0L)
        delay(remaining + 500)
        // Reads the state again after the wait. If the call was answered, cancelled or replaced
        // meanwhile, the id or status no longer matches and nothing is written.
        val latest = activeCall
        if (latest?.callId == call.callId && latest?.status == CallStatus.Ringing) {
            repository.updateVoiceCallStatus(call.callId, CallStatus.Missed) { result ->
                if (result is CallActionResult.Success) activeCall = result.call
            }
        }
    }

    // Terminal statuses, whether set here or by the listener, emit one message and reset
    // activeCall to null. That also removes the call listener and re-enables the call button.
    LaunchedEffect(activeCall?.callId, activeCall?.status) {
        when (activeCall?.status) {
            CallStatus.Declined -> { onMessage("Call declined."); activeCall = null }
            CallStatus.Missed -> { onMessage("Missed call."); activeCall = null }
            CallStatus.Cancelled -> { onMessage("Call cancelled."); activeCall = null }
            CallStatus.Ended -> { onMessage("Audio call ended."); activeCall = null }
            else -> Unit
        }
    }

    // Keyed on the list size, so a new message scrolls to the newest one. A replacement list of
    // the same size does not scroll.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.lastIndex)
        }
    }

    // When the keyboard opens or the composer gains focus, the last message is scrolled back into
    // view above the IME.
    LaunchedEffect(isKeyboardVisible, composerFocused) {
        if ((isKeyboardVisible || composerFocused) && messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.lastIndex)
        }
    }

    // Each keystroke can grow the field by up to four lines. The instant scroll keeps the last
    // message visible while typing, but only while the composer has focus.
    LaunchedEffect(draft.length) {
        if (composerFocused && messages.isNotEmpty()) {
            listState.scrollToItem(messages.lastIndex)
        }
    }

    // Matches the guard inside onAction; the header uses it to grey out the Direct call button.
    val canStartCall = !callInProgress && activeCall == null
    // A caller-supplied subtitle wins. A blank one falls back to a label by type, and Direct and
    // Business both land on "Private friend chat".
    val resolvedSubtitle = subtitle.ifBlank {
        when (conversationType) {
            ConversationType.Club -> "Club group chat"
            ConversationType.Group -> "Group chat"
            ConversationType.BusinessCustomer -> "Business customer chat"
            else -> "Private friend chat"
        }
    }
    // statusBarsPadding here and imePadding in the composer keep the header and the input clear of
    // the status bar and the keyboard.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        // BusinessCustomer and Group chats get no action buttons. The external onCall button is
        // offered only for Direct chats, while the Direct action button starts an in-app voice
        // call through the repository.
        ConversationHeader(
            title = title,
            subtitle = resolvedSubtitle,
            avatar = avatar,
            conversationType = conversationType,
            onBack = onBack,
            onAction = {
                when (conversationType) {
                    // The Club action only opens the discussion-request dialog below; the
                    // repository is called from its confirm button.
                    ConversationType.Club -> showActionDialog = true
                    ConversationType.Direct -> {
                        // Repeats canStartCall, so a second tap before the first callback returns
                        // does nothing.
                        if (!callInProgress && activeCall == null) {
                            // Set before the request so the button disables at once, and cleared
                            // in the callback whatever the result.
                            callInProgress = true
                            inlineError = null
                            repository.startVoiceCall(conversationId) { result ->
                                callInProgress = false
                                // On success the returned call is stored. That starts the listener
                                // above and, because this user is the caller of a Ringing call,
                                // shows the waiting dialog.
                                when (result) {
                                    is CallActionResult.Success -> activeCall = result.call
                                    is CallActionResult.Error -> {
                                        inlineError = result.message
                                        onMessage(result.message)
                                    }
                                }
                            }
                        }
                    }
                    else -> Unit
                }
            },
            canStartCall = canStartCall,
            showActions = conversationType != ConversationType.BusinessCustomer && conversationType != ConversationType.Group,
            onCall = if (conversationType == ConversationType.Direct) onCall else null
        )

        // spacedBy with Alignment.Bottom stacks a short conversation at the bottom, next to the
        // composer, instead of at the top.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Bottom)
        ) {
            // Items are keyed by messageIdOf, so Compose keeps each row's remembered state, such
            // as a booking card's dialog flag, when a new message snapshot replaces the list.
            items(messages, key = messageIdOf) { message ->
                val isMine = message.senderUid == currentUid
                // Club and Group chats both label other people's bubbles with the sender name.
                val isGroup = conversationType == ConversationType.Club || conversationType == ConversationType.Group

                MessageBubble(
                    message = message,
                    isMine = isMine,
                    isGroup = isGroup,
                    repository = businessBookingRepository,
                    currentUid = currentUid,
                    onMessage = onMessage
                )
            }
        }

        // All composer state stays in this screen; the composer only reports edits, focus and
        // clicks.
        ConversationComposer(
            draft = draft,
            onDraftChange = {
                draft = it
                inlineError = null
            },
            inlineError = inlineError,
            onMicClick = {
                inlineError = null
                val status = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                if (status == PackageManager.PERMISSION_GRANTED) {
                    // With the permission already granted, the voice-note path stops here with the
                    // storage message.
                    inlineError = VOICE_STORAGE_MESSAGE
                    onMessage(VOICE_STORAGE_MESSAGE)
                } else {
                    // Otherwise the system permission prompt opens, and the launcher result above
                    // sets the message.
                    micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            },
            onSendClick = {
                sending = true
                inlineError = null
                repository.sendMessage(conversationId, draft) { result ->
                    sending = false
                    // The draft is cleared only on success, so a failed send keeps the text for a
                    // retry and shows the error.
                    when (result) {
                        FriendActionResult.Success -> draft = ""
                        is FriendActionResult.Error -> {
                            inlineError = result.message
                            onMessage(result.message)
                        }
                    }
                }
            },
            canSend = !sending && draft.isNotBlank(),
            onFocusChanged = { composerFocused = it }
        )
    }

    // Also checks the type, so the saved flag can only show this dialog in a Club chat.
    if (showActionDialog && conversationType == ConversationType.Club) {
        // Confirm closes the dialog first and then sends SystemChatAction.GroupDiscussionRequest.
        // Success only reports through onMessage, and failure also shows inline.
        AlertDialog(
            onDismissRequest = { showActionDialog = false },
            confirmButton = {
                Button(onClick = {
                    showActionDialog = false
                    repository.sendSystemAction(conversationId, SystemChatAction.GroupDiscussionRequest) { result ->
                        when (result) {
                            FriendActionResult.Success -> onMessage("Group discussion request started.")
                            is FriendActionResult.Error -> {
                                inlineError = result.message
                                onMessage(result.message)
                            }
                        }
                    }
                }) {
                    Text("Send discussion request")
                }
            },
            dismissButton = {
                TextButton(onClick = { showActionDialog = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Club actions") },
            text = { Text("Start a group discussion request in this club chat?") }
        )
    }

    // Only the user who placed a Ringing call sees this waiting dialog.
    val outgoingRinging = activeCall?.takeIf {
        it.status == CallStatus.Ringing && it.caller.uid == currentUid
    }
    if (outgoingRinging != null) {
        // An empty onDismissRequest means back presses and outside taps do nothing. The dialog
        // goes away only through Cancel or a status change.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Calling ${outgoingRinging.receiver.name.ifBlank { title }}...") },
            text = { Text("Waiting for an answer.") },
            confirmButton = {
                TextButton(
                    enabled = !callInProgress,
                    onClick = {
                        callInProgress = true
                        repository.updateVoiceCallStatus(outgoingRinging.callId, CallStatus.Cancelled) { result ->
                            callInProgress = false
                            // activeCall is cleared on either result, so the dialog closes and the
                            // call listener is removed even when the cancel request fails.
                            when (result) {
                                is CallActionResult.Success -> { activeCall = null; onMessage("Call cancelled.") }
                                is CallActionResult.Error -> {
                                    inlineError = result.message
                                    activeCall = null
                                    onMessage(result.message)
                                }
                            }
                        }
                    }
                ) { Text("Cancel") }
            }
        )
    }

    // Accepted calls open the call screen for both caller and callee.
    val active = activeCall?.takeIf { it.status == CallStatus.Accepted }
    if (active != null) {
        // End Call writes Ended. On success the returned call is stored, and its Ended status then
        // triggers the terminal effect, which shows "Audio call ended." and clears activeCall.
        PlaceholderCallScreen(
            call = active,
            currentUid = currentUid,
            actionInProgress = callInProgress,
            onEndCall = {
                callInProgress = true
                repository.updateVoiceCallStatus(active.callId, CallStatus.Ended) { result ->
                    callInProgress = false
                    when (result) {
                        is CallActionResult.Success -> activeCall = result.call
                        is CallActionResult.Error -> {
                            inlineError = result.message
                            onMessage(result.message)
                        }
                    }
                }
            }
        )
    }
}

/**
 * Modal dialog for an accepted call that cannot be dismissed. It shows the other party and offers
 * only End Call, which is disabled while actionInProgress is true.
 */
@Composable
fun PlaceholderCallScreen(
    call: CallRequest,
    currentUid: String,
    actionInProgress: Boolean,
    onEndCall: () -> Unit
) {
    // Whoever is not the caller sees the caller. For example, with currentUid equal to caller.uid
    // the receiver is shown, and with any other uid the caller is shown.
    val other = if (currentUid == call.caller.uid) call.receiver else call.caller
    AlertDialog(
        onDismissRequest = {},
        title = { Text(other.name) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Surface(
                    modifier = Modifier.size(72.dp),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // Shows the first letter of the name in upper case; an empty name gives
                        // empty text.
                        Text(
                            other.name.take(1).uppercase(Locale.getDefault()),
                            style = MaterialTheme.typography.headlineMedium,
                            color = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }
                }
                Text(other.username)
                Text("Connected", fontWeight = FontWeight.Bold)
                Text(
                    text = "Audio connection is a placeholder for MVP. Real audio calling will be added later. WebRTC will handle audio in a later pass.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        },
        confirmButton = {
            Button(onClick = onEndCall, enabled = !actionInProgress) { Text("End Call") }
        }
    )
}

/**
 * Stateless input row. The draft, error and enabled state come from the parent, and every change
 * goes back through the callbacks.
 */
@Composable
fun ConversationComposer(
    draft: String,
    onDraftChange: (String) -> Unit,
    inlineError: String?,
    onMicClick: () -> Unit,
    onSendClick: () -> Unit,
    canSend: Boolean,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .imePadding()
    ) {
        // The error line shows above the input only while non-null.
        if (inlineError != null) {
            Text(
                text = inlineError,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 3.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onMicClick) {
                Icon(
                    imageVector = Icons.Default.Mic,
                    contentDescription = "Microphone",
                    tint = MaterialTheme.colorScheme.primary,
                )
            }

            // maxLines = 4 caps the field's growth, and focus changes are passed up so the parent
            // can keep the list scrolled to the end.
            OutlinedTextField(
                value = draft,
                onValueChange = onDraftChange,
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { onFocusChanged(it.isFocused) },
                placeholder = { Text("Message") },
                maxLines = 4,
                shape = RoundedCornerShape(18.dp),
            )

            // Enabled by canSend, which the parent computes as not sending and a non-blank draft.
            IconButton(
                onClick = onSendClick,
                enabled = canSend,
            ) {
                Icon(imageVector = Icons.Default.Send, contentDescription = "Send")
            }
        }
    }
}

/**
 * Top bar with a back button, an avatar or type icon, the title and subtitle, and optional action
 * buttons chosen by conversationType.
 */
@Composable
fun ConversationHeader(
    title: String,
    subtitle: String,
    avatar: String,
    conversationType: ConversationType,
    onBack: () -> Unit,
    onAction: () -> Unit,
    canStartCall: Boolean = true,
    showActions: Boolean = true,
    onCall: (() -> Unit)? = null
) {
    Surface(shadowElevation = 2.dp) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = "Back") }
            // Direct chats show a letter avatar; every other type shows an icon.
            if (conversationType == ConversationType.Direct) {
                Surface(modifier = Modifier.size(42.dp), shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {
                    Box(contentAlignment = Alignment.Center) {
                        // The avatar text is used if non-blank, then the first letter of the
                        // title, then "F", upper-cased. For example, an empty avatar with the
                        // title "mia" shows "M".
                        Text(
                            (avatar.ifBlank { title.take(1).ifBlank { "F" } }).uppercase(Locale.getDefault()),
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.onPrimaryContainer
                        )
                    }
                }
            } else {
                Surface(modifier = Modifier.size(42.dp), shape = CircleShape, color = MaterialTheme.colorScheme.surfaceVariant) {
                    Box(contentAlignment = Alignment.Center) {
                        // These when expressions have no else branch, so each ConversationType
                        // must be listed; adding a type means updating them here and below.
                        Icon(
                            imageVector = when (conversationType) {
                                ConversationType.Club -> Icons.Default.Groups
                                ConversationType.BusinessCustomer, ConversationType.Business -> Icons.Default.Storefront
                                ConversationType.Group -> Icons.Default.Groups
                                ConversationType.Direct -> Icons.Default.Person
                            },
                            contentDescription = title,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // showActions hides both the optional call button and the action button.
            if (showActions) {
                // The external call button appears only when the parent passes onCall, and it sits
                // before the action button.
                if (onCall != null) {
                    IconButton(onClick = onCall) { Icon(Icons.Default.Call, contentDescription = "Call", tint = MaterialTheme.colorScheme.primary) }
                }
                // Always enabled for non-Direct types. For Direct chats it follows canStartCall,
                // so it is disabled during a pending request or an active call.
                IconButton(onClick = onAction, enabled = conversationType != ConversationType.Direct || canStartCall) {
                    Icon(
                        imageVector = when (conversationType) {
                            ConversationType.Club -> Icons.Default.Add
                            ConversationType.Direct -> Icons.Default.Call
                            ConversationType.BusinessCustomer, ConversationType.Business -> Icons.Default.Storefront
                            ConversationType.Group -> Icons.Default.Groups
                        },
                        contentDescription = when (conversationType) {
                            ConversationType.Club -> "Club actions"
                            ConversationType.Direct -> "Voice call"
                            ConversationType.BusinessCustomer, ConversationType.Business -> "Business"
                            ConversationType.Group -> "Group"
                        }
                    )
                }
            }
        }
    }
}

/**
 * Chooses one of three layouts by message type: a booking card, a centred system pill, or a normal
 * bubble aligned to the sender's side.
 */
@Composable
fun MessageBubble(
    message: ChatMessage,
    isMine: Boolean,
    isGroup: Boolean,
    repository: BusinessBookingRepository? = null,
    currentUid: String = "",
    onMessage: (String) -> Unit = {}
) {
    // Booking and system messages return early, so they never show sender names or the time line.
    if (message.type == ChatMessageType.BookingConfirmation) {
        BookingConfirmationMessageCard(
            message = message,
            repository = repository,
            currentUid = currentUid,
            onMessage = onMessage
        )
        return
    }
    if (message.type == ChatMessageType.System) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Surface(shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.secondaryContainer) {
                Text(message.text, modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = MaterialTheme.colorScheme.onSecondaryContainer, style = MaterialTheme.typography.bodySmall)
            }
        }
        return
    }

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = if (isMine) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        // Bubbles are capped at 310dp wide. The corner on the sender's side is cut to 5dp, bottom
        // end for mine and bottom start for others, which forms a small tail.
        Surface(
            modifier = Modifier.widthIn(max = 310.dp),
            shape = RoundedCornerShape(
                topStart = 18.dp,
                topEnd = 18.dp,
                bottomEnd = if (isMine) 5.dp else 18.dp,
                bottomStart = if (isMine) 18.dp else 5.dp
            ),
            color = if (isMine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
        ) {
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp)) {
                // Names appear only in group chats and only on other people's messages.
                if (isGroup && !isMine) {
                    Text(message.senderDisplayName, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                }
                Text(
                    when (message.type) {
                        // Integer division drops the remainder, so 12,345 ms shows "12s". A null
                        // duration shows "0s".
                        ChatMessageType.Voice -> "Voice note · ${(message.audioDurationMs ?: 0L) / 1000}s"
                        else -> message.text
                    }
                )
                // Shows the send time, or nothing when chatMessageTime returns an empty string.
                Text(
                    chatMessageTime(message.createdAt),
                    modifier = Modifier.align(Alignment.End),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Card for a booking-confirmation message. It formats the start time, states how the table is
 * assigned, and offers Navigate (geo: intent) and View Booking (MyBookingsDialog).
 */
@Composable
private fun BookingConfirmationMessageCard(
    message: ChatMessage,
    repository: BusinessBookingRepository?,
    currentUid: String,
    onMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    val bookingId = message.bookingId
    // Keyed on bookingId, so a row reused for another booking starts with the dialog closed.
    var showMyBookings by remember(bookingId) { mutableStateOf(false) }
    // A missing or zero start time makes both the date and the time read "unavailable".
    val startMillis = message.bookingStartAtMillis ?: 0L
    val startHuman = if (startMillis > 0L) {
        // Formatted in the device locale and default time zone, with a new formatter on each
        // composition.
        SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(Date(startMillis))
    } else {
        "Date unavailable"
    }
    val timeHuman = if (startMillis > 0L) {
        SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date(startMillis))
    } else {
        "Time unavailable"
    }
    // assignOnArrival takes precedence over any tableLabel. A blank label without that flag reads
    // "Not assigned".
    val assignment = when {
        message.assignOnArrival -> "Assigned on arrival"
        message.tableLabel.isBlank() -> "Not assigned"
        else -> message.tableLabel
    }

    // Always start-aligned, whoever sent the message.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
        Surface(
            modifier = Modifier.widthIn(max = 320.dp),
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 2.dp
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text("Booking confirmed", fontWeight = FontWeight.Bold)
                // A null bookingId shows as "Booking ID: " with nothing after it.
                Text("Booking ID: ${bookingId.orEmpty()}")
                // A null or blank business name shows as "Business".
                Text("Business: ${message.businessName.orEmpty().ifBlank { "Business" }}")
                Text("Date: $startHuman")
                Text("Time: $timeHuman")
                Text("Assignment: $assignment", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(
                    // Only confirmed bookings post this card.
                    "Status: Confirmed",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Enabled only when a booking id is present. The destination is the business
                    // address, falling back to the business name when the address is blank.
                    TextButton(enabled = !bookingId.isNullOrBlank(), onClick = {
                        val destination = message.businessAddress.ifBlank { message.businessName }
                        // Hand the destination to whichever maps app handles geo: links; the
                        // message holds an address, no coordinates.
                        val geo = "geo:0,0"
                        runCatching {
                            // If no activity handles the intent, startActivity throws. runCatching
                            // catches that and reports it through onMessage instead of crashing.
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse("$geo?q=${Uri.encode(destination)}"))
                            )
                        }.onFailure { onMessage("No maps app is available on this device.") }
                    }) {
                        Text("Navigate")
                    }
                    // Always enabled. Without a repository the flag flips, but the check below
                    // keeps the dialog from showing.
                    TextButton(onClick = { showMyBookings = true }) {
                        Text("View Booking")
                    }
                }
            }
        }
    }

    // Opens MyBookingsDialog focused on this card's booking; dismissing it resets the flag.
    if (showMyBookings && repository != null) {
        MyBookingsDialog(
            currentUid = currentUid,
            repository = repository,
            onMessage = onMessage,
            onDismiss = { showMyBookings = false },
            focusedBookingId = message.bookingId
        )
    }
}

/**
 * Zero or negative timestamps yield an empty string, so a message without createdAt shows no time.
 * Other values use the device locale's short time style, such as "3:07 PM".
 */
private fun chatMessageTime(createdAt: Long): String {
    if (createdAt <= 0L) return ""
    return DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(createdAt))
}
