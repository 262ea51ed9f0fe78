/*
 * Checks WhereClause on its own. matches builds a clause from the given items and evaluates it
 * against one fixed in-memory record, so each assertion is one truth-table entry over ROW.
 */
package com.solrafen.snappii.database;

import static com.solrafen.snappii.config.AdvancedSearchCondition.EQUALS;
import static com.solrafen.snappii.config.AdvancedSearchCondition.GREATER_OR_EQUAL;
import static com.solrafen.snappii.config.AdvancedSearchCondition.LEFT_BRACKET;
import static com.solrafen.snappii.config.AdvancedSearchCondition.LESS_OR_EQUAL;
import static com.solrafen.snappii.config.AdvancedSearchCondition.RIGHT_BRACKET;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.LocalDataSourceRecord;
import com.solrafen.snappii.database.query.SelectDataQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WhereClauseTest {

    /**
     * a is 1 while b and c are 0, so the three-item cases tell AND-first grouping apart from
     * left-to-right grouping. age holds numeric text and name the single letter b.
     */
    private static final Map<String, String> ROW = Map.of("a", "1", "b", "0", "c", "0", "age", "10", "name", "b");

    private static WhereItem term(String field, AdvancedSearchCondition condition, String value, String comparator) {
        return new WhereItem(new DataField(field), condition, value, comparator);
    }

    /**
     * The same ROW is used for every call; only the items differ.
     */
    private static boolean matches(WhereItem... items) throws Exception {
        WhereClause clause = new WhereClause();
        clause.build(List.of(items));
        LocalDataSourceRecord record = new LocalDataSourceRecord();
        record.setDataMap(ROW);
        return clause.getResult(record);
    }

    @Test
    public void andBindsBeforeOrAndBracketsRegroup() throws Exception {
        // a OR b AND c reads as a OR (b AND c), which is true. Bracketing (a OR b) AND c makes it
        // false, because c is 0. b OR (a AND c = 0) is true through the bracket.
        assertTrue(matches(term("a", EQUALS, "1", "OR"), term("b", EQUALS, "1", "AND"), term("c", EQUALS, "1", "AND")));
        assertFalse(matches(SelectDataQuery.makeBracket(LEFT_BRACKET, "AND"), term("a", EQUALS, "1", "OR"),
                term("b", EQUALS, "1", "AND"), SelectDataQuery.makeBracket(RIGHT_BRACKET, "AND"), term("c", EQUALS, "1", "AND")));
        assertTrue(matches(term("b", EQUALS, "1", "OR"), SelectDataQuery.makeBracket(LEFT_BRACKET, "AND"),
                term("a", EQUALS, "1", "AND"), term("c", EQUALS, "0", "AND"), SelectDataQuery.makeBracket(RIGHT_BRACKET, "AND")));
    }

    @Test
    public void numbersCompareAsNumbersTextAsTextAndAMissingFieldMatchesNothing() throws Exception {
        // Age 10 against 9 compares as numbers, so 10 >= 9 holds, whereas as text 10 would sort
        // before 9. 10.0 equals 10 as a number.
        assertTrue(matches(term("age", GREATER_OR_EQUAL, "9", "AND")));
        assertFalse(matches(term("age", LESS_OR_EQUAL, "9", "AND")));
        assertTrue(matches(term("age", EQUALS, "10.0", "AND")));
        // Name b lies between a and b as text. city is absent from ROW, so neither EQUALS Paris
        // nor <= Paris matches, and their OR is false.
        assertTrue(matches(term("name", GREATER_OR_EQUAL, "a", "AND"), term("name", LESS_OR_EQUAL, "b", "AND")));
        assertFalse(matches(term("name", LESS_OR_EQUAL, "a", "AND")));
        assertFalse(matches(term("city", EQUALS, "Paris", "OR"), term("city", LESS_OR_EQUAL, "Paris", "AND")));
    }
}
