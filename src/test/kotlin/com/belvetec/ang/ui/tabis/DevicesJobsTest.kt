/*
 * Checks the devices screen against the account server: the list with its count out of five,
 * adding with a chosen tariff, changing a tariff, deleting, and copying a device code. Each test
 * signs up a fresh account, which the server gives one primary device on the base tariff. It then
 * shows `TabisDevicesScreen` on its own and compares the screen with the devices `stub` has
 * stored. `addAtServer` adds devices through `TabisSecurityManager` directly, without the screen,
 * so the screen shows them only when it loads or after "ОБНОВИТЬ".
 */
package com.belvetec.ang.ui.tabis

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DevicesJobsTest : StubServerTest() {
    @get:Rule
    val rule = createComposeRule()

    private fun showDevices() = rule.setContent { TabisDevicesScreen(isDarkTheme = false) }

    private fun devicesAtStub(email: String) = stub.accounts.getValue(email).devices

    /**
     * Fails the test at once if the manager reports the add as refused; the first element of its
     * pair is the success flag.
     */
    private fun addAtServer(name: String, tariff: String = "base") = runBlocking {
        assertTrue(TabisSecurityManager.addDevice(name, tariff).first)
    }

    @Test
    fun listsDevicesWithTheCountAndShowsTheLimitAtFive() {
        signUp()
        showDevices()
        // A new account holds only the primary device: a count of 1/5, the "ОСНОВНОЕ" badge and
        // the base tariff at 150 ₽ a month.
        rule.onNodeWithText("HARDWARE TUNNELS (1/5)").assertExists()
        rule.onNodeWithText("Основное устройство").assertExists()
        rule.onNodeWithText("ОСНОВНОЕ").assertExists()
        rule.onNodeWithText("Базовый (150 ₽/мес)").assertExists()

        // Four more devices reach the stub's limit of five, so the header reads 5/5 and the add
        // button gives way to the limit notice.
        for (name in listOf("Ноутбук", "Планшет", "Телевизор", "Роутер")) addAtServer(name)
        rule.onNodeWithText("ОБНОВИТЬ").performClick()
        rule.onNodeWithText("HARDWARE TUNNELS (5/5)").assertExists()
        rule.onNodeWithText("Роутер").assertExists()
        rule.onNodeWithText("Достигнут лимит: 5 устройств").performScrollTo()
        rule.onNodeWithText("Добавить устройство").assertDoesNotExist()

        // A refresh that cannot reach the server keeps the listed devices.
        stub.stop()
        rule.onNodeWithText("ОБНОВИТЬ").performScrollTo().performClick()
        rule.onNodeWithText("HARDWARE TUNNELS (5/5)").assertExists()
        rule.onNodeWithText("Роутер").assertExists()
    }

    @Test
    fun addsADeviceWithTheChosenTariffButNotWithABlankName() {
        val email = signUp()
        showDevices()
        rule.onNodeWithText("Добавить устройство").performScrollTo().performClick()
        rule.onNodeWithText("Новое устройство").assertExists()
        rule.onNodeWithText("Готово").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithText("Готово").assertIsNotEnabled()

        // The stub trims names as they arrive, so the stored "Ноутбук" holds whether or not the
        // dialog also trims.
        rule.onNode(hasSetTextAction()).performTextReplacement("  Ноутбук ")
        rule.onNodeWithText("Премиум").performClick()
        rule.onNodeWithText("Готово").assertIsEnabled().performClick()

        rule.onNodeWithText("Новое устройство").assertDoesNotExist()
        val added = devicesAtStub(email).last()
        assertEquals("Ноутбук", added.name)
        assertEquals("premium", added.tariff)
        rule.onNodeWithText("HARDWARE TUNNELS (2/5)").assertExists()
        rule.onNodeWithText("Премиум (300 ₽/мес)").assertExists()
    }

    @Test
    fun aRefusedAddToastsTheServersTextAndKeepsTheDialogWithTheName() {
        val email = signUp()
        // Three devices added before the screen loads leave it showing four, so it still offers
        // adding. The fifth is added behind its back, so the dialog's request meets the stub's 409
        // refusal, and that refusal's text is toasted word for word.
        for (name in listOf("Ноутбук", "Планшет", "Телевизор")) addAtServer(name)
        showDevices()
        addAtServer("Роутер")
        rule.onNodeWithText("Добавить устройство").performScrollTo().performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Часы")
        rule.onNodeWithText("Готово").performClick()

        assertEquals("Достигнут лимит: 5 устройств", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Часы").assertExists()
        rule.onNodeWithText("Готово").assertIsEnabled()
        assertEquals(5, devicesAtStub(email).size)
    }

    @Test
    fun changesADevicesTariff() {
        val email = signUp()
        showDevices()
        rule.onNodeWithText("Сменить тариф").performScrollTo().performClick()
        rule.onNodeWithText("Сменить тариф: Основное устройство").assertExists()
        rule.onNodeWithText("Премиум").performClick()
        rule.onNodeWithText("Готово").performClick()

        // `single()` also confirms that the tariff change did not add a device.
        assertEquals("premium", devicesAtStub(email).single().tariff)
        rule.onNodeWithText("Премиум (300 ₽/мес)").assertExists()
    }

    @Test
    fun deletesASecondDeviceButOffersNoDeleteForThePrimary() {
        val email = signUp()
        rule.setContent { TabisDevicesScreen(isDarkTheme = true) }
        // The primary device gets no delete action, and at this point it is the only device.
        rule.onNodeWithText("Удалить устройство").assertDoesNotExist()

        addAtServer("Планшет")
        rule.onNodeWithText("ОБНОВИТЬ").performClick()
        rule.onNodeWithText("Удалить устройство").performScrollTo().performClick()
        rule.onNodeWithText("Удалить устройство «Планшет»?").assertExists()
        // The match is on exact text, so only the confirm button labelled "Удалить" is clicked,
        // not "Удалить устройство".
        rule.onNodeWithText("Удалить").performClick()

        assertEquals(listOf("Основное устройство"), devicesAtStub(email).map { it.name })
        rule.onNodeWithText("Планшет").assertDoesNotExist()
        rule.onNodeWithText("HARDWARE TUNNELS (1/5)").assertExists()
    }

    @Test
    fun copiesADeviceCode() {
        val email = signUp()
        showDevices()
        // The token is the stub's 10-character code; the first node that shows it is clicked.
        val token = devicesAtStub(email).single().token
        rule.onAllNodesWithText(token).onFirst().performScrollTo().performClick()
        assertEquals(token, clipboardText())
        assertEquals("Код устройства скопирован", ShadowToast.getTextOfLatestToast())
    }
}
