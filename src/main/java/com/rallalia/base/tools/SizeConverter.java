/*
 * Formats a byte count with a unit, dividing by 1024 until the value drops below 1024 or the unit
 * reaches TB.
 */
package com.rallalia.base.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public enum SizeConverter {
    /** A byte count in the largest unit that keeps it at 1 or more, trailing zeros trimmed: 1536 gives "1.5KB". */
    BTrim;

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public String convert(float size) {
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Rounds to two decimals before trimming: 1024 gives "1KB", and 1000 stays "1000B".
        return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + UNITS[unit];
    }
}
