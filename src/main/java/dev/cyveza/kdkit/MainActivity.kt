/*
 * The app's start: one short settings screen in the project's theme that puts every building block
 * to work. Its state lives in the screen: which page shows (settings or About), the bottom bar's
 * style, each switch, the row whose details show and the last long-pressed tab.
 */
package dev.cyveza.kdkit

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import dev.cyveza.kdkit.ui.KdDivider
import dev.cyveza.kdkit.ui.KdDropdownRow
import dev.cyveza.kdkit.ui.KdEmptyHint
import dev.cyveza.kdkit.ui.KdFloatingTabBar
import dev.cyveza.kdkit.ui.KdFooter
import dev.cyveza.kdkit.ui.KdNavRow
import dev.cyveza.kdkit.ui.KdNoteCard
import dev.cyveza.kdkit.ui.KdRowGroup
import dev.cyveza.kdkit.ui.KdSection
import dev.cyveza.kdkit.ui.KdToggleRow
import dev.cyveza.kdkit.ui.KdTopBar
import dev.cyveza.kdkit.ui.LegacyAbout
import dev.cyveza.kdkit.ui.liquidglass.LiquidBottomTabs
import dev.cyveza.kdkit.ui.theme.KdTheme
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.MiuixScrollBehavior
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * Hosts the settings screen. setContent wraps it in KdTheme, so the Miuix colour scheme and
 * LocalKdDark are already provided when KdKitScreen reads MiuixTheme.colorScheme.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { KdTheme { KdKitScreen() } }
    }
}

/**
 * One switch's fixed texts. details is shown in a note card after the row's trailing callback
 * picks this toggle.
 */
private class Toggle(val icon: ImageVector, val title: String, val summary: String, val details: String)

/**
 * Positions here pair with checked by index, and checked starts with exactly three values. Adding
 * a toggle without adding a start value in checked would make checked[i] go out of range.
 */
private val toggles = listOf(
    Toggle(Icons.Default.Notifications, "通知", "新消息提醒", "收到新消息时在通知栏提醒。"),
    Toggle(Icons.Default.LocationOn, "定位", "按位置推荐", "只在使用时读取大致位置。"),
    Toggle(Icons.Default.Lock, "应用锁", "打开时验证", "每次打开应用都需要验证身份。"),
)
/**
 * A tab's position is its page number: 0 shows settings and 1 shows LegacyAbout. Both tab bars
 * report positions into this list.
 */
private val tabs = listOf("设置" to Icons.Default.Settings, "关于" to Icons.Default.Info)
/**
 * barStyle indexes this list. 0 draws the floating bar, and any other value draws the liquid-glass
 * bar.
 */
private val barStyles = listOf("浮岛", "液态玻璃")

@Composable
private fun KdKitScreen() {
    /**
     * Set by the top bar's info button, the version row, both tab bars and LegacyAbout's back
     * action, which returns it to 0.
     */
    var page by remember { mutableIntStateOf(0) }
    var barStyle by remember { mutableIntStateOf(0) }
    /**
     * A snapshot list, so fill and indexed writes recompose the footer and the all-off warning.
     * The start values true, false, true make the footer read 2 / 3.
     */
    val checked = remember { mutableStateListOf(true, false, true) }
    /**
     * Null until an info tap, after which it keeps the last picked toggle. Nothing here clears it.
     */
    var details by remember { mutableStateOf<Toggle?>(null) }
    /**
     * Only the liquid-glass bar's long-click sets this; the floating bar has no long-press
     * callback here.
     */
    var longPressed by remember { mutableStateOf<String?>(null) }
    /**
     * Shared by the top bar, which reads its offset, and the scrolling column, which feeds scroll
     * deltas into it.
     */
    val scrollBehavior = MiuixScrollBehavior()
    val scrollState = rememberScrollState()
    val context = LocalContext.current
    /**
     * Read once and kept across recompositions, then shown as the version row's value.
     */
    val version = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
    Box(Modifier.fillMaxSize().background(MiuixTheme.colorScheme.surface)) {
        // Page 1 replaces the whole column, top bar included. The tab bar below is drawn outside
        // this if, so it stays over both pages.
        if (page == 1) LegacyAbout(onBack = { page = 0 })
        else Column(Modifier.fillMaxSize()) {
            KdTopBar(
                title = "KdKit",
                subtitle = "设置组件示例",
                scrollBehavior = scrollBehavior,
                navigationIcon = { Icon(Icons.Default.Home, "主页", tint = MiuixTheme.colorScheme.primary) },
                actions = {
                    IconButton(onClick = { page = 1 }, minHeight = 40.dp, minWidth = 40.dp) {
                        Icon(Icons.Default.Info, "检查更新")
                    }
                },
            )
            // nestedScroll comes before verticalScroll so the bar's connection sees each delta
            // first: an upward scroll collapses the bar before the content moves. The 112 dp
            // bottom padding keeps the last rows clear of the overlaid tab bar.
            Column(
                Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection)
                    .verticalScroll(scrollState)
                    .padding(bottom = 112.dp),
            ) {
                // The all and none actions overwrite every entry at once.
                KdSection("开关", onAll = { checked.fill(true) }, onNone = { checked.fill(false) }) {
                    toggles.forEachIndexed { i, toggle ->
                        if (i > 0) KdDivider()
                        // The switch reads and writes the same index i as its toggle.
                        KdToggleRow(toggle.icon, toggle.title, toggle.summary, checked[i], { checked[i] = it }) {
                            details = toggle
                        }
                    }
                }
                // Appears only while every entry is false. For example, after the none action the
                // footer reads 0 / 3 and this card shows.
                if (checked.none { it }) KdNoteCard(Icons.Default.Warning, "全部关闭", "所有开关都关了", warning = true)
                // Once an info tap has set details, its card replaces the hint for good.
                details?.let { KdNoteCard(it.icon, "${it.title} 详情", it.details) } ?: KdEmptyHint("点 ⓘ 查看开关详情")
                KdSection("界面") {
                    KdRowGroup {
                        KdDropdownRow(Icons.Default.Menu, "底栏样式", "底部导航栏", barStyles, barStyle) { barStyle = it }
                        KdDivider()
                        // Opens About just as the top bar's info button does.
                        KdNavRow(Icons.Default.Info, "版本与更新", "检查新版本", value = version) { page = 1 }
                    }
                }
                // With the start values this reads "已开启 2 / 3 项". After a long press on the About
                // tab it gains " · 长按了「关于」".
                KdFooter("已开启 ${checked.count { it }} / ${toggles.size} 项" + (longPressed?.let { " · 长按了「$it」" } ?: ""))
            }
        }
        // Placed after the page content in the Box, so the bar draws on top of whichever page
        // shows.
        Box(Modifier.align(Alignment.BottomCenter)) {
            if (barStyle == 0) KdFloatingTabBar(tabs, page) { page = it }
            else LiquidBottomTabs(
                selectedTabIndex = page,
                onTabSelected = { page = it },
                tabsCount = tabs.size,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
                tabLabels = tabs.map { it.first },
                onTabLongClick = { longPressed = tabs[it].first },
            ) { index, _, _ ->
                Icon(tabs[index].second, null)
                // The content lambda gets the tab index and draws that tab's icon and label.
                Text(tabs[index].first, style = MiuixTheme.textStyles.footnote2)
            }
        }
    }
}
