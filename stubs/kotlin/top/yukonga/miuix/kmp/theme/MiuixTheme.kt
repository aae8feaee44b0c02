/*
 * Stand-in for Miuix's theme (top.yukonga.miuix.kmp.theme), which no registry here serves: the
 * colour scheme, light and dark, and the text styles that the project reads, provided to the
 * content by MiuixTheme.
 */
package top.yukonga.miuix.kmp.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class Colors(
    val surface: Color,
    val onSurface: Color,
    val primary: Color,
    val outline: Color,
    val onSurfaceVariantActions: Color,
    val onSurfaceVariantSummary: Color,
    val surfaceContainer: Color,
    val onSurfaceContainer: Color,
    val error: Color,
    val errorContainer: Color,
    val onErrorContainer: Color,
)

fun lightColorScheme() = Colors(
    surface = Color(0xFFF7F7F7), onSurface = Color.Black, primary = Color(0xFF3482FF),
    outline = Color(0xFFD9D9D9), onSurfaceVariantActions = Color(0xFF8C8C8C),
    onSurfaceVariantSummary = Color(0xFF737373), surfaceContainer = Color.White,
    onSurfaceContainer = Color.Black, error = Color(0xFFE94634),
    errorContainer = Color(0xFFFDE8E6), onErrorContainer = Color(0xFF8C1D12),
)

fun darkColorScheme() = Colors(
    surface = Color.Black, onSurface = Color(0xFFF2F2F2), primary = Color(0xFF277AF7),
    outline = Color(0xFF404040), onSurfaceVariantActions = Color(0xFF9E9E9E),
    onSurfaceVariantSummary = Color(0xFF8C8C8C), surfaceContainer = Color(0xFF242424),
    onSurfaceContainer = Color(0xFFF2F2F2), error = Color(0xFFF25B4A),
    errorContainer = Color(0xFF3D1B17), onErrorContainer = Color(0xFFFFB4A9),
)

class TextStyles(
    val title1: TextStyle = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.Bold),
    val title3: TextStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold),
    val main: TextStyle = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Medium),
    val body2: TextStyle = TextStyle(fontSize = 14.sp),
    val footnote1: TextStyle = TextStyle(fontSize = 13.sp),
    val footnote2: TextStyle = TextStyle(fontSize = 11.sp),
)

private val LocalColors = staticCompositionLocalOf { lightColorScheme() }
private val LocalTextStyles = staticCompositionLocalOf { TextStyles() }

@Composable
fun MiuixTheme(colors: Colors = lightColorScheme(), content: @Composable () -> Unit) {
    // Text styles are always the default TextStyles() here, since this stub has no text-style
    // parameter; Miuix's MiuixTheme accepts one alongside the colours.
    CompositionLocalProvider(
        LocalColors provides colors,
        LocalTextStyles provides TextStyles(),
        LocalContentColor provides colors.onSurface,
        content = content,
    )
}

object MiuixTheme {
    val colorScheme: Colors @Composable get() = LocalColors.current
    val textStyles: TextStyles @Composable get() = LocalTextStyles.current
}
