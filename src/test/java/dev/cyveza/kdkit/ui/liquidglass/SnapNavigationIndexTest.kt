/*
 * Pins snapNavigationIndex: rounds to the nearest tab with halves going up (1.5 → 2), clamps to 0
 * through count−1 (3.7 → 3, −0.8 → 0), and throws IllegalArgumentException for a count below 1.
 */
package dev.cyveza.kdkit.ui.liquidglass

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SnapNavigationIndexTest {
    @Test
    fun roundsToTheNearestTabHalvesUpAndClamps() {
        assertEquals(3, snapNavigationIndex(2.6f, 4))
        assertEquals(1, snapNavigationIndex(1.4f, 4))
        assertEquals(2, snapNavigationIndex(1.5f, 4))
        assertEquals(3, snapNavigationIndex(3.7f, 4))
        assertEquals(0, snapNavigationIndex(-0.8f, 4))
        assertThrows(IllegalArgumentException::class.java) { snapNavigationIndex(0f, 0) }
        assertThrows(IllegalArgumentException::class.java) { snapNavigationIndex(0f, -1) }
    }
}
