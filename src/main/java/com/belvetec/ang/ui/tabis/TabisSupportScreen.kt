package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes
import kotlinx.coroutines.launch

/**
 * The support chat: the user's messages on the right, the support's on the left, and a field
 * whose text is sent with sendAndRefreshChat. A blank text can't be sent.
 */
@Composable
fun TabisSupportScreen(isDarkTheme: Boolean) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val text = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val textMuted = if (isDarkTheme) TabisColors.darkTextMuted else TabisColors.lightTextMuted
    val card = if (isDarkTheme) TabisColors.darkCard else TabisColors.lightCard
    val border = if (isDarkTheme) TabisColors.darkBorder else TabisColors.lightBorder

    val chatListState = rememberLazyListState()
    val messages = remember { mutableStateOf(emptyList<TabisSupportMessage>()) }
    val messageInput = remember { mutableStateOf("") }
    val isSending = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        val (ok, list) = TabisSecurityManager.fetchSupportMessages()
        if (ok) messages.value = list
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
            .padding(top = 16.dp, bottom = 96.dp),
    ) {
        Text("Поддержка", color = text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        LazyColumn(
            state = chatListState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (messages.value.isEmpty()) {
                item { Text("Напишите нам, и поддержка ответит здесь", color = textMuted, fontSize = 13.sp) }
            }
            itemsIndexed(messages.value) { _, message ->
                Box(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        message.text,
                        color = if (message.isFromUser) Color.White else text,
                        fontSize = 14.sp,
                        modifier = Modifier
                            .align(if (message.isFromUser) Alignment.CenterEnd else Alignment.CenterStart)
                            .widthIn(max = 260.dp)
                            .clip(TabisShapes.innerCard)
                            .background(if (message.isFromUser) TabisColors.accentBlue else card)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                    )
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = messageInput.value,
                onValueChange = { messageInput.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Сообщение", color = textMuted) },
                shape = TabisShapes.input,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = text,
                    unfocusedTextColor = text,
                    focusedBorderColor = TabisColors.accentBlue,
                    unfocusedBorderColor = border,
                ),
            )
            Spacer(Modifier.size(8.dp))
            Button(
                onClick = {
                    isSending.value = true
                    val typed = messageInput.value.trim()
                    scope.launch { sendAndRefreshChat(typed, chatListState, context, messageInput, messages, isSending) }
                },
                enabled = messageInput.value.isNotBlank() && !isSending.value,
                shape = TabisShapes.pill,
                colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue),
            ) {
                if (isSending.value) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text("Отправить", color = Color.White)
                }
            }
        }
    }
}
