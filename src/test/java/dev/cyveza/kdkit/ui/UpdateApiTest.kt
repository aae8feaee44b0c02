/*
 * Checks UpdateApi without the network. isNewer is given tags that differ in digit count, prefix,
 * length, and a non-numeric version. fetchLatestTag is pointed at a port nothing listens on and
 * must return null; the property is cleared afterwards.
 */
package dev.cyveza.kdkit.ui

import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateApiTest {
    @Test
    fun isNewerComparesNumberByNumber() {
        // 10 beats 9 because the parts compare as numbers, not as text.
        assertTrue(UpdateApi.isNewer("1.10.0", "1.9.2"))
        assertFalse(UpdateApi.isNewer("1.9.2", "1.10.0"))
        assertFalse(UpdateApi.isNewer("v1.2", "1.2.0"))
        assertTrue(UpdateApi.isNewer("v1.2.1", "1.2"))
        assertTrue(UpdateApi.isNewer("0.0.1", "?"))
        assertFalse(UpdateApi.isNewer("1.0.0", "1.0.0"))
    }

    @Test
    fun fetchLatestTagIsNullWhenNothingListens() {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("kdkit.update.api", "http://127.0.0.1:$port")
        try {
            assertNull(UpdateApi.fetchLatestTag())
        } finally {
            System.clearProperty("kdkit.update.api")
        }
    }
}
