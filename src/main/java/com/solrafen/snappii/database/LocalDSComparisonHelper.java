/*
 * Decides one where item for one row value; a missing value on either side fails the item instead
 * of matching.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.config.WhereItem;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Tests one row value against one where item on the device: numbers compare as numbers, other
 * values as text.
 */
class LocalDSComparisonHelper {

    static boolean rowWasPassedFilterItem(String value, WhereItem whereItem) {
        String expected = whereItem.getQueryVars().get("single");
        if (value == null || expected == null) {
            return false;
        }
        // Both sides must parse as numbers to compare numerically: "10" against "9" gives 1 as
        // numbers but -1 as text; CONTAINS ignores this and matches text case-insensitively.
        int comparison = NumberUtils.isParsable(value) && NumberUtils.isParsable(expected)
                ? Double.compare(Double.parseDouble(value), Double.parseDouble(expected))
                : value.compareTo(expected);
        switch (whereItem.getCondition()) {
            case EQUALS:
                return comparison == 0;
            case GREATER_OR_EQUAL:
                return comparison >= 0;
            case LESS_OR_EQUAL:
                return comparison <= 0;
            case CONTAINS:
                return value.toLowerCase().contains(expected.toLowerCase());
            default:
                // Any other condition is rejected.
                throw new IllegalArgumentException("Not a comparison: " + whereItem.getCondition());
        }
    }
}
