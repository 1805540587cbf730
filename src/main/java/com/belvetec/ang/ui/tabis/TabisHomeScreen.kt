/*
 * Builds the home tab from three pieces of remembered state: the server list fetched from the
 * security manager, the selected guid read from the manager and written back to it, and whether
 * the picker sheet is open. The list is fetched once when the screen enters composition and again
 * when the picker asks, both times through refreshServers. The card shows the list entry whose
 * guid matches the selection.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.dto.entities.ServersCache
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The home tab: the selected server, and the picker sheet with the servers that the account
 * server gives for the account. The choice is kept as a setting, so it survives a restart.
 */
@Composable
fun TabisHomeScreen(isDarkTheme: Boolean) {
    val scope = rememberCoroutineScope()
    val text = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val textMuted = if (isDarkTheme) TabisColors.darkTextMuted else TabisColors.lightTextMuted
    val textDim = if (isDarkTheme) TabisColors.darkTextDim else TabisColors.lightTextDim
    val card = if (isDarkTheme) TabisColors.darkCard else TabisColors.lightCard
    val border = if (isDarkTheme) TabisColors.darkBorder else TabisColors.lightBorder

    // The list starts empty, so until the first fetch returns, the card shows no server even when
    // a guid is stored.
    val servers = remember { mutableStateOf(emptyList<ServersCache>()) }
    // The guid is read from the manager once. After that, this state drives the screen, and each
    // pick is written to both places.
    val selectedGuid = remember { mutableStateOf(TabisSecurityManager.selectedServerGuid) }
    val showPicker = remember { mutableStateOf(false) }

    // Runs once per entry into composition. It only launches the fetch on scope and returns, so
    // the fetch belongs to the screen's scope, not to this effect.
    LaunchedEffect(Unit) { refreshServers(scope, servers) }

    if (showPicker.value) {
        // onSelectServer leaves showPicker unchanged; only onDismiss sets it to false here.
        TabisServerPickerSheet(
            servers = servers.value,
            selectedGuid = selectedGuid.value,
            isDarkTheme = isDarkTheme,
            onSelectServer = { guid ->
                selectedGuid.value = guid
                TabisSecurityManager.selectedServerGuid = guid
            },
            onRefreshServers = { refreshServers(scope, servers) },
            onDismiss = { showPicker.value = false },
        )
    }

    // No match, whether the list is empty or a fresh list lacks the guid, gives null, which shows
    // the "no server" text and the "choose" button label.
    val selected = servers.value.firstOrNull { it.guid == selectedGuid.value }
    // The 104 dp bottom padding leaves room for the navigation bar that the container draws over
    // the bottom of this screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp)
            .padding(top = 16.dp, bottom = 104.dp),
    ) {
        Text("Главная", color = text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(20.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.card)
                .background(card)
                .border(0.5.dp, border, TabisShapes.card)
                .padding(20.dp),
        ) {
            Text("СЕРВЕР", color = textDim, fontSize = 10.sp, letterSpacing = 1.sp, fontFamily = FontFamily.Monospace)
            Spacer(Modifier.height(6.dp))
            Text(selected?.profile?.remarks ?: "Сервер не выбран", color = text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            if (selected != null) {
                Text(
                    "${selected.profile.server}:${selected.profile.serverPort}",
                    color = textMuted,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = { showPicker.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = TabisShapes.pill,
                colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue),
            ) {
                Text(if (selected == null) "Выбрать сервер" else "Сменить сервер", color = Color.White)
            }
        }
    }
}

// Replaces the list with the server's; a failed fetch keeps the list already shown.
private fun refreshServers(scope: CoroutineScope, servers: MutableState<List<ServersCache>>) {
    scope.launch {
        // The result is destructured into two parts. Its list is used only when the first part is
        // true, and the stored selection is not checked against it.
        val (ok, list) = TabisSecurityManager.fetchServers()
        if (ok) servers.value = list
    }
}
