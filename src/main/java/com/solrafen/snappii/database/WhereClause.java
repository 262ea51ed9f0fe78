/*
 * Evaluates a list of where items against a single record. build first turns the items into an
 * infix token list, where each item's comparator becomes the operator that joins it to the next
 * item. It then reorders that list into postfix with a stack-based pass. getResult walks the
 * postfix list with a stack of booleans, testing each operand through the comparison helper. build
 * must run before getResult, and each build replaces the previous formula.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.DataSourceRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

class WhereClause {
    private List<FormulaItem> infixFormula;
    private List<FormulaItem> formula;
    /**
     * A lower number binds tighter: AND (1) is applied before OR (2); the map is refilled on each
     * build.
     */
    HashMap<String, Integer> priorities = new HashMap<>();

    public void build(List<WhereItem> queryWhereItems) {
        priorities.clear();
        priorities.put("OR", 2);
        priorities.put("AND", 1);

        List<FormulaItem> infixFormula = makeInfixNotation(queryWhereItems);
        this.formula = makePolishNotation(infixFormula);
        this.infixFormula = infixFormula;
    }

    // converts an infix formula into a post-fix formula
    // (1) Traverse infix formula
    // (2)   Operands go directly to the post-fix formula
    // (3)   Operators get deferred until we hit a higher priority operator (by using a stack)
    // (4)   "(" get placed into the stack
    // (5)   On ")" pop operators off the stack and add them to the formula until we hit a "("
    private List<FormulaItem> makePolishNotation(List<FormulaItem> infixFormula) {
        List<FormulaItem> result = new ArrayList<>();

        Queue<FormulaItem> queue = new LinkedList<>();
        Stack<FormulaItem> stack = new Stack<>();

        for (FormulaItem item : infixFormula) {
            if (item.type == FormulaItem.ItemType.OPERAND) {
                queue.add(item);
            } else if (item.type == FormulaItem.ItemType.OPERATOR) {
                // Pops stacked operators whose priority number is not greater than the new one's.
                // For a AND b OR c, OR pops AND, giving a b AND c OR. For a OR b AND c, AND waits
                // above OR, giving a b c AND OR.
                while (!stack.isEmpty() && stack.peek().type != FormulaItem.ItemType.LEFT_BRACKET &&
                        compareOperators(item, stack.peek()) >= 0) {
                    queue.add(stack.pop());
                }
                stack.push(item);
            } else if (item.type == FormulaItem.ItemType.LEFT_BRACKET) {
                stack.push(item);
            } else if (item.type == FormulaItem.ItemType.RIGHT_BRACKET) {
                while (!stack.isEmpty() && stack.peek().type != FormulaItem.ItemType.LEFT_BRACKET) {
                    queue.add(stack.pop());
                }
                if (stack.isEmpty()) {
                    // Only a ) with no matching ( throws; a leftover ( is copied to the result at
                    // the end, and getResult skips bracket items.
                    throw new IllegalArgumentException("Unbalanced brackets");
                }
                stack.pop();  // this should be a "(",  just get rid of it
            }
        }
        // All queued items come first, then the stacked operators in pop order, so the operator
        // pushed last is applied first.
        result.addAll(queue);
        // get the last operators (if any ) out of the stack
        while (!stack.isEmpty()) {
            result.add(stack.pop());
        }
        return result;
    }

    private int compareOperators(FormulaItem item1, FormulaItem item2) {

        // An operator other than OR or AND has no priority, and unboxing the null throws
        // NullPointerException.
        int item1Priority = priorities.get(item1.operator);
        int item2Priority = priorities.get(item2.operator);

        return item1Priority - item2Priority;
    }

    private List<FormulaItem> makeInfixNotation(List<WhereItem> whereItems) {
        List<FormulaItem> infixFormula = new ArrayList<>();

        for (int i = 0; i < whereItems.size(); i++) {
            WhereItem item = whereItems.get(i);

            // Bracket items carry no filter; every other item becomes an operand.
            if (item.getCondition() != AdvancedSearchCondition.LEFT_BRACKET && item.getCondition() !=AdvancedSearchCondition.RIGHT_BRACKET) {
                infixFormula.add(FormulaItem.makeOperand(item));
            }

            if (item.getCondition() == AdvancedSearchCondition.LEFT_BRACKET) {
                infixFormula.add(FormulaItem.makeLeftBracket(item));
            }
            if (item.getCondition() == AdvancedSearchCondition.RIGHT_BRACKET) {
                infixFormula.add(FormulaItem.makeRightBracket(item));
            }

            // The operator comes from the current item's comparator, except after the last item,
            // after a (, or before a ). For example, [A with AND, (, B with OR, C, )] yields A AND
            // ( B OR C ).
            if (i < whereItems.size() - 1 &&
                    item.getCondition() != AdvancedSearchCondition.LEFT_BRACKET &&
                    whereItems.get(i + 1).getCondition() != AdvancedSearchCondition.RIGHT_BRACKET) {
                infixFormula.add(FormulaItem.makeOperator(item));
            }
        }

        return infixFormula;
    }

    public static class FormulaItem {
        public enum ItemType {OPERAND, OPERATOR, LEFT_BRACKET, RIGHT_BRACKET}

        public ItemType type;
        public String operator;
        public WhereItem queryItem;

        public static FormulaItem makeOperand(WhereItem item) {
            FormulaItem operand = new FormulaItem();
            operand.type = ItemType.OPERAND;
            operand.queryItem = item;
            return operand;
        }

        public static FormulaItem makeOperator(WhereItem item) {
            FormulaItem operator = new FormulaItem();
            operator.type = ItemType.OPERATOR;
            operator.operator = item.getComparator();
            operator.queryItem = item;
            return operator;
        }

        public static FormulaItem makeLeftBracket(WhereItem item) {
            FormulaItem bracket = new FormulaItem();
            bracket.type = ItemType.LEFT_BRACKET;
            bracket.queryItem = item;
            return bracket;
        }

        public static FormulaItem makeRightBracket(WhereItem item) {
            FormulaItem bracket = new FormulaItem();
            bracket.type = ItemType.RIGHT_BRACKET;
            bracket.queryItem = item;
            return bracket;
        }
    }

    public Boolean getResult(DataSourceRecord dataSourceRecord) throws Exception {
        Stack<Boolean> stack = new Stack<>();
        for (FormulaItem item : formula) {
            if (item.type == FormulaItem.ItemType.OPERAND) {
                String dbField = item.queryItem.getField().getId();
                String dsField = dataSourceRecord.getDataMap().get(dbField);
                // A field absent from the record's map passes null to the helper.
                stack.push(LocalDSComparisonHelper.rowWasPassedFilterItem(dsField, item.queryItem));
            } else if (item.type == FormulaItem.ItemType.OPERATOR) {
                // The right operand is on top, so it is popped first.
                Boolean secondBoolean = stack.pop();
                Boolean firstBoolean = stack.pop();
                Boolean result;
                if (item.operator.equals("OR")) {
                    // Non-short-circuit | and &: both sides were already evaluated when they were
                    // pushed.
                    result = firstBoolean | secondBoolean;
                } else if (item.operator.equals("AND")) {
                    result = firstBoolean & secondBoolean;
                } else {
                    throw new Exception("Invalid formula");
                }
                stack.push(result);
            }
        }
        // An empty formula makes this pop throw EmptyStackException; values left on the stack mean
        // operands outnumbered operators.
        Boolean result = stack.pop();
        if (!stack.isEmpty()) {
            throw new Exception("Invalid result");
        }
        return result;
    }
}
