/*
 * Requests a deletion code. On success it swaps the second confirmation dialog for the OTP dialog;
 * otherwise it shows a toast.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun deleteAccountSendOtp(
    context: Context,
    isDeletingAccount: MutableState<Boolean>,
    showDeleteStep2Dialog: MutableState<Boolean>,
    deleteOtpInput: MutableState<String>,
    showDeleteOtpDialog: MutableState<Boolean>
) {
    val result = TabisSecurityManager.deleteAccountSendOtp()
    isDeletingAccount.value = false
    if (result.first) {
        showDeleteStep2Dialog.value = false
        // The input is cleared so the OTP dialog never opens with a code left from an earlier
        // attempt.
        deleteOtpInput.value = ""
        showDeleteOtpDialog.value = true
    } else {
        Toast.makeText(context, result.second.ifBlank { "Ошибка отправки кода" }, Toast.LENGTH_SHORT).show()
    }
}
