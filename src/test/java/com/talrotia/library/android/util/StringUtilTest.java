package com.talrotia.library.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

/** The quote-value formatting and parsing rules the list and quote screens rely on. */
public class StringUtilTest {

    @Test
    public void signedValuesKeepGroupingAndSign() {
        assertEquals("+1,234.50", StringUtil.formatSigned("1234.5", 2, true));
        assertEquals("-0.35", StringUtil.formatNumber(-0.345, 2, true));
        assertEquals("0.00", StringUtil.formatSigned(0, 2, true));
        // Server text with grouping commas and a percent mark still reads as a number.
        assertEquals("1,234.57", StringUtil.formatDecimal("1,234.567%", 2));
    }

    @Test
    public void unreadableValuesFormatAsEmpty() {
        assertEquals("", StringUtil.formatDecimal("--", 2));
        assertEquals("", StringUtil.formatNumber(null));
        assertEquals(7, StringUtil.parseInt("x", 7));
        assertEquals(0L, StringUtil.toLong(null).longValue());
    }

    @Test
    public void unitsFollowTheirScale() {
        assertEquals("1.23M", StringUtil.formatEnglishUnits(1234567L, 2));
        assertEquals("999", StringUtil.formatEnglishUnits(999, 2));
        assertEquals("1.23億", StringUtil.formatChineseUnits(123456789d, 2));
        assertEquals("12.35萬", StringUtil.formatChineseUnits("123,456", 2));
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals("+1.50K", StringUtil.formatWithUnit(1500d, 2, true, 1000));
            assertEquals("+999.00", StringUtil.formatWithUnit(999d, 2, true, 1000));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void csvFieldsMayBeQuoted() {
        assertArrayEquals(new String[]{"700", "1,234", "say \"hi\"", ""},
                StringUtil.parseCsvLine("700,\"1,234\",\"say \"\"hi\"\"\","));
    }

    @Test
    public void codesArePaddedAndWarrantsTakeThreeDecimals() {
        assertEquals("00700", StringUtil.padZero("700", 5));
        assertTrue(StringUtil.needsThreeDecimals("12345"));
        assertFalse(StringUtil.needsThreeDecimals("00700"));
    }
}
