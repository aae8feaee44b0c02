/*
 * Stand-in for Miuix's preference rows (top.yukonga.miuix.kmp.preference), which no registry here
 * serves: a switch row, an arrow row and a dropdown row, built on BasicComponent, with the switch
 * and the dropdown menu handed on to material3.
 */
package top.yukonga.miuix.kmp.preference

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import top.yukonga.miuix.kmp.basic.BasicComponent
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** The switch and a tap anywhere on the row both report !checked. */
@Composable
fun SwitchPreference(
    title: String,
    summary: String? = null,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    startAction: @Composable (() -> Unit)? = null,
    endActions: @Composable RowScope.() -> Unit = {},
) {
    // This stub has no enabled parameter, so the row always toggles on tap; Miuix's
    // SwitchPreference takes an enabled flag that can turn the row off.
    BasicComponent(
        title = title,
        summary = summary,
        modifier = Modifier.toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange),
        startAction = startAction,
    ) {
        endActions()
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
fun ArrowPreference(
    title: String,
    summary: String? = null,
    startAction: @Composable (() -> Unit)? = null,
    endActions: @Composable RowScope.() -> Unit = {},
    onClick: () -> Unit,
) {
    BasicComponent(title, summary, Modifier.clickable(onClick = onClick), startAction) {
        endActions()
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = MiuixTheme.colorScheme.onSurfaceVariantActions)
    }
}

/** Shows items[selectedIndex]; a tap lists the items, and picking one reports its index. */
@Composable
fun OverlayDropdownPreference(
    items: List<String>,
    selectedIndex: Int,
    title: String,
    summary: String? = null,
    onSelectedIndexChange: (Int) -> Unit,
    startAction: @Composable (() -> Unit)? = null,
) {
    var expanded by remember { mutableStateOf(false) }
    BasicComponent(title, summary, Modifier.clickable { expanded = true }, startAction) {
        Text(items[selectedIndex], style = MiuixTheme.textStyles.body2, color = MiuixTheme.colorScheme.onSurfaceVariantSummary)
        Box {
            Icon(Icons.Default.ArrowDropDown, null, tint = MiuixTheme.colorScheme.onSurfaceVariantActions)
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                items.forEachIndexed { index, item ->
                    DropdownMenuItem(text = { Text(item) }, onClick = {
                        expanded = false
                        onSelectedIndexChange(index)
                    })
                }
            }
        }
    }
}
