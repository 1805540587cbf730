package com.belvetec.ang.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.test.core.app.ActivityScenario
import com.belvetec.ang.ui.tabis.StubServerTest
import org.junit.After
import org.junit.Rule

// Tests through the app's start, MainActivity, against the account server's stand-in.
abstract class AppStartTest : StubServerTest() {
    @get:Rule
    val rule = createEmptyComposeRule()

    var scenario: ActivityScenario<MainActivity>? = null

    // The activity starts only after the stand-in runs and the app points at it.
    fun start() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() {
        scenario?.close()
    }

    fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())

    fun button(label: String) = rule.onAllNodes(hasText(label) and hasClickAction()).onLast()
}
