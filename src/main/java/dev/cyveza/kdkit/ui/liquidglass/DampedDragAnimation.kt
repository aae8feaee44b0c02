/*
 * Moves the liquid-glass indicator: value is its position in tab units, springing after
 * targetValue, and a press scales it from initialScale up to pressedScale. modifier turns a press
 * and a horizontal drag on the indicator into onDragStarted, onDrag (with the indicator's size and
 * the drag amount in pixels) and onDragStopped, each run with this animation as receiver.
 */
package dev.cyveza.kdkit.ui.liquidglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.util.lerp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DampedDragAnimation(
    private val animationScope: CoroutineScope,
    initialValue: Float,
    private val valueRange: ClosedFloatingPointRange<Float>,
    visibilityThreshold: Float,
    private val initialScale: Float,
    private val pressedScale: Float,
    private val onDragStarted: DampedDragAnimation.() -> Unit,
    private val onDragStopped: DampedDragAnimation.() -> Unit,
    private val onDrag: DampedDragAnimation.(size: IntSize, dragAmount: Offset) -> Unit,
) {
    private val valueAnimation = Animatable(initialValue, visibilityThreshold)
    private val pressAnimation = Animatable(0f, 0.001f)
    // A drag is followed closely; a settle springs with a little overshoot.
    private val dragSpec = spring(1f, 1000f, visibilityThreshold)
    private val settleSpec = spring(0.7f, 400f, visibilityThreshold)

    val value: Float get() = valueAnimation.value
    val velocity: Float get() = valueAnimation.velocity
    var targetValue by mutableFloatStateOf(initialValue)
        private set

    /** 0 at rest, 1 while pressed. */
    val pressProgress: Float get() = pressAnimation.value
    val scaleX: Float get() = lerp(initialScale, pressedScale, pressProgress)
    val scaleY: Float get() = scaleX

    /** Moves the target during a drag. */
    fun updateValue(value: Float) = animateTo(value, dragSpec)

    fun animateToValue(value: Float) = animateTo(value, settleSpec)

    private fun animateTo(value: Float, spec: AnimationSpec<Float>) {
        targetValue = value.coerceIn(valueRange)
        animationScope.launch { valueAnimation.animateTo(targetValue, spec) }
    }

    private fun press(to: Float) {
        animationScope.launch { pressAnimation.animateTo(to, spring(1f, 1000f, 0.001f)) }
    }

    val modifier: Modifier = Modifier.pointerInput(Unit) {
        awaitEachGesture {
            val down = awaitFirstDown()
            press(1f)
            onDragStarted()
            horizontalDrag(down.id) { change ->
                onDrag(size, Offset(change.positionChange().x, 0f))
                change.consume()
            }
            press(0f)
            onDragStopped()
        }
    }
}
