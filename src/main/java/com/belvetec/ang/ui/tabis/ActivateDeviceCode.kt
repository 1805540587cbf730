/*
 * Submits the device code to the security manager; success shows a toast and runs the callback,
 * failure stores the returned error text.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun activateDeviceCode(
    clean: String,
    context: Context,
    onActivationSuccess: () -> Unit,
    isCodeActivating: MutableState<Boolean>,
    codeError: MutableState<String>
) {
    val (success, err) = TabisSecurityManager.activateToken(clean)
    // Cleared before branching so the spinner stops on both outcomes.
    isCodeActivating.value = false
    if (success) {
        Toast.makeText(context, "Устройство успешно подключено!", Toast.LENGTH_SHORT).show()
        onActivationSuccess()
    } else {
        codeError.value = err
    }
}
