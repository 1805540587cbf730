/*
 * Checks the profile screen: balance and days from the server, with cached values as the fallback,
 * plus copying the user ID, the top-up form and payment page, the terms and privacy texts, logout,
 * and the two-step account deletion with a mailed code. Each test shows `TabisProfileScreen` on
 * its own; its logout callback only sets `loggedOut`, which tests assert on or wait for. Effects
 * on the server side are read from `stub`. Results that arrive asynchronously are awaited with
 * `waitForText` or `waitUntil` before they are asserted.
 */
package com.belvetec.ang.ui.tabis

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest : StubServerTest() {
    @get:Rule
    val rule = createComposeRule()

    private var loggedOut = false

    private fun showProfile() = rule.setContent { TabisProfileScreen(isDarkTheme = true, onLogout = { loggedOut = true }) }

    /**
     * Polls for up to 5000 ms until at least one node shows exactly this text; on timeout
     * `waitUntil` throws and the test fails.
     */
    private fun waitForText(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * `topUp` returns the payment URL as its second element; `markPaid` takes the ID after the
     * URL's last '/' and credits the amount to the balance only once.
     */
    private fun pay(amount: Int) = runBlocking { stub.markPaid(TabisSecurityManager.topUp(amount).second) }

    @Test
    fun showsCachedValuesUntilTheServerAnswersAndTheSyncBadgeReloads() {
        val email = signUp()
        // With one base device at 150 ₽ a month, 300 ₽ gives 300 × 30 / 150 = 60 days.
        pay(300)
        showProfile()
        waitForText("300 ₽")
        rule.onNodeWithText("60 дн.").assertExists()
        rule.onNodeWithText(email).assertExists()
        rule.onNodeWithText(TabisSecurityManager.userCode).assertExists()

        // This payment is made while the screen is open. Tapping the sync badge reloads, giving
        // 450 × 30 / 150 = 90 days.
        pay(150)
        rule.onNodeWithText("СИНХРОНИЗИРОВАНО").performClick()
        waitForText("450 ₽")
        rule.onNodeWithText("90 дн.").assertExists()
    }

    @Test
    fun aFailedRefreshKeepsTheServerValuesShown() {
        signUp()
        pay(300)
        showProfile()
        waitForText("300 ₽")
        stub.stop()
        rule.onNodeWithText("СИНХРОНИЗИРОВАНО").performClick()
        // The badge text is awaited before the values are checked, and the last values from the
        // server, 300 ₽ and 60 days, must still be shown.
        waitForText("СИНХРОНИЗИРОВАНО")
        rule.onNodeWithText("300 ₽").assertExists()
        rule.onNodeWithText("60 дн.").assertExists()
    }

    @Test
    fun cachedAccountShowsWhileTheServerIsUnreachable() {
        val email = signUp()
        // The server is stopped before the screen appears, so only the account cached at signup
        // can be shown: nickname, e-mail, and the zero balance and days of a new account.
        stub.stop()
        showProfile()
        rule.onNodeWithText("Анна").assertExists()
        rule.onNodeWithText(email).assertExists()
        rule.onNodeWithText("0 ₽").assertExists()
        rule.onNodeWithText("0 дн.").assertExists()
    }

    @Test
    fun copyIdPutsTheUserCodeOnTheClipboard() {
        signUp()
        showProfile()
        rule.onNodeWithText("КОПИРОВАТЬ").performScrollTo().performClick()
        assertEquals(TabisSecurityManager.userCode, clipboardText())
        assertEquals("ID скопирован", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun topUpNeedsSixtyAndTheAgreementThenOpensTheUnpaidPaymentPage() {
        val email = signUp()
        showProfile()
        rule.onNodeWithText("Пополнить").performScrollTo().performClick()
        val pay = rule.onNodeWithText("Перейти к оплате")
        pay.assertIsNotEnabled()
        // The agreement checkbox is the only toggleable node; ticking it enables payment with
        // whatever amount the field already holds.
        rule.onNode(isToggleable()).performClick()
        pay.assertIsEnabled()
        // 59 is one below the minimum of 60, which the stub also enforces.
        rule.onNode(hasSetTextAction()).performTextReplacement("59")
        pay.assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("120")
        pay.performClick()
        // Waits for the stub to record the payment, then for the UI to go idle, so the payment
        // page has been opened before it is checked.
        rule.waitUntil(5_000) { stub.payments.isNotEmpty() }
        rule.waitForIdle()

        val opened = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        val payment = stub.payments.values.single()
        assertEquals("${stub.url}/pay/${payment.id}", opened.dataString)
        assertEquals(120, payment.amount)
        // The balance stays 0, because a payment counts only after `markPaid`, and this test never
        // calls it.
        assertEquals(0, stub.accounts.getValue(email).balance)
        rule.onNodeWithText("Перейти к оплате").assertDoesNotExist()
    }

    @Test
    fun termsAndPrivacyOpenAndClose() {
        showProfile()
        rule.onNodeWithText("Пользовательское соглашение").performScrollTo().performClick()
        rule.onNodeWithText("1. Предмет соглашения").assertExists()
        rule.onNodeWithText("Закрыть").performClick()
        rule.onNodeWithText("1. Предмет соглашения").assertDoesNotExist()

        rule.onNodeWithText("Политика конфиденциальности").performScrollTo().performClick()
        rule.onNodeWithText("1. Какие данные мы храним").assertExists()
        rule.onNodeWithText("Закрыть").performClick()
        rule.onNodeWithText("1. Какие данные мы храним").assertDoesNotExist()
    }

    @Test
    fun logoutClearsTheSessionAndCallsOnLogout() {
        signUp()
        showProfile()
        rule.onNodeWithText("Выйти").performScrollTo().performClick()
        rule.onNodeWithText("Выйти из аккаунта на этом устройстве?").assertExists()
        // "Выйти" labels both the profile button and the dialog's confirm button; the matcher
        // picks the clickable one inside the dialog.
        rule.onNode(hasText("Выйти") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        assertTrue(loggedOut)
        assertFalse(TabisSecurityManager.isLoggedIn)
        assertEquals("", TabisSecurityManager.userEmail)
    }

    @Test
    fun accountDeletionGoesThroughBothStepsAndTheMailedCode() {
        val email = signUp()
        showProfile()
        rule.onNodeWithText("Удалить аккаунт").performScrollTo().performClick()
        rule.onNodeWithText("Да, продолжить").performClick()
        rule.onNodeWithText("Вы уверены?").assertExists()
        rule.onNodeWithText("Отправить код").performClick()
        waitForText("Код подтверждения")
        // The stub keeps every mailed code; this reads the latest one mailed to this address for
        // deletion.
        val code = stub.lastCode(email, "delete")!!

        // `wrongCode` changes only the first digit, so the length matches and the stub answers 400
        // "Неверный код"; the account must remain.
        rule.onNode(hasSetTextAction()).performTextInput(wrongCode(code))
        rule.onNodeWithText("Удалить навсегда").performClick()
        rule.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Неверный код" }
        assertTrue(email in stub.accounts)

        rule.onNode(hasSetTextAction()).performTextReplacement(code)
        rule.onNodeWithText("Удалить навсегда").performClick()
        // The right code makes the stub delete the account and its sessions, and the screen then
        // calls `onLogout`.
        rule.waitUntil(5_000) { loggedOut }
        assertFalse(email in stub.accounts)
        assertFalse(TabisSecurityManager.isLoggedIn)
        assertEquals("Аккаунт успешно удален", ShadowToast.getTextOfLatestToast())
    }
}
