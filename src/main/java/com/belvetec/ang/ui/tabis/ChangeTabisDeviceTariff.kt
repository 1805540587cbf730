/*
 * Asks TabisSecurityManager to move the device, by id, to the tariff held in changeTariffPlan,
 * then clears isChangingTariff in either outcome. Success sets deviceToChangeTariff to null and
 * calls refreshDevices. Failure shows the returned error as a short toast, or a fixed fallback
 * text when the error is blank.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun changeTabisDeviceTariff(
    device: TabisDevice,
    context: Context,
    changeTariffPlan: MutableState<String>,
    isChangingTariff: MutableState<Boolean>,
    deviceToChangeTariff: MutableState<TabisDevice?>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    devices: MutableState<List<TabisDevice>>
) {
    val (ok, error) = TabisSecurityManager.changeDeviceTariff(device.id, changeTariffPlan.value)
    isChangingTariff.value = false
    if (ok) {
        deviceToChangeTariff.value = null
        refreshDevices(scope, isLoading, devices)
    } else {
        Toast.makeText(
            context,
            error.ifBlank { "Ошибка смены тарифа" },
            Toast.LENGTH_SHORT
        ).show()
    }
}
