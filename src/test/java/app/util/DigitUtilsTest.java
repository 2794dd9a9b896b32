/*
 * Checks getOnlyDigit followed by makeOrderNumber. When the digits kept from the input number
 * exactly eight, they become four digits, a hyphen and four digits. Seven or nine digits come back
 * unsplit, input without digits comes back unchanged, and null becomes an empty string.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Order numbers typed on the splash screen, as OrderResultActivity turns them into the lookup's number. */
@RunWith(RobolectricTestRunner.class)
public class DigitUtilsTest {

    private static String orderNumber(String typed) {
        return DigitUtils.makeOrderNumber(DigitUtils.getOnlyDigit(typed));
    }

    @Test
    public void onlyEightDigitsAreSplitAndOtherInputPassesAsTyped() {
        assertEquals("2024-0501", orderNumber("2024-05-01"));
        assertEquals("2024-0501", orderNumber("No. 20240501 "));
        assertEquals("1234567", orderNumber("123-4567"));
        assertEquals("123456789", orderNumber("12345678 9"));
        assertEquals("ABCD", orderNumber("ABCD"));
        // A null input yields an empty string.
        assertEquals("", orderNumber(null));
    }
}
