/*
 * Drives the app's main tabs end to end against the test's account server: choosing a server from
 * the account's list, the support chat, and the update offer with its download. Each test seeds
 * the server's state through `stub` (servers, support replies, the offered version and its file),
 * launches the app with `start()`, acts on Compose semantics nodes, and then checks both the
 * screen and what the server recorded. A failed request is produced by stopping the server
 * mid-test. Robolectric's shadows read back toasts and started activities.
 */
package com.belvetec.ang.ui

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.belvetec.ang.ui.tabis.TabisSecurityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TabsJobsTest : AppStartTest() {
    /**
     * Cast so that Robolectric's `shadowOf` can read the activities the app started through the
     * application.
     */
    private val application get() = context as Application

    @Test
    fun picksAServerThatStaysSelectedAfterARestart() {
        val email = signUp()
        // Two servers exist before launch, so the picker's header reads "2 СЕРВЕРОВ"; the second
        // one, on port 8443, is the one picked.
        stub.addServer(email, "Франкфурт", "de1.example.net", 443)
        stub.addServer(email, "Амстердам", "nl1.example.net", 8443)
        start()
        rule.onNodeWithText("Сервер не выбран").assertExists()
        button("Выбрать сервер").performClick()
        rule.onNodeWithText("2 СЕРВЕРОВ").assertExists()
        rule.onNodeWithText("Амстердам").performClick()
        rule.onNodeWithText("2 СЕРВЕРОВ").assertDoesNotExist()
        rule.onNodeWithText("nl1.example.net:8443").assertExists()

        // This server is added after the list was first fetched, so the picker is refreshed before
        // a count of 3 is expected.
        stub.addServer(email, "Хельсинки", "fi1.example.net", 443)
        button("Сменить сервер").performClick()
        rule.onNodeWithText("ОБНОВИТЬ").performClick()
        rule.onNodeWithText("3 СЕРВЕРОВ").assertExists()
        rule.onNodeWithText("Хельсинки").performClick()

        // Recreating the activity checks that the choice outlives the UI: the name and host still
        // show, and the manager's stored GUID equals the one the stub generated for the last-added
        // server, Хельсинки.
        scenario!!.recreate()
        rule.onNodeWithText("Хельсинки").assertExists()
        rule.onNodeWithText("fi1.example.net:443").assertExists()
        assertEquals(stub.accounts.getValue(email).servers.last().guid, TabisSecurityManager.selectedServerGuid)
    }

    @Test
    fun anAccountWithoutServersSeesTheEmptyMessage() {
        signUp()
        start()
        button("Выбрать сервер").performClick()
        rule.onNodeWithText("Нет доступных серверов").assertExists()
    }

    @Test
    fun supportChatSendsInOrderAndKeepsTheTextOfAFailedSend() {
        val email = signUp()
        start()
        button("Поддержка").performClick()
        button("Отправить").assertIsNotEnabled()
        // Whitespace alone still counts as empty, so sending stays disabled.
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        button("Отправить").assertIsNotEnabled()

        rule.onNode(hasSetTextAction()).performTextReplacement("Здравствуйте")
        button("Отправить").performClick()
        // A support reply lands between the two user messages; the stub keeps messages in arrival
        // order, with `fromUser` false for replies.
        stub.replyAsSupport(email, "Чем помочь?")
        rule.onNode(hasSetTextAction()).performTextInput("Не подключается")
        button("Отправить").performClick()
        assertEquals(
            listOf("Здравствуйте" to true, "Чем помочь?" to false, "Не подключается" to true),
            stub.accounts.getValue(email).messages.map { it.text to it.fromUser },
        )
        // The on-screen top edges must already be ascending, so the chat shows messages oldest
        // first, from top to bottom.
        val tops = listOf("Здравствуйте", "Чем помочь?", "Не подключается").map {
            rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top
        }
        assertEquals(tops.sorted(), tops)

        // With the server down the send fails: a toast reports it, and the typed text stays in the
        // field.
        stub.stop()
        rule.onNode(hasSetTextAction()).performTextInput("Ещё вопрос")
        button("Отправить").performClick()
        assertEquals("Не удалось отправить сообщение", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Ещё вопрос").assertExists()
    }

    @Test
    fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        // Version code 2 is above the default of 1 that the next test treats as current, so the
        // offer appears.
        stub.latestVersionCode = 2
        stub.latestVersionName = "2.0"
        start()
        rule.onNodeWithText("Доступно обновление 2.0").assertExists()
        button("Обновить").performClick()

        // The download is handed on as a view intent for an APK with read permission on its URI
        // granted, and the offer banner then goes away.
        val install = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        rule.onNodeWithText("Доступно обновление 2.0").assertDoesNotExist()
    }

    @Test
    fun theCurrentVersionIsNotOfferedAndAMissingFileToastsTheFailure() {
        start()
        // With the stub's default version code of 1 nothing is offered. The app is closed before
        // the version and file are changed and it starts again.
        rule.onNodeWithText("Доступно обновление", substring = true).assertDoesNotExist()
        close()

        stub.latestVersionCode = 2
        // With no file, the download path falls through to the stub's router, which answers with a
        // 404 JSON refusal; the app toasts, starts no installer and keeps the offer.
        stub.apk = null
        start()
        button("Обновить").performClick()
        assertEquals("Не удалось загрузить обновление", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(application).nextStartedActivity)
        rule.onNodeWithText("Доступно обновление", substring = true).assertExists()
    }
}
