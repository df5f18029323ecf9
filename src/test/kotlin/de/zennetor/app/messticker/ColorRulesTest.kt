/*
 * Pins the colour helpers: six-digit hex strings, in upper or lower case, become opaque ARGB ints,
 * and getDarkerColor scales each channel to 80%, e.g. 0xC8 = 200 becomes 0xA0 = 160. Toolbar text
 * comes out black on light colours such as white or FF9966 and white on dark ones such as 333333
 * or 336699.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.utils.getColor
import de.zennetor.app.messticker.utils.getDarkerColor
import de.zennetor.app.messticker.utils.getTextColorForToolbarColor
import org.junit.Assert.assertEquals
import org.junit.Test

class ColorRulesTest {
    @Test
    fun parishColoursGiveOpaqueColoursDarkerAccentsAndReadableToolbarText() {
        assertEquals(0xFFFF9966.toInt(), "ff9966".getColor())
        assertEquals(0xFF336699.toInt(), getColor("336699"))
        assertEquals(0xFFA07858.toInt(), 0xFFC8966E.toInt().getDarkerColor())
        assertEquals(0xFF000000.toInt(), 0xFFFFFFFF.toInt().getTextColorForToolbarColor())
        assertEquals(0xFF000000.toInt(), "FF9966".getColor().getTextColorForToolbarColor())
        assertEquals(0xFFFFFFFF.toInt(), "333333".getColor().getTextColorForToolbarColor())
        assertEquals(0xFFFFFFFF.toInt(), "336699".getColor().getTextColorForToolbarColor())
    }
}
