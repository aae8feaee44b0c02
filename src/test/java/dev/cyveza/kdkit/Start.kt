package dev.cyveza.kdkit

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: launches MainActivity under Robolectric, which stands in for the
 * Android host, and prints what the settings page and then the About page show.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        println(rule.onRoot().printToString())
        rule.onNodeWithText("版本与更新").performScrollTo().performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("正在检查更新…").fetchSemanticsNodes().isEmpty() }
        println(rule.onRoot().printToString())
    }
}
