package com.belvetec.ang.ui.tabis

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Tariff selection: two cards, the selected one is highlighted with the accent colors.
@Composable
private fun TabisDevicesScreenColumnContent(
    accentBg: Color,
    accentBorder: Color,
    tariffState: MutableState<String>,
    textColor: Color
) {
    // The selection is kept as the plain strings "base" and "premium". Each card compares against
    // its own literal and writes that same literal on click, so the two must stay identical. Any
    // other value, such as an empty string, highlights neither card.
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Базовый
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.innerCard)
                .background(if (tariffState.value == "base") TabisColors.accentBlueBg else accentBg)
                .border(
                    width = if (tariffState.value == "base") 1.dp else 0.5.dp,
                    color = if (tariffState.value == "base") TabisColors.accentBlue else accentBorder,
                    shape = TabisShapes.innerCard
                )
                .clickable { tariffState.value = "base" }
                .padding(14.dp)
        ) {
            // Only the label changes with the selection. The selected card differs by its accent
            // background and a 1dp border instead of 0.5dp.
            Text(
                text = stringResource(R.string.tabis_devices_tariff_base),
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        Spacer(Modifier.height(8.dp))

        // Премиум
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(TabisShapes.innerCard)
                .background(if (tariffState.value == "premium") TabisColors.accentBlueBg else accentBg)
                .border(
                    width = if (tariffState.value == "premium") 1.dp else 0.5.dp,
                    color = if (tariffState.value == "premium") TabisColors.accentBlue else accentBorder,
                    shape = TabisShapes.innerCard
                )
                .clickable { tariffState.value = "premium" }
                .padding(14.dp)
        ) {
            Text(
                text = stringResource(R.string.tabis_devices_tariff_premium),
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

// Marks the tariff change as in progress and runs it in the background.
private fun onConfirmTariffChange(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    device: TabisDevice,
    context: Context,
    tariffState: MutableState<*>,
    messageState: MutableState<*>,
    dialogState: MutableState<*>,
    devicesState: MutableState<*>
) {
    // The flag is set synchronously, before launch, so it already reads true when this function
    // returns, even if the coroutine has not started yet.
    loadingState.value = true
    scope.launch {
        // The same scope is passed on, along with the loading, message, dialog and devices states
        // that the update receives.
        updateDeviceTariff(device, context, tariffState, loadingState, messageState, scope, dialogState, devicesState)
    }
}

// Marks the device action as in progress and runs it in the background.
private fun onConfirmDeviceDelete(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    device: TabisDevice,
    context: Context,
    messageState: MutableState<*>,
    dialogState: MutableState<*>,
    devicesState: MutableState<*>
) {
    // The flag is set before launch, so it is true by the time this function returns.
    loadingState.value = true
    scope.launch {
        deleteDevice(device, context, loadingState, messageState, scope, dialogState, devicesState)
    }
}

/**
 * This is a plain overwrite: selecting a device replaces any previously selected one.
 */
private fun onSelectDevice(device: TabisDevice, selectedDeviceState: MutableState<TabisDevice>) {
    selectedDeviceState.value = device
}
