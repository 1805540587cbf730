/*
 * Deletes the given device by id through TabisSecurityManager and ends the deleting state whatever
 * the result. Success clears deviceToDelete and calls refreshDevices with the shared loading and
 * list state. Failure toasts the returned error, or a fallback text when it is blank.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteTabisDevice(
    device: TabisDevice,
    context: Context,
    isDeletingDevice: MutableState<Boolean>,
    deviceToDelete: MutableState<TabisDevice?>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    devices: MutableState<List<TabisDevice>>
) {
    val (ok, error) = TabisSecurityManager.deleteDevice(device.id)
    isDeletingDevice.value = false
    if (ok) {
        deviceToDelete.value = null
        refreshDevices(scope, isLoading, devices)
    } else {
        Toast.makeText(
            context,
            error.ifBlank { "Ошибка удаления устройства" },
            Toast.LENGTH_SHORT
        ).show()
    }
}
