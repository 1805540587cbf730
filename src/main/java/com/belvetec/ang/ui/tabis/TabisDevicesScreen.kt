package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R

@Composable
fun TabisDevicesScreen(
    isDarkTheme: Boolean,
    @Suppress("UNUSED_PARAMETER") onNavigateToProfile: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // CompositionLocals can only be read during composition, so the context is captured here and
    // passed to the click handlers, which run outside it.
    val context = LocalContext.current
    // This scope is tied to the composition, so coroutines started in it are cancelled when the
    // screen leaves it.
    val scope = rememberCoroutineScope()
    // Each colour is chosen from the theme flag on every recomposition, so toggling isDarkTheme
    // recolours the whole screen without extra state.
    val darkText = if (isDarkTheme) com.belvetec.ang.ui.tabis.theme.TabisColors.darkText else com.belvetec.ang.ui.tabis.theme.TabisColors.lightText
    val muted = if (isDarkTheme) com.belvetec.ang.ui.tabis.theme.TabisColors.darkTextMuted else com.belvetec.ang.ui.tabis.theme.TabisColors.lightTextMuted
    val dim = if (isDarkTheme) com.belvetec.ang.ui.tabis.theme.TabisColors.darkTextDim else com.belvetec.ang.ui.tabis.theme.TabisColors.lightTextDim
    val card = if (isDarkTheme) com.belvetec.ang.ui.tabis.theme.TabisColors.darkCard else com.belvetec.ang.ui.tabis.theme.TabisColors.lightCard
    val cardSubtle = if (isDarkTheme) com.belvetec.ang.ui.tabis.theme.TabisColors.darkCardSubtle else com.belvetec.ang.ui.tabis.theme.TabisColors.lightCardSubtle
    val border = if (isDarkTheme) com.belvetec.ang.ui.tabis.theme.TabisColors.darkBorder else com.belvetec.ang.ui.tabis.theme.TabisColors.lightBorder
    val badgeBg = if (isDarkTheme) com.belvetec.ang.ui.tabis.theme.TabisColors.darkBadgeBg else com.belvetec.ang.ui.tabis.theme.TabisColors.lightBadgeBg

    // These use remember rather than rememberSaveable, so the list, dialog state and busy flags
    // start over each time the screen re-enters composition.
    val devices = remember { mutableStateOf(emptyList<TabisDevice>()) }
    val isLoading = remember { mutableStateOf(false) }
    val showAddDialog = remember { mutableStateOf(false) }
    val newName = remember { mutableStateOf("") }
    val newTariff = remember { mutableStateOf("base") }
    val isAddBusy = remember { mutableStateOf(false) }
    val tariffDevice = remember { mutableStateOf<TabisDevice?>(null) }
    val tariffValue = remember { mutableStateOf("base") }
    val tariffBusy = remember { mutableStateOf(false) }
    val confirmDeleteDevice = remember { mutableStateOf<TabisDevice?>(null) }
    val deleteBusy = remember { mutableStateOf(false) }

    // Load devices on start
    LaunchedEffect(Unit) { refreshDevices(scope, isLoading, devices) }

    // Add device dialog
    if (showAddDialog.value) {
        val shape = com.belvetec.ang.ui.tabis.theme.TabisShapes.card
        // The dialog cannot be dismissed while a request is running, and the cancel button is
        // disabled too, so the form stays on screen until the add call finishes.
        AlertDialog(
            onDismissRequest = { if (!isAddBusy.value) showAddDialog.value = false },
            confirmButton = { addDeviceConfirmButton(scope, context, isAddBusy, newName, newTariff, showAddDialog, isLoading, devices) },
            dismissButton = {
                TextButton(
                    onClick = { showAddDialog.value = false },
                    enabled = !isAddBusy.value,
                ) { Text(stringResource(R.string.tabis_dialog_cancel), color = dim) }
            },
            title = { addDeviceDialogTitle(darkText) },
            text = { addDeviceDialogContent(darkText, border, dim, cardSubtle, newName, newTariff) },
            shape = shape,
            containerColor = card,
        )
    }

    // Tariff selector dialog
    tariffDevice.value?.let { dev ->
        val shape = com.belvetec.ang.ui.tabis.theme.TabisShapes.card
        AlertDialog(
            onDismissRequest = { if (!tariffBusy.value) tariffDevice.value = null },
            confirmButton = {
                Button(
                    onClick = { changeTariff(scope, tariffBusy, dev, context, tariffValue, tariffDevice, isLoading, devices) },
                    enabled = !tariffBusy.value,
                    shape = com.belvetec.ang.ui.tabis.theme.TabisShapes.pill,
                    colors = ButtonDefaults.buttonColors(containerColor = com.belvetec.ang.ui.tabis.theme.TabisColors.accentBlue),
                ) { if (tariffBusy.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp) else Text(stringResource(R.string.tabis_dialog_ok), color = Color.White) }
            },
            dismissButton = {
                TextButton(
                    onClick = { tariffDevice.value = null },
                    enabled = !tariffBusy.value,
                ) { Text(stringResource(R.string.tabis_dialog_cancel), color = dim) }
            },
            title = {
                Text(
                    text = stringResource(R.string.tabis_devices_change_tariff) + ": " + dev.deviceName,
                    color = darkText,
                    fontWeight = FontWeight.Bold,
                )
            },
            text = { tariffDialogBody(cardSubtle, border, tariffValue, darkText) },
            shape = shape,
            containerColor = card,
        )
    }

    // Delete confirmation
    confirmDeleteDevice.value?.let { d ->
        val shape = com.belvetec.ang.ui.tabis.theme.TabisShapes.card
        AlertDialog(
            onDismissRequest = { if (!deleteBusy.value) confirmDeleteDevice.value = null },
            confirmButton = { Button(onClick = { deleteDevice(scope, deleteBusy, d, context, confirmDeleteDevice, isLoading, devices) }, enabled = !deleteBusy.value, shape = com.belvetec.ang.ui.tabis.theme.TabisShapes.pill, colors = ButtonDefaults.buttonColors(containerColor = com.belvetec.ang.ui.tabis.theme.TabisColors.disconnectedRed)) { if (deleteBusy.value) CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp) else Text("Удалить", color = Color.White) } },
            dismissButton = { TextButton(onClick = { confirmDeleteDevice.value = null }, enabled = !deleteBusy.value) { Text(stringResource(R.string.tabis_dialog_cancel), color = dim) } },
            title = { deleteDialogTitle() },
            text = { Text(stringResource(R.string.tabis_devices_delete_confirm, d.deviceName), color = muted, fontSize = 14.sp) },
            shape = shape,
            containerColor = card,
        )
    }

    // Padding comes after verticalScroll, so it is part of the scrolled content and scrolls with
    // it instead of framing the viewport.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp)
            .padding(top = 16.dp, bottom = 104.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header: title + refresh button
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(R.string.tabis_devices_title),
                    color = darkText,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The "/5" here and the size < 5 check that shows the add button state the same
                // limit; change both together.
                Text(
                    text = "HARDWARE TUNNELS (${devices.value.size}/5)",
                    color = dim,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp,
                )
            }
            // The label switches while isLoading is true, but the tap stays active, so a tap
            // during loading calls refreshDevices again.
            Box(
                modifier = Modifier
                    .clip(com.belvetec.ang.ui.tabis.theme.TabisShapes.badge)
                    .background(badgeBg)
                    .border(0.5.dp, border, com.belvetec.ang.ui.tabis.theme.TabisShapes.badge)
                    .clickable { refreshDevices(scope, isLoading, devices) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = if (isLoading.value) "ОБНОВЛЕНИЕ..." else "ОБНОВИТЬ",
                    color = com.belvetec.ang.ui.tabis.theme.TabisColors.accentBlue,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        Text(
            text = stringResource(R.string.tabis_devices_subtitle),
            color = muted,
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )

        Spacer(Modifier.height(20.dp))

        // Device cards
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A plain loop inside the scrolling Column rather than a lazy list. Every device is
            // composed at once, which stays small while adding stops at five.
            for (device in devices.value) {
                // Any tariffPlan other than "premium" preselects "base", so the tariff selector
                // always opens on one of its two options, even for an unrecognised plan.
                DeviceCard(
                    device = device,
                    isDarkTheme = isDarkTheme,
                    onSelect = { tariffValue.value = if (device.tariffPlan != "premium") "base" else "premium"; tariffDevice.value = device },
                    onDelete = { confirmDeleteDevice.value = device },
                )
            }
        }

        Spacer(Modifier.height(24.dp))

        // Add button or limit message
        if (devices.value.size < 5) {
            // The name and tariff are reset before the dialog opens, so it never shows the
            // previous attempt. This button is only offered while fewer than five devices are
            // listed.
            Button(
                onClick = {
                    newName.value = ""
                    newTariff.value = "base"
                    showAddDialog.value = true
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                shape = com.belvetec.ang.ui.tabis.theme.TabisShapes.pill,
                colors = ButtonDefaults.buttonColors(containerColor = com.belvetec.ang.ui.tabis.theme.TabisColors.accentBlue),
            ) {
                Text("+")
            }
        } else {
            // This message replaces the add button once five or more devices are listed.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(com.belvetec.ang.ui.tabis.theme.TabisShapes.card)
                    .background(card)
                    .border(0.5.dp, border, com.belvetec.ang.ui.tabis.theme.TabisShapes.card)
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.tabis_devices_limit_msg),
                    color = muted,
                    fontSize = 13.sp,
                    fontFamily = FontFamily.Monospace,
                )
            }
        }
    }
}
