package dev.cyveza.kdkit

import android.content.Intent
import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeUp
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Drives each part of the start screen as a user would. */
@RunWith(RobolectricTestRunner::class)
class KdKitScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val servers = mutableListOf<Process>()

    @After
    fun stopServers() = servers.forEach { it.destroy() }

    private fun node(text: String) = rule.onNodeWithText(text)
    /**
     * Scrolls first, because rows can lie below the visible part of the scrolling column.
     */
    private fun tap(text: String) = node(text).performScrollTo().performClick()
    private fun toggle(title: String) = rule.onNode(isToggleable() and hasText(title))
    private fun floatingTab(label: String) = rule.onNode(isSelectable() and hasText(label))

    /**
     * Polls for up to 15 000 ms until at least one node carries the text. waitUntil throws if the
     * time runs out.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun pickBar(style: String) {
        tap("底栏样式")
        // Takes the last match, because while the menu is open the current style's name shows
        // twice (see dropdownListsBarStylesAndSwapsTheBar).
        rule.onAllNodesWithText(style).onLast().performClick()
    }

    /** Starts the release-server stand-in, as the README does, and waits until it listens. */
    private fun releaseServer(port: Int, vararg tags: String) {
        val java = System.getProperty("java.home") + "/bin/java"
        val process = ProcessBuilder(java, "stubs/ReleaseServer.java", "$port", *tags).redirectErrorStream(true).start()
        servers += process
        // The server prints its single line only after server.start(), so once this read returns
        // it accepts connections.
        process.inputStream.bufferedReader().readLine()
    }

    /**
     * Binds port 0 to obtain a free port, then closes it, so a connection to that port fails until
     * a server is started on it.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    @Test
    fun topBarShowsTitlesAndCollapsesOnScroll() {
        node("设置组件示例").assertIsDisplayed()
        rule.onAllNodesWithText("KdKit").assertCountEquals(1)
        rule.onNodeWithContentDescription("主页").assertIsDisplayed()
        rule.onNodeWithContentDescription("检查更新").assertIsDisplayed()
        rule.onNode(hasScrollAction()).performTouchInput { swipeUp() }
        node("设置组件示例").assertIsNotDisplayed()
        // assertCountEquals counts nodes in the tree, not visible ones. After the collapse the
        // small title is present alongside the large one, so the count rises from 1 to 2.
        rule.onAllNodesWithText("KdKit").assertCountEquals(2)
    }

    @Test
    fun togglesFlipAllOnAllOffAndShowDetails() {
        // 定位 starts off because checked[1] begins false.
        toggle("定位").assertIsOff().performClick().assertIsOn().performClick().assertIsOff()
        node("全开").performClick()
        listOf("通知", "定位", "应用锁").forEach { toggle(it).assertIsOn() }
        node("全关").performClick()
        listOf("通知", "定位", "应用锁").forEach { toggle(it).assertIsOff() }
        rule.onNodeWithContentDescription("定位 详情").performClick()
        node("只在使用时读取大致位置。").performScrollTo().assertIsDisplayed()
        node("定位 详情").assertIsDisplayed()
    }

    @Test
    fun navRowShowsValueAndOpensAbout() {
        node("1.0.0").assertExists()
        tap("版本与更新")
        node("关于 KdKit").assertIsDisplayed()
    }

    @Test
    fun dropdownListsBarStylesAndSwapsTheBar() {
        floatingTab("设置").assertIsSelected()
        tap("底栏样式")
        // While the menu is open, the current style shows both as the row's value and as a menu
        // entry; the other style shows once.
        rule.onAllNodesWithText("浮岛").assertCountEquals(2)
        rule.onAllNodesWithText("液态玻璃").assertCountEquals(1).onFirst().performClick()
        rule.onAllNodesWithText("浮岛").assertCountEquals(0)
        node("液态玻璃").assertIsDisplayed()
        // With the liquid bar, the tabs are found by content description rather than by text.
        rule.onAllNodesWithText("设置").assertCountEquals(0)
        rule.onNodeWithContentDescription("设置").assertIsSelected()
    }

    @Test
    fun notesHintAndFooterFollowTheState() {
        node("点 ⓘ 查看开关详情").assertExists()
        node("已开启 2 / 3 项").assertExists()
        node("全部关闭").assertDoesNotExist()
        node("全关").performClick()
        node("全部关闭").assertExists()
        node("已开启 0 / 3 项").assertExists()
        rule.onNodeWithContentDescription("通知 详情").performClick()
        node("点 ⓘ 查看开关详情").assertDoesNotExist()
        node("通知 详情").assertExists()
    }

    @Test
    fun floatingBarTabsSwitchThePage() {
        floatingTab("关于").performClick()
        node("关于 KdKit").assertIsDisplayed()
        floatingTab("关于").assertIsSelected()
        floatingTab("设置").performClick()
        node("设置组件示例").assertIsDisplayed()
    }

    @Test
    fun liquidBarTapsDragsAndLongPresses() {
        pickBar("液态玻璃")
        // A long press only records the label in the footer; the page stays on settings.
        rule.onNodeWithContentDescription("关于").performTouchInput { longClick() }
        node("已开启 2 / 3 项 · 长按了「关于」").assertExists()
        node("关于 KdKit").assertDoesNotExist()
        rule.onNodeWithContentDescription("关于").performClick()
        node("关于 KdKit").assertIsDisplayed()
        node("← 返回").performClick()
        rule.onNodeWithContentDescription("设置").assertIsSelected()
        // The indicator sits over tab 0: dragging it 0.7 of a tab to the right settles on tab 1.
        rule.onNodeWithContentDescription("设置").performTouchInput { swipe(center, center + Offset(width * 0.7f, 0f)) }
        // Lets the indicator's spring settle and the page change before the asserts.
        rule.waitForIdle()
        node("关于 KdKit").assertIsDisplayed()
        rule.onNodeWithContentDescription("关于").assertIsSelected()
        // The window narrows to half: a drag of 0.7 of the new tab width to the left settles on tab 0.
        rule.runOnUiThread {
            // Padding the content view on the right by half its width narrows the bar. The next
            // drag then checks that the snap follows the new tab width rather than the old one.
            rule.activity.requireViewById<View>(android.R.id.content).run { setPadding(0, 0, width / 2, 0) }
        }
        rule.onNodeWithContentDescription("关于").performTouchInput { swipe(center, center - Offset(width * 0.7f, 0f)) }
        rule.waitForIdle()
        rule.onNodeWithContentDescription("设置").assertIsSelected()
    }

    @Test
    fun aboutReportsUpdatesOpensReleasesRetriesAndGoesBack() {
        // Nothing listens on this port yet, so the first check fails and shows the retry text.
        val port = freePort()
        System.setProperty("kdkit.update.api", "http://127.0.0.1:$port")
        tap("版本与更新")
        waitFor("检查更新失败：连不上 GitHub（点这里重试）")
        // The server answers with the last tag, v1.2.0, which is newer than the installed 1.0.0.
        releaseServer(port, "v0.9.0", "v1.2.0")
        node("检查更新失败：连不上 GitHub（点这里重试）").performClick()
        waitFor("有新版本 v1.2.0（点这里去打开发布页）")
        node("有新版本 v1.2.0（点这里去打开发布页）").performClick()
        val releases = "https://github.com/sample-dev/KdKit/releases"
        // Robolectric records started activities, and nextStartedActivity hands them out one at a
        // time. The call after 项目主页 therefore gets that second intent.
        shadowOf(rule.activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(releases, it.dataString)
        }
        node("项目主页").performClick()
        assertEquals(releases, shadowOf(rule.activity).nextStartedActivity.dataString)
        node("← 返回").performClick()

        // A fresh server whose tag equals the installed version, so isNewer is false and the
        // up-to-date text shows.
        val latest = freePort()
        releaseServer(latest, "1.0.0")
        System.setProperty("kdkit.update.api", "http://127.0.0.1:$latest")
        tap("版本与更新")
        waitFor("已是最新版本（1.0.0）")
        node("← 返回").performClick()
        node("版本与更新").assertIsDisplayed()
    }
}
