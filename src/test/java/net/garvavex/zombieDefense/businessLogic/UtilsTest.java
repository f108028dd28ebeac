/*
 * Checks Utils' number formatting with comma thousands separators and a "$" prefix for cash. It
 * also checks that random ints include both bounds, and that chance 0 never hits while chance 1
 * always does.
 */
package net.garvavex.zombieDefense.businessLogic;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void formatsNumbersAndCashWithThousandsSeparators() {
        assertEquals("0", Utils.formatNumber(0));
        assertEquals("999", Utils.formatNumber(999));
        assertEquals("12,345", Utils.formatNumber(12345));
        assertEquals("$1,234,567", Utils.formatCash(1234567));
    }

    @Test
    public void randomNumbersIncludeBothEndsAndChancesTheirBounds() {
        boolean min = false;
        boolean max = false;
        // A thousand draws over three values make missing either bound very unlikely.
        for (int i = 0; i < 1000; i++) {
            int value = Utils.getRandomInt(130, 132);
            assertTrue(value >= 130 && value <= 132);
            min |= value == 130;
            max |= value == 132;
            assertFalse(Utils.getChance(0));
            assertTrue(Utils.getChance(1));
        }
        assertTrue(min && max);
    }
}
