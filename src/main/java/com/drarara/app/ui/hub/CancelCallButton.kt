/*
 * Renders a button that asks the repository to mark this call cancelled, using shared mutable
 * states to talk to the surrounding screen. The busy flag disables the button until the repository
 * callback runs. That callback either replaces the active call with the one it returns or stores
 * the error message inline and also passes it to onMessage.
 */
package com.drarara.app.ui.hub

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.drarara.app.model.CallActionResult
import com.drarara.app.model.CallRequest
import com.drarara.app.model.CallStatus
import com.drarara.app.model.FriendRepository

private class CancelCallButton(
    private val callActionInProgress: MutableState<Boolean>,
    private val repository: FriendRepository,
    private val call: CallRequest,
    private val activeCall: MutableState<CallRequest?>,
    private val inlineError: MutableState<String?>,
    private val onMessage: (String) -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Button(
            onClick = {
                callActionInProgress.value = true
                repository.updateVoiceCallStatus(call.callId, CallStatus.Cancelled) { result ->
                    callActionInProgress.value = false
                    // The busy flag is cleared before branching, so the button becomes enabled
                    // again whether the update succeeded or failed.
                    when (result) {
                        is CallActionResult.Success -> activeCall.value = result.call
                        is CallActionResult.Error -> {
                            inlineError.value = result.message
                            onMessage(result.message)
                        }
                    }
                }
            },
            enabled = !callActionInProgress.value
        ) {
            Text("H\u1EE7y y\u00EAu c\u1EA7u")
        }
    }
}
