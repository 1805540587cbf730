/*
 * Builds the sign-in screen as one composable that holds every field, busy flag and error of its
 * flows in remembered state, and draws one of three forms picked by an integer mode. Buttons pass
 * those state holders to handler functions and run them in a coroutine started by AuthButton. The
 * registration steps reach their state through the small accessors at the end. onActivationSuccess
 * is passed to the sign-in, registration and device-code handlers, and the container uses it to
 * leave this screen.
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvetec.ang.R
import com.belvetec.ang.ui.tabis.theme.TabisColors
import com.belvetec.ang.ui.tabis.theme.TabisShapes
import kotlinx.coroutines.launch

/**
 * The screen shown while no session exists: sign in with e-mail and password (with the two-step
 * password reset), register in three steps, or activate this phone with a device code. Each flow
 * keeps its own state, so switching between them loses nothing typed.
 */
@Composable
fun TabisAuthScreen(
    isDarkTheme: Boolean,
    onActivationSuccess: () -> Unit,
) {
    // Each color is picked from the theme flag on every composition, so a change of the system
    // theme recomposes with the other set.
    val context = LocalContext.current
    val text = if (isDarkTheme) TabisColors.darkText else TabisColors.lightText
    val textMuted = if (isDarkTheme) TabisColors.darkTextMuted else TabisColors.lightTextMuted
    val border = if (isDarkTheme) TabisColors.darkBorder else TabisColors.lightBorder
    val card = if (isDarkTheme) TabisColors.darkCard else TabisColors.lightCard
    val bg = if (isDarkTheme) TabisColors.darkBg else TabisColors.lightBg

    // 0: sign in, 1: registration, 2: device code.
    val mode = remember { mutableIntStateOf(0) }

    // All state here uses remember, not rememberSaveable, so typed text and the current step
    // survive recomposition but not recreation of the activity.
    val loginEmail = remember { mutableStateOf("") }
    val loginPassword = remember { mutableStateOf("") }
    val isLoggingIn = remember { mutableStateOf(false) }
    val loginError = remember { mutableStateOf("") }

    // forgotStep picks the dialog's form: 1 asks for the e-mail, and any other value asks for the
    // code and the new password. isForgotLoading locks the dialog while a request runs.
    val showForgotPasswordDialog = remember { mutableStateOf(false) }
    val forgotStep = remember { mutableIntStateOf(1) }
    val forgotEmail = remember { mutableStateOf("") }
    val forgotOtp = remember { mutableStateOf("") }
    val forgotNewPassword = remember { mutableStateOf("") }
    val isForgotLoading = remember { mutableStateOf(false) }

    // regStep picks the registration form: 1 shows the e-mail and legal links, 2 the mailed code,
    // and any other value the nickname and password. regToken goes to verifyTabisRegOtp and later
    // to completeRegistration, carrying a value between those two steps.
    val regStep = remember { mutableIntStateOf(1) }
    val regEmail = remember { mutableStateOf("") }
    val regOtp = remember { mutableStateOf("") }
    val regToken = remember { mutableStateOf("") }
    val regNickname = remember { mutableStateOf("") }
    val regPassword = remember { mutableStateOf("") }
    val isRegLoading = remember { mutableStateOf(false) }
    val regError = remember { mutableStateOf("") }
    // Non-null while a legal document is open; the dialog's dismiss sets it back to null.
    val legalDoc = remember { mutableStateOf<TabisLegalDocType?>(null) }

    // Device-code state is kept apart from the other flows' flags, so one form's spinner never
    // disables another form's button.
    val deviceCode = remember { mutableStateOf("") }
    val isCodeActivating = remember { mutableStateOf(false) }
    val codeError = remember { mutableStateOf("") }

    // Composed whenever legalDoc is set, whatever the mode and step are.
    legalDoc.value?.let { type ->
        TabisLegalDocDialog(type = type, isDarkTheme = isDarkTheme, onDismiss = { legalDoc.value = null })
    }

    // Outside taps and back are ignored while a request runs, and Cancel is disabled then, so the
    // dialog stays open until isForgotLoading is cleared.
    if (showForgotPasswordDialog.value) {
        AlertDialog(
            onDismissRequest = { if (!isForgotLoading.value) showForgotPasswordDialog.value = false },
            confirmButton = {
                // Step 1 mails a code; step 2 sends the code with the new password.
                AuthButton(if (forgotStep.intValue == 1) "Отправить код" else "Сменить пароль", isForgotLoading) {
                    // Only the step-1 call receives forgotStep, and only the step-2 call receives
                    // the dialog flag; those are the states each of them can change.
                    if (forgotStep.intValue == 1) sendForgotPasswordOtp(context, forgotEmail, isForgotLoading, forgotStep)
                    else completePasswordReset(context, forgotEmail, forgotOtp, forgotNewPassword, isForgotLoading, showForgotPasswordDialog)
                }
            },
            dismissButton = {
                TextButton(onClick = { showForgotPasswordDialog.value = false }, enabled = !isForgotLoading.value) {
                    Text(stringResource(R.string.tabis_dialog_cancel), color = textMuted)
                }
            },
            title = { Text("Восстановление пароля", color = text, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // Step 1 edits forgotEmail, which was prefilled from the login e-mail when the
                    // dialog opened.
                    if (forgotStep.intValue == 1) {
                        AuthField(forgotEmail, "E-mail", text, border)
                    } else {
                        Text("Код отправлен на ${forgotEmail.value.trim()}", color = textMuted, fontSize = 13.sp)
                        AuthField(forgotOtp, "Код из письма", text, border)
                        AuthField(forgotNewPassword, "Новый пароль", text, border, isPassword = true)
                    }
                }
            },
            shape = TabisShapes.card,
            containerColor = card,
        )
    }

    // The column scrolls vertically, so the forms stay reachable when the keyboard or a small
    // screen leaves little height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(bg)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
    ) {
        Text(stringResource(R.string.app_name), color = text, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The list index is used as the mode value, so the order of these three titles must
            // match the branches of the when below.
            listOf("Вход", "Регистрация", "Код устройства").forEachIndexed { index, title ->
                TextButton(onClick = { mode.intValue = index }) {
                    Text(
                        title,
                        color = if (mode.intValue == index) TabisColors.accentBlue else textMuted,
                        fontWeight = if (mode.intValue == index) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
        }
        Spacer(Modifier.height(12.dp))

        // Modes 0 and 1 have their own branches; every other value shows the device-code form.
        when (mode.intValue) {
            0 -> {
                AuthField(loginEmail, "E-mail", text, border)
                AuthField(loginPassword, "Пароль", text, border, isPassword = true)
                AuthButton("Войти", isLoggingIn) {
                    // The old error is cleared before the handler starts, so a stale message never
                    // sits beside the spinner.
                    loginError.value = ""
                    loginWithCredentials(onActivationSuccess, loginEmail, loginPassword, isLoggingIn, loginError)
                }
                AuthError(loginError)
                // Opening the dialog always restarts at step 1, copies the login e-mail and
                // empties the code and new password, so an earlier unfinished reset leaves nothing
                // behind.
                TextButton(
                    onClick = {
                        forgotStep.intValue = 1
                        forgotEmail.value = loginEmail.value
                        forgotOtp.value = ""
                        forgotNewPassword.value = ""
                        showForgotPasswordDialog.value = true
                    },
                    content = TabisAuthScreenSingletons.forgotPasswordLabel,
                )
            }
            1 -> {
                when (regStep.intValue) {
                    1 -> {
                        AuthField(regEmail, "E-mail", text, border)
                        LegalRow(stringResource(R.string.tabis_profile_terms_row), textMuted) {
                            TextButton(
                                onClick = { legalDoc.value = TabisLegalDocType.TERMS },
                                content = TabisAuthScreenSingletons.readTermsLabel,
                            )
                        }
                        LegalRow(stringResource(R.string.tabis_profile_privacy_row), textMuted) {
                            TextButton(
                                onClick = { legalDoc.value = TabisLegalDocType.PRIVACY },
                                content = TabisAuthScreenSingletons.readPrivacyLabel,
                            )
                        }
                        AuthButton("Получить код", isRegLoading) {
                            // Each registration step clears regError through setRegError before it
                            // calls its handler.
                            setRegError(regError, "")
                            sendTabisRegOtp(regEmail, isRegLoading, regStep, regError)
                        }
                    }
                    2 -> {
                        // regEmail still holds the step-1 address, so this line confirms where the
                        // code was sent.
                        Text("Код отправлен на ${readRegEmail(regEmail).trim()}", color = textMuted, fontSize = 13.sp)
                        AuthField(regOtp, "Код из письма", text, border)
                        AuthButton("Подтвердить", isRegLoading) {
                            setRegError(regError, "")
                            verifyTabisRegOtp(regEmail, regOtp, isRegLoading, regToken, regStep, regError)
                        }
                    }
                    else -> {
                        AuthField(regNickname, "Никнейм", text, border)
                        AuthField(regPassword, "Пароль", text, border, isPassword = true)
                        AuthButton("Зарегистрироваться", isRegLoading) {
                            setRegError(regError, "")
                            // The e-mail and code fields are not shown at this step, but their
                            // state is still passed on together with the token.
                            completeRegistration(onActivationSuccess, regToken, isRegLoading, regError, regStep, regEmail, regNickname, regPassword)
                        }
                    }
                }
                // One error line serves all three registration steps and appears under whichever
                // form is shown.
                AuthError(regError)
            }
            else -> {
                Text("Введите код устройства из профиля на другом телефоне", color = textMuted, fontSize = 13.sp)
                AuthField(deviceCode, "Код устройства", text, border)
                AuthButton("Подключить", isCodeActivating) {
                    codeError.value = ""
                    // The code is trimmed and upper-cased first, so " ab12cd " is sent as
                    // "AB12CD"; letter case and stray spaces do not matter.
                    activateDeviceCode(deviceCode.value.trim().uppercase(), context, onActivationSuccess, isCodeActivating, codeError)
                }
                AuthError(codeError)
            }
        }
    }
}

/**
 * Binds a text field directly to a state holder, and every keystroke writes the whole new value.
 * Password fields are only masked on screen; the state holds the typed text unchanged.
 */
@Composable
private fun AuthField(state: MutableState<String>, label: String, textColor: Color, borderColor: Color, isPassword: Boolean = false) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        label = { Text(label, color = textColor.copy(alpha = 0.6f)) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        shape = TabisShapes.input,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            focusedBorderColor = TabisColors.accentBlue,
            unfocusedBorderColor = borderColor,
        ),
    )
}

// Runs its flow once per tap: disabled, with a spinner, until the handler clears the busy flag.
@Composable
private fun AuthButton(label: String, busy: MutableState<Boolean>, flow: suspend () -> Unit) {
    // The scope is tied to this button's place in the composition, so it is cancelled when the
    // form leaves the screen.
    val scope = rememberCoroutineScope()
    // busy is set before launching, so from the next recomposition the button shows the spinner
    // and is disabled, even before the flow reaches its first suspension.
    Button(
        onClick = {
            busy.value = true
            scope.launch { flow() }
        },
        enabled = !busy.value,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .height(50.dp),
        shape = TabisShapes.pill,
        colors = ButtonDefaults.buttonColors(containerColor = TabisColors.accentBlue),
    ) {
        // While busy, the spinner replaces the label, and the button keeps its fixed 50 dp height.
        if (busy.value) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(label, color = Color.White)
        }
    }
}

@Composable
private fun AuthError(error: MutableState<String>) {
    // isNotBlank hides an error made only of spaces, just like an empty one.
    if (error.value.isNotBlank()) {
        Text(error.value, color = TabisColors.disconnectedRed, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
    }
}

@Composable
private fun LegalRow(title: String, textColor: Color, readButton: @Composable () -> Unit) {
    // weight(1f) gives the title all the width that is left, pushing the read button to the right
    // edge however long the text is.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = textColor, fontSize = 12.sp, modifier = Modifier.weight(1f))
        readButton()
    }
}

// State accessors of the registration flow, shared by its handlers.
internal fun readRegEmail(s: MutableState<String>): String = s.value

internal fun readRegOtp(s: MutableState<String>): String = s.value

/**
 * These setters only assign, with no range check, so setRegStep accepts any int, and values above
 * 2 show the last registration form.
 */
internal fun setRegLoading(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun setRegStep(s: MutableIntState, v: Int) { s.intValue = v }

internal fun setRegError(s: MutableState<String>, v: String) { s.value = v }

internal fun setRegToken(s: MutableState<String>, v: String) { s.value = v }
