/*
 * The project's theme: material3's and Miuix's colour schemes, dark or light (following the
 * system unless told), with LocalKdDark telling the liquid-glass bar which one is in force.
 */
package dev.cyveza.kdkit.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.theme.darkColorScheme as miuixDarkColorScheme
import top.yukonga.miuix.kmp.theme.lightColorScheme as miuixLightColorScheme

val LocalKdDark = compositionLocalOf { false }

@Composable
fun KdTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalKdDark provides dark) {
        MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
            MiuixTheme(colors = if (dark) miuixDarkColorScheme() else miuixLightColorScheme(), content = content)
        }
    }
}
