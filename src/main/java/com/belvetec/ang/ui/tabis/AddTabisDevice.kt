/*
 * Adds a device through TabisSecurityManager using the trimmed name and the selected tariff. The
 * busy flag is cleared in both outcomes. On success it closes the dialog, empties the name field
 * and calls refreshDevices with the shared loading and list state. On failure it toasts the
 * returned error, or a fixed fallback when that is blank.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun addTabisDevice(
    context: Context,
    newDeviceName: MutableState<String>,
    selectedTariffPlan: MutableState<String>,
    isAddingDevice: MutableState<Boolean>,
    showAddDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    devices: MutableState<List<TabisDevice>>
) {
    val name = newDeviceName.value.trim()
    val tariff = selectedTariffPlan.value
    val (ok, error) = TabisSecurityManager.addDevice(name, tariff)
    isAddingDevice.value = false
    if (ok) {
        showAddDialog.value = false
        newDeviceName.value = ""
        refreshDevices(scope, isLoading, devices)
    } else {
        Toast.makeText(
            context,
            error.ifBlank { "Ошибка добавления устройства" },
            Toast.LENGTH_SHORT
        ).show()
    }
}
