/*
 * Completes account deletion using the trimmed code from the OTP dialog. On success it closes the
 * dialog, logs out locally, shows a long toast and calls onLogout.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun deleteAccountComplete(
    context: Context,
    onLogout: () -> Unit,
    deleteOtpInput: MutableState<String>,
    isDeletingAccount: MutableState<Boolean>,
    showDeleteOtpDialog: MutableState<Boolean>
) {
    val result = TabisSecurityManager.deleteAccountComplete(deleteOtpInput.value.trim())
    isDeletingAccount.value = false
    if (result.first) {
        showDeleteOtpDialog.value = false
        TabisSecurityManager.logout()
        Toast.makeText(context, "Аккаунт успешно удален", Toast.LENGTH_LONG).show()
        onLogout()
    } else {
        // If the manager returns a blank error text, a default wrong-code message is shown
        // instead.
        Toast.makeText(context, result.second.ifBlank { "Неверный код" }, Toast.LENGTH_SHORT).show()
    }
}
