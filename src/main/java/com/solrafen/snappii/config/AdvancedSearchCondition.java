package com.solrafen.snappii.config;

/**
 * How a where item tests a field's value (CONTAINS: holds the text, in any case), or the bracket it
 * stands for.
 */
public enum AdvancedSearchCondition {
    /**
     * The brackets test no field; they group the terms between them.
     */
    EQUALS, GREATER_OR_EQUAL, LESS_OR_EQUAL, CONTAINS, LEFT_BRACKET, RIGHT_BRACKET
}
