/*
 * Draws a bottom tab bar as three stacked layers in one BoxWithConstraints: a clickable glass row,
 * a draggable glass indicator and a display-only row of tab content. Taps and drags both go
 * through one DampedDragAnimation whose fractional value is the indicator's position in tab units,
 * and both set the shared currentIndex. A separate Animatable gathers raw drag pixels, and these
 * are turned into a small sideways shift of the whole panel. The shift springs back to zero when
 * the drag ends, and the snapped index is reported through onTabSelected.
 */
package dev.cyveza.kdkit.ui.liquidglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastCoerceIn

import com.kyant.shapes.Capsule

import dev.cyveza.kdkit.ui.theme.LocalKdDark

import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sign

/**
 * Expects tabsCount above zero, since the tab width and the indicator width both divide by it. The
 * selected index is kept internally and resynced only when selectedTabIndex differs from it.
 */
@Composable
internal fun LiquidBottomTabs(
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    tabsCount: Int,
    modifier: Modifier = Modifier,
    tabLabels: List<String>? = null,
    onTabLongClick: ((Int) -> Unit)? = null,
    onTabLongClickLabel: ((Int) -> String)? = null,
    content: @Composable (index: Int, selected: Boolean, pressed: Boolean) -> Unit
) {
    val isLight = !LocalKdDark.current

    // A 60%-alpha container tint for the current theme, used only to derive one content color that
    // every tab shares, whether or not it is selected.
    val containerTint = if (isLight) {
        Color(0xFFFAFAFA).copy(alpha = 0.6f)
    } else {
        Color(0xFF121212).copy(alpha = 0.6f)
    }
    val tabContentColor = liquidGlassContentColor(
        MaterialTheme.colorScheme.onSurfaceVariant,
        containerTint,
        MaterialTheme.colorScheme.background,
    )

    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.CenterStart,
    ) {
        val density = LocalDensity.current
        val containerPaddingPx = with(density) { 8.dp.toPx() }
        // Each tab's width in pixels, excluding the bar's 4dp padding on each side; for example, a
        // 408px width at density 1 with 4 tabs gives (408 - 8) / 4 = 100px.
        val tabWidth by rememberUpdatedState((constraints.maxWidth - containerPaddingPx) / tabsCount)

        val offsetAnimation = remember { Animatable(0f) }
        // Maps the accumulated drag pixels to a panel shift capped at 4dp. The drag is taken as a
        // fraction of the bar width, clamped to [-1, 1] and eased, with the sign kept, so a drag
        // of a full width or more gives exactly ±4dp.
        val panelOffset by remember(density, constraints.maxWidth) {
            derivedStateOf {
                val fraction = (offsetAnimation.value / constraints.maxWidth.coerceAtLeast(1))
                    .fastCoerceIn(-1f, 1f)
                with(density) { 4.dp.toPx() * sign(fraction) * EaseOut.transform(abs(fraction)) }
            }
        }

        val isLtr by rememberUpdatedState(LocalLayoutDirection.current == LayoutDirection.Ltr)
        val animationScope = rememberCoroutineScope()

        val currentIndex = remember { mutableIntStateOf(selectedTabIndex) }

        // Rebuilt when tabsCount changes so that valueRange always spans 0 to tabsCount - 1; a
        // rebuilt instance starts at the selectedTabIndex of that moment.
        val dampedDragAnimation = remember(animationScope, tabsCount) {
            DampedDragAnimation(
                animationScope = animationScope,
                initialValue = selectedTabIndex.toFloat(),
                valueRange = 0f..(tabsCount - 1).toFloat(),
                visibilityThreshold = 0.001f,
                initialScale = 1f,
                pressedScale = 1.3928571428571428f,
                onDragStarted = {},
                onDragStopped = {
                    val settledIndex = snapNavigationIndex(targetValue, tabsCount)
                    currentIndex.intValue = settledIndex
                    animateToValue(settledIndex.toFloat())
                    onTabSelected(settledIndex)
                    animationScope.launch {
                        // Springs the panel back to rest with damping ratio 1, stiffness 300 and a
                        // visibility threshold of 0.5.
                        offsetAnimation.animateTo(
                            0f,
                            spring(1f, 300f, 0.5f)
                        )
                    }
                },
                onDrag = { _, dragAmount ->
                    updateValue(
                        run {
                            // Converts pixels to tab units, mirrored for right-to-left; a 50px
                            // drag with 100px tabs moves the value by +0.5 in LTR and by -0.5 in
                            // RTL, and the result is clamped to the valid range.
                            val delta = dragAmount.x / tabWidth * if (isLtr) 1f else -1f
                            (targetValue + delta).fastCoerceIn(0f, (tabsCount - 1).toFloat())
                        }
                    )
                    animationScope.launch {
                        // Adds the raw, unmirrored drag pixels; only this sum feeds the panel
                        // shift.
                        offsetAnimation.snapTo(offsetAnimation.value + dragAmount.x)
                    }
                }
            )
        }

        // 响应外部 selectedTabIndex 变化
        LaunchedEffect(selectedTabIndex) {
            // The click and drag paths set currentIndex before the parent echoes the index back,
            // so the equality check keeps their animation from being started a second time.
            if (selectedTabIndex != currentIndex.intValue) {
                currentIndex.intValue = selectedTabIndex
                dampedDragAnimation.animateToValue(selectedTabIndex.toFloat())
            }
        }

        // 可点击的标签层
        Row(
            modifier = Modifier
                .absoluteOffset { IntOffset(panelOffset.roundToInt(), 0) }
                .liquidGlassSurface(Capsule(), isLight)
                .height(64f.dp)
                .fillMaxWidth()
                .padding(4f.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The hit-target layer draws no content; its cells carry the click handlers and tab
            // semantics, and share the same weights as the display row so that their positions
            // line up.
            repeat(tabsCount) { index ->
                LiquidBottomTab(
                    selected = currentIndex.intValue == index,
                    contentColor = tabContentColor,
                    onClick = {
                        currentIndex.intValue = index
                        dampedDragAnimation.animateToValue(index.toFloat())
                        onTabSelected(index)
                    },
                    onLongClick = onTabLongClick?.let { longClick -> { longClick(index) } },
                    onLongClickLabel = onTabLongClickLabel?.invoke(index),
                    label = tabLabels?.getOrNull(index),
                ) {}
            }
        }
        // The indicator is one tab wide because it fills 1/tabsCount of the width left after its
        // padding.
        Box(
            modifier = Modifier
                .padding(horizontal = 4f.dp)
                .graphicsLayer {
                    // In LTR, a value of 1.5 with 100px tabs puts the indicator at 150px plus the
                    // panel shift. In RTL, the offset is measured back from the layer width, so a
                    // larger value moves it left by one tab width per step.
                    if (isLtr) translationX = dampedDragAnimation.value * tabWidth + panelOffset
                    else translationX = size.width - (dampedDragAnimation.value + 1f) * tabWidth + panelOffset
                }
                .then(dampedDragAnimation.modifier)
                .liquidGlassIndicator(
                    progress = dampedDragAnimation.pressProgress,
                    light = isLight,
                    scaleX = dampedDragAnimation.scaleX,
                    scaleY = dampedDragAnimation.scaleY,
                    velocity = dampedDragAnimation.velocity,
                )
                .height(56f.dp)
                .fillMaxWidth(1f / tabsCount)
        )
        // 仅用于显示的内容层
        Row(
            modifier = Modifier
                .padding(horizontal = 4f.dp)
                .height(56f.dp)
                .fillMaxWidth()
                .clearAndSetSemantics {},
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Drawn last, so it sits above the indicator; its semantics are cleared so that
            // accessibility services see only the clickable layer. Content always gets pressed =
            // false.
            repeat(tabsCount) { index ->
                LiquidBottomTab(
                    selected = currentIndex.intValue == index,
                    contentColor = tabContentColor,
                    onClick = {},
                    interactive = false,
                ) {
                    content(index, currentIndex.intValue == index, false)
                }
            }
        }
    }
}

/**
 * Turns interactive cells into clipped, clickable Tab nodes carrying selected state and an
 * optional description; non-interactive cells get only the fill height and equal weight.
 */
@Composable
private fun RowScope.LiquidBottomTab(
    selected: Boolean,
    contentColor: Color,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    onLongClickLabel: String? = null,
    label: String? = null,
    interactive: Boolean = true,
    content: @Composable () -> Unit
) {
    // The scale is a lambda read inside graphicsLayer, so changes to it only touch the layer and
    // do not recompose the tab; the default returns 1f.
    val scale = LocalLiquidNavigationScale.current
    val clickMod = Modifier
        .then(if (interactive) Modifier.clip(Capsule()) else Modifier)
        .then(
            if (interactive) Modifier.combinedClickable(
                onLongClick = onLongClick,
                onLongClickLabel = onLongClickLabel,
                onClick = onClick,
            ) else Modifier
        )
        .then(
            if (interactive) Modifier.semantics(mergeDescendants = true) {
                this.selected = selected
                role = Role.Tab
                label?.let { contentDescription = it }
            } else Modifier
        )
        .fillMaxHeight()
        .weight(1f)
    Column(
        modifier = clickMod.graphicsLayer {
            scaleX = scale()
            scaleY = scale()
        },
        verticalArrangement = Arrangement.spacedBy(2f.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Gives the content the shared color as its default through LocalContentColor.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            content()
        }
    }
}

/**
 * Stretches the indicator along its motion. Velocity is divided by 10, then used to widen X and
 * flatten Y, each clamped to ±0.2. The border's alpha rises from 0.3 at rest to 0.54 at full
 * press.
 */
private fun Modifier.liquidGlassIndicator(
    progress: Float,
    light: Boolean,
    scaleX: Float,
    scaleY: Float,
    velocity: Float,
): Modifier {
    return this
        .graphicsLayer {
            this.scaleX = scaleX
            this.scaleY = scaleY
            val scaledVelocity = velocity / 10f
            // For example, velocity 2 gives 0.2, so scaleX is divided by 0.85 and scaleY
            // multiplied by 0.95; negative velocity narrows X and raises Y, and the clamp limits X
            // to dividing by 0.8 or 1.2.
            this.scaleX /= 1f - (scaledVelocity * 0.75f).fastCoerceIn(-0.2f, 0.2f)
            this.scaleY *= 1f - (scaledVelocity * 0.25f).fastCoerceIn(-0.2f, 0.2f)
        }
        .clip(Capsule())
        .liquidLensHighlight(progress, light)
        .border(
            1f.dp,
            Color.White.copy(alpha = 0.3f + 0.24f * progress),
            Capsule()
        )
}

private val LocalLiquidNavigationScale = compositionLocalOf<() -> Float> { { 1f } }

/**
 * Rounds to the nearest tab and clamps it into range; for 4 tabs, 2.6 gives 3 and 3.7 rounds to 4,
 * which is clamped to 3. Halves round up, so 1.5 gives 2. A non-positive count throws
 * IllegalArgumentException.
 */
internal fun snapNavigationIndex(value: Float, tabsCount: Int): Int {
    require(tabsCount > 0) { "tabsCount 必须为正：$tabsCount" }
    return value.roundToInt().coerceIn(0, tabsCount - 1)
}

/**
 * A weighted channel sum using the BT.709 luma coefficients, applied directly to the stored
 * channel values with no linearization.
 */
private fun Color.luminance(): Float = 0.2126f * red + 0.7152f * green + 0.0722f * blue

/**
 * Composites the container over the background and keeps the content color where its luminance
 * stands well apart from that glass; otherwise black on light glass and white on dark.
 */
internal fun liquidGlassContentColor(content: Color, container: Color, background: Color): Color {
    val glass = container.compositeOver(background).luminance()
    return when {
        abs(content.luminance() - glass) >= 0.4f -> content
        glass > 0.5f -> Color.Black
        else -> Color.White
    }
}

/** Clips to the shape over a translucent light or dark fill, edged by a thin line. */
internal fun Modifier.liquidGlassSurface(shape: Shape, light: Boolean): Modifier = this
    .clip(shape)
    .background(if (light) Color(0xCCFAFAFA) else Color(0xCC121212))
    .border(0.5f.dp, if (light) Color(0x1A000000) else Color(0x1AFFFFFF), shape)

/** Tints over the content, from a faint 6% at rest to 20% at full press. */
internal fun Modifier.liquidLensHighlight(progress: Float, light: Boolean): Modifier = drawWithContent {
    drawContent()
    drawRect((if (light) Color.Black else Color.White).copy(alpha = 0.06f + 0.14f * progress))
}
