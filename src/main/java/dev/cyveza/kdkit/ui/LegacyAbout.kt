/*
 * Shows an about screen that reports the installed version and whether a newer release exists. A
 * LaunchedEffect keyed on retry reads the package's versionName, fetches the latest tag off the
 * main thread and turns the comparison into the status text. Tapping the status row either opens
 * the releases page or bumps retry, which restarts the check. The status string also decides what
 * the tap does.
 */
package dev.cyveza.kdkit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun LegacyAbout(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Besides being displayed, this text is read by the row's click handler to choose between
    // opening releases and retrying.
    var status by remember { mutableStateOf("正在检查更新…") }
    var selfVer by remember { mutableStateOf("?") }
    // Only used as the effect key: each increment cancels any running check and launches a new
    // one.
    var retry by remember { mutableStateOf(0) }

    LaunchedEffect(retry) {
        status = "正在检查更新…"
        // A null versionName or any lookup failure both leave the version as "?".
        selfVer = try { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "?" }
                  catch (_: Throwable) { "?" }
        // The fetch runs on the IO dispatcher so the UI thread never waits on the network; null
        // means the fetch failed.
        val tag = withContext(Dispatchers.IO) { UpdateApi.fetchLatestTag() }
        status = when {
            tag == null -> "检查更新失败：连不上 GitHub（点这里重试）"
            UpdateApi.isNewer(tag, selfVer) -> "有新版本 $tag（点这里去打开发布页）"
            else -> "已是最新版本（$selfVer）"
        }
    }

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .statusBarsPadding().verticalScroll(rememberScrollState()).padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("← 返回", fontSize = 14.sp, modifier = Modifier.clickable { onBack() }.padding(8.dp))
        }
        Text("关于 KdKit", fontSize = 26.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 8.dp))
        // Shows "?" until the effect has read the package info.
        Text("版本 $selfVer · MIT · 作者 sample-dev", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)

        // 更新行
        Column(
            Modifier.fillMaxWidth().padding(top = 18.dp).clip(RoundedCornerShape(14.dp))
                .background(MaterialTheme.colorScheme.surface)
                .clickable {
                    // The branch matches the status prefix, so rewording the new-version message
                    // would make this row retry instead of opening releases.
                    if (status.startsWith("有新版本")) UpdateApi.openReleases(ctx)
                    else retry++   // 点状态行：手动重新检查
                }.padding(14.dp)
        ) { Text(status, fontSize = 15.sp) }

        Spacer(Modifier.height(12.dp))
        // Opens the same releases page as the update row, regardless of check status.
        Text("项目主页", fontSize = 14.sp,
            modifier = Modifier.clickable { UpdateApi.openReleases(ctx) }.padding(vertical = 6.dp))

        Text("基线 快对 7.11.2（1880）；兼容 7.10.0 / 7.9.0 / 1865",
            modifier = Modifier.padding(top = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
}
