package com.belvetec.ang.ui

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here: MainActivity under Robolectric against the account server's stand-in.
 * It prints what the screen shows, then plays the steps given in -Dsteps (separated by ';'):
 * `tap:TEXT`, `type:LABEL=VALUE` (`{code}` is the code last mailed by the stand-in), printing the
 * screen after each. Not part of the test suite; the README gives the command.
 */
@RunWith(RobolectricTestRunner::class)
class TabisAppRun : AppStartTest() {
    @Test
    fun run() {
        start()
        show("start")
        // Steps are split on ';', trimmed, and empty ones dropped. Without -Dsteps only the start
        // screen is printed.
        for (step in System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            // A step without ':' throws here and ends the run. Any verb other than tap is handled
            // as type.
            val (verb, arg) = step.split(':', limit = 2)
            if (verb == "tap") {
                val target = button(arg)
                // Only what lies in a scrolling screen can be scrolled to; the bottom bar can't.
                runCatching { target.performScrollTo() }
                target.performClick()
            } else {
                val (label, value) = arg.split('=', limit = 2)
                // {code} takes the newest mail in the outbox, whatever its address or purpose.
                // Before any mail it becomes empty.
                val text = value.replace("{code}", stub.outbox.lastOrNull()?.code.orEmpty())
                // The label can also match other editable fields; the last match in tree order is
                // the one typed into.
                rule.onAllNodes(hasText(label) and hasSetTextAction()).onLast().performTextReplacement(text)
            }
            // The screen is printed only after recomposition settles, so it shows the result of
            // the step.
            rule.waitForIdle()
            show(step)
        }
    }

    private fun show(title: String) {
        println("== $title")
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, "  ") }
    }

    /**
     * Prints the Text and EditableText of each node, one level deeper per generation. Nodes
     * without text print nothing, but their children are still walked.
     */
    private fun print(node: SemanticsNode, indent: String) {
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        if (texts.isNotEmpty()) println(indent + texts.joinToString(" | "))
        node.children.forEach { print(it, "$indent  ") }
    }
}
