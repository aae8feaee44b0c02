/*
 * Stand-in for Miuix's TopAppBar and ScrollBehavior (top.yukonga.miuix.kmp.basic), which no
 * registry here serves: a bar whose large title and subtitle shrink away as the content below
 * scrolls up, leaving the small title, and come back as it scrolls down to the top.
 */
package top.yukonga.miuix.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** Collapses the bar: scrolling up takes height from it first, scrolling down gives it back last. */
class ScrollBehavior {
    /** Minus the large title's height, set when the bar is measured. */
    var heightOffsetLimit by mutableFloatStateOf(0f)
    var heightOffset by mutableFloatStateOf(0f)
    val collapsedFraction: Float get() = if (heightOffsetLimit != 0f) heightOffset / heightOffsetLimit else 0f

    val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource) =
            if (available.y < 0f) consume(available.y) else Offset.Zero

        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource) =
            if (available.y > 0f) consume(available.y) else Offset.Zero
    }

    private fun consume(dy: Float): Offset {
        val old = heightOffset
        heightOffset = (old + dy).coerceIn(heightOffsetLimit, 0f)
        return Offset(0f, heightOffset - old)
    }
}

/**
 * This stub takes no arguments and never settles the bar: it stays wherever the scroll left it.
 * Miuix's MiuixScrollBehavior accepts snap and fling animation specs and uses them to settle the
 * bar.
 */
@Composable
fun MiuixScrollBehavior(): ScrollBehavior = remember { ScrollBehavior() }

@Composable
fun TopAppBar(
    title: String,
    largeTitle: String,
    subtitle: String,
    color: Color,
    scrollBehavior: ScrollBehavior,
    navigationIcon: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    Column(Modifier.fillMaxWidth().background(color)) {
        Row(
            Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            navigationIcon()
            Box(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                if (scrollBehavior.collapsedFraction > 0.5f) Text(title, style = MiuixTheme.textStyles.title3)
            }
            actions()
        }
        Column(
            Modifier
                .fillMaxWidth()
                .clipToBounds()
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints.copy(maxHeight = Constraints.Infinity))
                    scrollBehavior.heightOffsetLimit = -placeable.height.toFloat()
                    val height = (placeable.height + scrollBehavior.heightOffset).roundToInt().coerceAtLeast(0)
                    layout(placeable.width, height) { placeable.place(0, height - placeable.height) }
                }
                .padding(start = 24.dp, end = 24.dp, bottom = 12.dp),
        ) {
            Text(largeTitle, style = MiuixTheme.textStyles.title1)
            Text(subtitle, style = MiuixTheme.textStyles.body2, color = MiuixTheme.colorScheme.onSurfaceVariantSummary)
        }
    }
}
