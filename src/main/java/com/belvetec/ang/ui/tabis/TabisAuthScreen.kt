package com.belvetec.ang.ui.tabis

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// State accessors of the registration flow, shared by its handlers.
internal fun readRegEmail(s: MutableState<String>): String = s.value

internal fun readRegOtp(s: MutableState<String>): String = s.value

internal fun setRegLoading(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setRegStep(s: MutableIntState, v: Int) { s.intValue = v }

internal fun setRegError(s: MutableState<String>, v: String) { s.value = v }

internal fun setRegToken(s: MutableState<String>, v: String) { s.value = v }
