/*
 * Final step of password recovery: sends the trimmed email and code with the new password, then
 * closes the recovery dialog and toasts on success, or toasts the error on failure.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun completePasswordReset(
    context: Context,
    forgotEmail: MutableState<String>,
    forgotOtp: MutableState<String>,
    forgotNewPassword: MutableState<String>,
    isForgotLoading: MutableState<Boolean>,
    showForgotPasswordDialog: MutableState<Boolean>
) {
    val email = forgotEmail.value.trim()
    val otp = forgotOtp.value.trim()
    // The new password is passed untrimmed, so leading or trailing spaces stay part of it.
    val newPwd = forgotNewPassword.value
    val (success, err) = TabisSecurityManager.resetPasswordComplete(email, otp, newPwd)
    isForgotLoading.value = false
    if (success) {
        showForgotPasswordDialog.value = false
        Toast.makeText(context, "Пароль успешно обновлен! Выполните вход.", Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(context, err.ifBlank { "Ошибка обновления пароля" }, Toast.LENGTH_SHORT).show()
    }
}
