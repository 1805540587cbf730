/*
 * Logs in with the trimmed email and raw password, clears the in-progress flag, and either runs
 * the success callback or shows an error.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.runtime.MutableState

internal suspend fun loginWithCredentials(
    onActivationSuccess: () -> Unit,
    loginEmail: MutableState<String>,
    loginPassword: MutableState<String>,
    isLoggingIn: MutableState<Boolean>,
    loginError: MutableState<String>
) {
    val email = loginEmail.value.trim()
    val password = loginPassword.value
    val (success, err) = TabisSecurityManager.login(email, password)
    isLoggingIn.value = false
    // A blank error becomes a generic credentials message.
    if (success) onActivationSuccess()
    else loginError.value = err.ifBlank { "Неверный логин или пароль" }
}
