/*
 * Final registration step: requires a session token starting with "reg_", then submits the trimmed
 * email and nickname with the raw password and token, running the callback or setting an error.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun completeRegistration(
    onActivationSuccess: () -> Unit,
    regToken: MutableState<String>,
    isRegLoading: MutableState<Boolean>,
    regError: MutableState<String>,
    regStep: MutableIntState,
    regEmail: MutableState<String>,
    regNickname: MutableState<String>,
    regPassword: MutableState<String>
) {
    // A confirmed registration session carries a "reg_" token; otherwise send the user back to code entry
    if (regToken.value.isBlank() || !regToken.value.startsWith("reg_")) {
        // This path sends no request, so the loading flag is cleared here too.
        isRegLoading.value = false
        regError.value = "Сессия регистрации не подтверждена. Введите код повторно."
        regStep.intValue = 2
    } else {
        val email = regEmail.value.trim()
        val regTokenValue = regToken.value
        val nickname = regNickname.value.trim()
        val password = regPassword.value
        val (success, err) = TabisSecurityManager.registerComplete(email, regTokenValue, nickname, password)
        isRegLoading.value = false
        // A blank error from the manager is replaced by a fixed message, so failure never leaves
        // the field empty.
        if (success) onActivationSuccess() else regError.value = err.ifBlank { "Ошибка завершения регистрации" }
    }
}
