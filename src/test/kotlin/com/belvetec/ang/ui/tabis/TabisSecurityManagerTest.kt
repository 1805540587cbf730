/*
 * Calls `TabisSecurityManager` directly, with no screen, to check two things. Refusals from the
 * server and a dead connection must come back as `false` with a readable text. Login must cache
 * the account, while logout clears it but keeps `serverUrl`.
 */
package com.belvetec.ang.ui.tabis

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabisSecurityManagerTest : StubServerTest() {
    @Test
    fun refusalsAndFailuresComeBackAsReadableTexts() = runBlocking {
        signUp(email = "ann@example.com", password = "secret1")
        // Both texts are the stub's own refusal messages, passed through as the second element of
        // the pair.
        assertEquals(false to "Неверный пароль", TabisSecurityManager.login("ann@example.com", "wrong"))
        assertEquals(false to "Пользователь с таким e-mail не найден", TabisSecurityManager.login("bob@example.com", "secret1"))

        TabisSecurityManager.logout()
        // Without a session the server refuses, and the screens get nothing to show.
        assertEquals(null to emptyList<TabisDevice>(), TabisSecurityManager.fetchProfileMe())

        stub.stop()
        // With the server stopped no response arrives, so this text comes from the manager itself.
        assertEquals(false to "Сервер недоступен", TabisSecurityManager.login("ann@example.com", "secret1"))
    }

    @Test
    fun loginCachesTheAccountAndLogoutForgetsItButNotTheServer() = runBlocking {
        signUp(email = "ann@example.com", nickname = "Анна", password = "secret1")
        TabisSecurityManager.logout()
        assertTrue(TabisSecurityManager.login("ann@example.com", "secret1").first)
        assertTrue(TabisSecurityManager.isLoggedIn)
        assertEquals("Анна", TabisSecurityManager.userNickname)
        assertEquals(stub.accounts.getValue("ann@example.com").userCode, TabisSecurityManager.userCode)

        TabisSecurityManager.logout()
        assertFalse(TabisSecurityManager.isLoggedIn)
        assertEquals("", TabisSecurityManager.userNickname)
        assertNull(TabisSecurityManager.fetchProfileMe().first)
        // The server address survives logout, so the next login still reaches this stub.
        assertEquals(stub.url, TabisSecurityManager.serverUrl)
    }
}
