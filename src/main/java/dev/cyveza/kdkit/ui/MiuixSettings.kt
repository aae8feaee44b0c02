/*
 * Wraps Miuix library components into settings-screen building blocks that share one look: start
 * icons tinted with the theme's primary color at 22 dp with an 8 dp gap, 16 dp text insets, and
 * cards inset 12 dp from the screen sides. The row composables have no card of their own and are
 * laid out to stack inside KdSection's card, with KdDivider between them. KdTopBar and
 * KdFloatingTabBar frame a screen. Nothing here holds state: every checked flag, selected index
 * and value comes from the caller, and every change goes back through a callback.
 */
package dev.cyveza.kdkit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.basic.BasicComponent
import top.yukonga.miuix.kmp.basic.ButtonDefaults
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.CardDefaults
import top.yukonga.miuix.kmp.basic.FloatingNavigationBar
import top.yukonga.miuix.kmp.basic.HorizontalDivider
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.basic.ScrollBehavior
import top.yukonga.miuix.kmp.basic.SmallTitle
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.basic.TextButton
import top.yukonga.miuix.kmp.basic.TopAppBar
import top.yukonga.miuix.kmp.preference.ArrowPreference
import top.yukonga.miuix.kmp.preference.OverlayDropdownPreference
import top.yukonga.miuix.kmp.preference.SwitchPreference
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun KdTopBar(
    title: String,
    subtitle: String,
    scrollBehavior: ScrollBehavior,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The same title is passed as both the collapsed and the large title, so one heading shows
    // whether scrollBehavior has the bar expanded or collapsed.
    TopAppBar(
        title = title,
        largeTitle = title,
        subtitle = subtitle,
        color = MiuixTheme.colorScheme.surface,
        scrollBehavior = scrollBehavior,
        navigationIcon = navigationIcon,
        actions = actions,
    )
}

@Composable
fun KdSection(
    title: String,
    onAll: (() -> Unit)? = null,
    onNone: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        // The 8 dp end padding keeps the header buttons off the card edge, and the title's weight
        // of 1f takes all leftover width, pushing any buttons to the end of the row.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SmallTitle(
                text = title,
                modifier = Modifier.weight(1f),
                insideMargin = PaddingValues(start = 16.dp, top = 10.dp, end = 0.dp, bottom = 2.dp),
            )
            // Each header button appears only when its callback is non-null, and they always keep
            // this order; passing neither leaves a plain title row.
            if (onAll != null) KdHeaderAction("全开", onAll)
            if (onNone != null) KdHeaderAction("全关", onNone)
        }
        // Zero inner margin lets rows reach the card edges, so each row supplies its own insets.
        Card(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            insideMargin = PaddingValues(0.dp),
        ) {
            // Content runs in a ColumnScope, so rows stack top to bottom in the order the caller
            // emits them.
            Column(Modifier.fillMaxWidth(), content = content)
        }
    }
}

@Composable
private fun KdHeaderAction(text: String, onClick: () -> Unit) {
    // The transparent background and primary text color make the button read as a link. minWidth 0
    // lets it shrink to its text, while minHeight 32 dp keeps a usable touch target.
    TextButton(
        text = text,
        onClick = onClick,
        colors = ButtonDefaults.textButtonColors(
            color = Color.Transparent,
            textColor = MiuixTheme.colorScheme.primary,
        ),
        minWidth = 0.dp,
        minHeight = 32.dp,
        insideMargin = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
        textStyle = MiuixTheme.textStyles.footnote1,
    )
}

@Composable
fun KdDivider() {
    // The 16 dp start padding matches the row text inset, so the line begins under the text rather
    // than at the card edge. The 0.35 alpha softens the outline color.
    HorizontalDivider(
        modifier = Modifier.padding(start = 16.dp),
        thickness = 0.75.dp,
        color = MiuixTheme.colorScheme.outline.copy(alpha = 0.35f),
    )
}

@Composable
fun KdToggleRow(
    icon: ImageVector,
    title: String,
    summary: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    onDetails: () -> Unit,
) {
    // checked is passed straight through and the row keeps no copy. The switch shows only what the
    // caller supplies, so the caller must feed the value from onChange back into checked for the
    // switch to move.
    SwitchPreference(
        title = title,
        summary = summary,
        checked = checked,
        onCheckedChange = onChange,
        startAction = {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(22.dp),
                tint = MiuixTheme.colorScheme.primary,
            )
        },
        endActions = {
            IconButton(
                onClick = onDetails,
                minHeight = 32.dp,
                minWidth = 32.dp,
            ) {
                // The description appends the title, so each row's info button is announced
                // differently; for example, a row titled "Wi-Fi" gets "Wi-Fi 详情".
                Icon(
                    Icons.Default.Info,
                    contentDescription = "$title 详情",
                    modifier = Modifier.size(18.dp),
                    tint = MiuixTheme.colorScheme.onSurfaceVariantActions,
                )
            }
        },
    )
}

@Composable
fun KdNavRow(icon: ImageVector, title: String, summary: String? = null, value: String? = null, onClick: () -> Unit) {
    // A null summary passes through to ArrowPreference. A tap anywhere on the row calls onClick.
    ArrowPreference(
        title = title,
        summary = summary,
        startAction = {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(22.dp),
                tint = MiuixTheme.colorScheme.primary,
            )
        },
        endActions = {
            if (value != null) {
                // The value text is shown only when value is non-null. Its 4 dp end padding keeps
                // it from touching the trailing content.
                Text(
                    text = value,
                    modifier = Modifier.padding(end = 4.dp),
                    style = MiuixTheme.textStyles.body2,
                    color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
                )
            }
        },
        onClick = onClick,
    )
}

@Composable
fun KdDropdownRow(
    icon: ImageVector,
    title: String,
    summary: String,
    items: List<String>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
) {
    // selectedIndex indexes into items, and a new choice is reported as an index rather than the
    // string. The caller stores the index and keeps it within items.
    OverlayDropdownPreference(
        items = items,
        selectedIndex = selectedIndex,
        title = title,
        summary = summary,
        onSelectedIndexChange = onSelectedIndexChange,
        startAction = {
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(22.dp),
                tint = MiuixTheme.colorScheme.primary,
            )
        },
    )
}

@Composable
fun KdNoteCard(icon: ImageVector, title: String, summary: String, warning: Boolean = false) {
    // The warning flag switches three colors together: the container, the content color and the
    // icon tint all move to the error family or stay on surface and primary. The 6 dp vertical
    // padding spaces stacked note cards apart.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        colors = CardDefaults.defaultColors(
            color = if (warning) MiuixTheme.colorScheme.errorContainer else MiuixTheme.colorScheme.surfaceContainer,
            contentColor = if (warning) MiuixTheme.colorScheme.onErrorContainer else MiuixTheme.colorScheme.onSurfaceContainer,
        ),
        insideMargin = PaddingValues(0.dp),
    ) {
        // No click handler is given, so the card shows information and cannot be tapped.
        BasicComponent(
            title = title,
            summary = summary,
            startAction = {
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(22.dp),
                    tint = if (warning) MiuixTheme.colorScheme.error else MiuixTheme.colorScheme.primary,
                )
            },
        )
    }
}

@Composable
fun KdEmptyHint(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        style = MiuixTheme.textStyles.body2,
        color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
    )
}

@Composable
fun KdFooter(text: String) {
    // The 14 dp top padding separates the footer from the card above it.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 8.dp),
        style = MiuixTheme.textStyles.footnote2,
        color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
    )
}

@Composable
fun KdRowGroup(content: @Composable ColumnScope.() -> Unit) {
    // spacedBy(0.dp) adds no gap, so grouped rows touch and any spacing or separation comes from
    // the rows themselves or from KdDivider.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(0.dp)) { content() }
}

/**
 * 浮岛底部 Tab Bar。
 *
 * @param items 每个 Tab 的 (label, icon)。
 * @param selectedIndex 当前选中下标。
 * @param onSelect 用户点击 Tab 时回调。
 */
@Composable
fun KdFloatingTabBar(
    items: List<Pair<String, ImageVector>>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    FloatingNavigationBar {
        // selectableGroup marks the tabs as a single group for accessibility services, so they are
        // treated as one set of tabs.
        Row(
            modifier = Modifier.selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each Pair is destructured into label and icon. A tab is highlighted only when its
            // index equals selectedIndex, so an out-of-range selectedIndex highlights no tab.
            items.forEachIndexed { index, (label, icon) ->
                val selected = index == selectedIndex
                // The icon and the label share one tint, so both switch color together when the
                // selection changes.
                val tint = if (selected) MiuixTheme.colorScheme.primary
                else MiuixTheme.colorScheme.onSurfaceVariantSummary
                // Every tab is a fixed 96 dp wide, so three tabs need 3 × 96 + 2 × 4 = 296 dp.
                // Because selectable comes before padding, the click area includes the 8 dp
                // vertical padding. Tapping reports the index through onSelect and does not change
                // the highlight until the caller passes a new selectedIndex.
                Column(
                    modifier = Modifier
                        .width(96.dp)
                        .selectable(
                            selected = selected,
                            role = Role.Tab,
                            onClick = { onSelect(index) },
                        )
                        .padding(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = label,
                        modifier = Modifier.size(24.dp),
                        tint = tint,
                    )
                    Text(
                        text = label,
                        color = tint,
                        style = MiuixTheme.textStyles.footnote2,
                    )
                }
            }
        }
    }
}
