/*
 * The About screen's update check: asks the releases API for the project's latest release tag,
 * compares versions and opens the releases page. The API's base address is the system property
 * kdkit.update.api, so that runs and tests can point it at a server on this machine.
 */
package dev.cyveza.kdkit.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object UpdateApi {
    private const val RELEASES_PAGE = "https://github.com/sample-dev/KdKit/releases"

    /** Blocks; null on any failure: no connection, a time-out, a status other than 200, no tag. */
    fun fetchLatestTag(): String? = try {
        val base = System.getProperty("kdkit.update.api", "https://api.github.com")
        val conn = URL("$base/repos/sample-dev/KdKit/releases/latest").openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        try {
            if (conn.responseCode != 200) null
            else JSONObject(conn.inputStream.bufferedReader().readText()).optString("tag_name").ifEmpty { null }
        } finally {
            conn.disconnect()
        }
    } catch (_: Exception) {
        null
    }

    /**
     * Compares the dot-separated numbers after an optional leading v, part by part; a missing or
     * non-numeric part counts as 0, so v1.2 equals 1.2.0 and any release is later than "?".
     */
    fun isNewer(tag: String, current: String): Boolean {
        fun parts(version: String) = version.trim().removePrefix("v").split('.').map { it.toIntOrNull() ?: 0 }
        val latest = parts(tag)
        val installed = parts(current)
        for (i in 0 until maxOf(latest.size, installed.size)) {
            val diff = latest.getOrElse(i) { 0 } - installed.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }

    fun openReleases(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(RELEASES_PAGE)))
    }
}
