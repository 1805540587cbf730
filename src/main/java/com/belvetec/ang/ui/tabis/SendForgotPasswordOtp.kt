/*
 * First step of password recovery: requests a code for the trimmed email, then advances the dialog
 * to step 2 on success or toasts the error.
 */
package com.belvetec.ang.ui.tabis

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun sendForgotPasswordOtp(
    context: Context,
    forgotEmail: MutableState<String>,
    isForgotLoading: MutableState<Boolean>,
    forgotStep: MutableIntState
) {
    val email = forgotEmail.value.trim()
    val (success, err) = TabisSecurityManager.resetPasswordSendOtp(email)
    isForgotLoading.value = false
    // A blank error falls back to a fixed toast text.
    if (success) forgotStep.intValue = 2
    else Toast.makeText(context, err.ifBlank { "Ошибка отправки кода" }, Toast.LENGTH_SHORT).show()
}
