/*
 * Sends a support message; on failure shows a toast and keeps the typed text, otherwise clears the
 * input, reloads all messages and scrolls down. Both paths reset isSending.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal suspend fun sendAndRefreshChat(
    text: String,
    chatListState: LazyListState,
    context: Context,
    messageInput: MutableState<String>,
    messages: MutableState<List<TabisSupportMessage>>,
    isSending: MutableState<Boolean>,
) {
    val (success, _) = TabisSecurityManager.sendSupportMessage(text)
    if (!success) {
        Toast.makeText(context, "Не удалось отправить сообщение", Toast.LENGTH_SHORT).show()
        isSending.value = false
        return
    }

    messageInput.value = ""
    val (_, updated) = TabisSecurityManager.fetchSupportMessages()
    messages.value = updated
    if (updated.isNotEmpty()) {
        // Five messages scroll to index 4; the guard skips an empty list, whose last index would
        // be -1.
        chatListState.animateScrollToItem(updated.size - 1)
    }
    isSending.value = false
}
