package com.belvetec.ang.ui

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.belvetec.ang.ui.tabis.TabisSecurityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartJobsTest : AppStartTest() {
    private fun assertTabsShown() {
        rule.onNodeWithText("Устройства").assertExists()
        rule.onNodeWithText("Поддержка").assertExists()
    }

    private fun signIn(email: String, password: String) {
        field("E-mail").performTextReplacement(email)
        field("Пароль").performTextReplacement(password)
        button("Войти").performClick()
    }

    @Test
    fun signInShowsTheServersErrorThenOpensTheTabs() {
        val email = signUp()
        TabisSecurityManager.logout()
        start()
        signIn(email, "wrong-password")
        rule.onNodeWithText("Неверный пароль").assertExists()
        rule.onNodeWithText("Поддержка").assertDoesNotExist()

        signIn(email, "secret1")
        assertTabsShown()
    }

    @Test
    fun aDeviceCodeOfAnotherAccountSignsThisPhoneIn() {
        val email = signUp(email = "owner@example.com")
        TabisSecurityManager.logout()
        val code = stub.accounts.getValue(email).devices.single().token
        start()
        rule.onNodeWithText("Код устройства").performClick()
        field("Код устройства").performTextInput("NOSUCHCODE")
        button("Подключить").performClick()
        rule.onNodeWithText("Неверный код устройства").assertExists()

        field("Код устройства").performTextReplacement("  ${code.lowercase()} ")
        button("Подключить").performClick()
        assertTabsShown()
        assertEquals(email, TabisSecurityManager.userEmail)
    }

    @Test
    fun registersInThreeStepsWithTheMailedCode() {
        start()
        rule.onNodeWithText("Регистрация").performClick()
        field("E-mail").performTextInput("new@example.com")
        button("Получить код").performClick()
        rule.onNodeWithText("Код отправлен на new@example.com").assertExists()
        val code = stub.lastCode("new@example.com", "register")!!

        field("Код из письма").performTextInput(wrongCode(code))
        button("Подтвердить").performClick()
        rule.onNodeWithText("Неверный код").assertExists()
        field("Код из письма").performTextReplacement(code)
        button("Подтвердить").performClick()

        field("Никнейм").performTextInput("Борис")
        field("Пароль").performTextInput("password1")
        button("Зарегистрироваться").performClick()
        assertTabsShown()
        assertEquals("Борис", stub.accounts.getValue("new@example.com").nickname)
    }

    @Test
    fun resetsAForgottenPasswordAndSignsInWithTheNewOne() {
        val email = signUp()
        TabisSecurityManager.logout()
        start()
        rule.onNodeWithText("Забыли пароль?").performClick()
        rule.onAllNodes(hasText("E-mail") and hasSetTextAction()).onLast().performTextInput(email)
        button("Отправить код").performClick()
        field("Код из письма").performTextInput(stub.lastCode(email, "reset")!!)
        field("Новый пароль").performTextInput("another2")
        button("Сменить пароль").performClick()
        assertEquals("Пароль успешно обновлен! Выполните вход.", ShadowToast.getTextOfLatestToast())

        signIn(email, "another2")
        assertTabsShown()
    }

    @Test
    fun logoutBringsTheSignInScreenBack() {
        signUp()
        start()
        assertTabsShown()
        rule.onAllNodesWithText("Профиль").onLast().performClick()
        // Scrolled to its end, the screen clears the bottom bar that floats over it.
        rule.onNode(hasScrollAction()).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 10_000f) }
        rule.onNodeWithText("Выйти").performClick()
        rule.onNode(hasText("Выйти") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        assertTrue(!TabisSecurityManager.isLoggedIn)
        button("Войти").assertExists()
        rule.onNodeWithText("Поддержка").assertDoesNotExist()
    }
}
