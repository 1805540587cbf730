/*
 * Verifies the registration code for the trimmed email; a successful reply carrying a token is
 * stored and moves registration to step 3, while anything else is reported as an error.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun verifyTabisRegOtp(
    regEmail: MutableState<String>,
    regOtp: MutableState<String>,
    isRegLoading: MutableState<Boolean>,
    regToken: MutableState<String>,
    regStep: MutableIntState,
    regError: MutableState<String>
) {
    val em  = readRegEmail(regEmail).trim()
    val otp = readRegOtp(regOtp).trim()
    val (ok, msg) = TabisSecurityManager.registerVerifyOtp(em, otp)
    // Loading is set false before branching, so it covers both outcomes.
    setRegLoading(isRegLoading, false)
    // A successful verification returns a registration token prefixed with "reg_"
    if (ok && msg.isNotBlank() && msg.startsWith("reg_")) {
        setRegToken(regToken, msg)
        setRegStep(regStep, 3)
    } else {
        // This branch also covers ok with an unprefixed reply, e.g. ok=true, msg="abc" shows "abc"
        // as an error.
        setRegError(regError, msg.ifBlank { "Неверный код" })
    }
}
