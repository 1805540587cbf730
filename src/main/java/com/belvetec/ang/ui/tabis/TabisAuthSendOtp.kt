/*
 * Sends a registration code to the trimmed email, then calls setRegLoading with false and either
 * moves to step 2 or records an error.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun sendTabisRegOtp(
    regEmail: MutableState<String>,
    isRegLoading: MutableState<Boolean>,
    regStep: MutableIntState,
    regError: MutableState<String>
) {
    val em = readRegEmail(regEmail).trim()
    val (ok, msg) = TabisSecurityManager.registerSendOtp(em)
    setRegLoading(isRegLoading, false)
    // A blank failure message falls back to fixed text, so setRegError never receives a blank
    // string.
    if (ok) setRegStep(regStep, 2) else setRegError(regError, msg.ifBlank { "Ошибка отправки кода" })
}
