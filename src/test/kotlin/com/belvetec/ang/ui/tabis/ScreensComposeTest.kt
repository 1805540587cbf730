package com.belvetec.ang.ui.tabis

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensComposeTest {
    @get:Rule
    val rule = createComposeRule()

    @Before
    fun setUp() {
        TabisSecurityManager.init(ApplicationProvider.getApplicationContext())
        // Nothing listens there: the screens compose without a server.
        TabisSecurityManager.serverUrl = "http://127.0.0.1:1"
    }

    @Test
    fun profileScreenShowsItsResourceTexts() {
        rule.setContent { TabisProfileScreen(isDarkTheme = true, onLogout = {}) }
        rule.onNodeWithText("Профиль").assertIsDisplayed()
        rule.onNodeWithText("Пользовательское соглашение").assertExists()
    }

    @Test
    fun devicesScreenShowsItsResourceTexts() {
        rule.setContent { TabisDevicesScreen(isDarkTheme = false) }
        rule.onNodeWithText("Устройства").assertIsDisplayed()
        rule.onNodeWithText("Добавить устройство").assertIsDisplayed()
    }
}
