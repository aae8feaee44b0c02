/*
 * Stand-in for Miuix's basic components (top.yukonga.miuix.kmp.basic), which no registry here
 * serves: text, a title-and-summary row, cards, a divider, buttons and a floating bar, built on
 * Compose foundation and drawn in the colours of MiuixTheme.
 */
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MiuixTheme.textStyles.main,
    color: Color = LocalContentColor.current,
) {
    BasicText(text, modifier, style.copy(color = color))
}

/** A row of an optional start action, a title over a summary, then the end actions. */
@Composable
fun BasicComponent(
    title: String? = null,
    summary: String? = null,
    modifier: Modifier = Modifier,
    startAction: @Composable (() -> Unit)? = null,
    endActions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        modifier.fillMaxWidth().heightIn(min = 56.dp).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        startAction?.invoke()
        Column(Modifier.weight(1f)) {
            if (title != null) Text(title)
            if (summary != null) {
                Text(summary, style = MiuixTheme.textStyles.body2, color = MiuixTheme.colorScheme.onSurfaceVariantSummary)
            }
        }
        endActions()
    }
}

class CardColors(val color: Color, val contentColor: Color)

object CardDefaults {
    @Composable
    fun defaultColors(
        color: Color = MiuixTheme.colorScheme.surfaceContainer,
        contentColor: Color = MiuixTheme.colorScheme.onSurfaceContainer,
    ) = CardColors(color, contentColor)
}

@Composable
fun Card(
    modifier: Modifier = Modifier,
    colors: CardColors = CardDefaults.defaultColors(),
    insideMargin: PaddingValues = PaddingValues(16.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    CompositionLocalProvider(LocalContentColor provides colors.contentColor) {
        Column(
            modifier.clip(RoundedCornerShape(16.dp)).background(colors.color).padding(insideMargin),
            content = content,
        )
    }
}

@Composable
fun SmallTitle(text: String, modifier: Modifier = Modifier, insideMargin: PaddingValues) {
    Text(
        text,
        modifier.padding(insideMargin),
        style = MiuixTheme.textStyles.footnote1,
        color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
    )
}

@Composable
fun HorizontalDivider(modifier: Modifier = Modifier, thickness: Dp, color: Color) {
    Box(modifier.fillMaxWidth().height(thickness).background(color))
}

class TextButtonColors(val color: Color, val textColor: Color)

object ButtonDefaults {
    fun textButtonColors(color: Color, textColor: Color) = TextButtonColors(color, textColor)
}

@Composable
fun TextButton(
    text: String,
    onClick: () -> Unit,
    colors: TextButtonColors,
    minWidth: Dp,
    minHeight: Dp,
    insideMargin: PaddingValues,
    textStyle: TextStyle,
) {
    Box(
        Modifier
            .defaultMinSize(minWidth, minHeight)
            .clip(RoundedCornerShape(50))
            .background(colors.color)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(insideMargin),
        contentAlignment = Alignment.Center,
    ) { Text(text, style = textStyle, color = colors.textColor) }
}

@Composable
fun IconButton(onClick: () -> Unit, minHeight: Dp, minWidth: Dp, content: @Composable () -> Unit) {
    Box(
        Modifier.defaultMinSize(minWidth, minHeight).clip(CircleShape).clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** A rounded bar floating centred above the bottom edge. */
@Composable
fun FloatingNavigationBar(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxWidth().padding(bottom = 16.dp), contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .shadow(6.dp, RoundedCornerShape(50))
                .background(MiuixTheme.colorScheme.surfaceContainer)
                .padding(horizontal = 8.dp, vertical = 4.dp),
        ) { content() }
    }
}
