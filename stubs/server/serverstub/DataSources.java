package serverstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app server's data sources (part of AppServer): keeps the rows of each data
 * source by id, in memory, a row's key in "snappii_primary_key" (given in order in each data
 * source: "1", "2"...), and answers the app's commands dataSourceSelect, dataSourceAdd, dataSourceUpdate and
 * dataSourceRemove (parameter "query": the query as JSON).
 * Where items are joined by their comparators, AND before OR, with brackets; values compare as
 * numbers when both are numbers, else as text.
 */
public class DataSources {

    private final Map<Integer, List<Map<String, String>>> rows = new HashMap<>();
    private final Map<Integer, Integer> lastKeys = new HashMap<>();
    private int selectsAnswered;

    void register(Map<String, AppServer.Command> commands) {
        for (String type : List.of("Select", "Add", "Update", "Remove")) {
            commands.put("dataSource" + type, p -> answer(type, JsonParser.parseString(p.get("query")).getAsJsonObject()));
        }
    }

    /**
     * Adds the "rows" each data source of the app config lists; in their values {thisMonth} and
     * {nextMonth} become those months ("yyyy-MM") as of now.
     */
    void load(JsonArray dataSourcesConfig) {
        YearMonth now = YearMonth.now();
        for (JsonElement dataSource : dataSourcesConfig) {
            if (dataSource.getAsJsonObject().has("rows")) {
                for (JsonElement row : dataSource.getAsJsonObject().getAsJsonArray("rows")) {
                    add(dataSource.getAsJsonObject().get("id").getAsInt(), strings(JsonParser.parseString(row.toString()
                            .replace("{thisMonth}", now.toString()).replace("{nextMonth}", now.plusMonths(1).toString()))));
                }
            }
        }
    }

    /** Adds a row and gives its key. */
    public synchronized String add(int dataSourceId, Map<String, String> values) {
        Map<String, String> row = new LinkedHashMap<>(values);
        row.put("snappii_primary_key", String.valueOf(lastKeys.merge(dataSourceId, 1, Integer::sum)));
        table(dataSourceId).add(row);
        return row.get("snappii_primary_key");
    }

    /** A copy of the data source's rows. */
    public synchronized List<Map<String, String>> rows(int dataSourceId) {
        List<Map<String, String>> copy = new ArrayList<>();
        table(dataSourceId).forEach(row -> copy.add(new LinkedHashMap<>(row)));
        return copy;
    }

    public synchronized int getSelectsAnswered() {
        return selectsAnswered;
    }

    private List<Map<String, String>> table(int dataSourceId) {
        return rows.computeIfAbsent(dataSourceId, id -> new ArrayList<>());
    }

    private synchronized Map<String, Object> answer(String type, JsonObject query) throws AppServer.ApiError {
        int dataSourceId = query.get("dataSourceId").getAsInt();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        if (type.equals("Add")) {
            answer.put("snappiiPrimaryKey", add(dataSourceId, strings(query.get("values"))));
            return answer;
        }
        List<Map<String, String>> matching = new ArrayList<>();
        for (Map<String, String> row : table(dataSourceId)) {
            if (new Filter(query.getAsJsonArray("whereItems"), row).matches()) {
                matching.add(row);
            }
        }
        List<String> keys = new ArrayList<>();
        matching.forEach(row -> keys.add(row.get("snappii_primary_key")));
        switch (type) {
            case "Select":
                selectsAnswered++;
                sort(matching, query.getAsJsonArray("sortOptions"));
                long from = query.get("pageSize").getAsLong() * query.get("start").getAsLong();
                long to = Math.min(from + query.get("pageSize").getAsLong(), matching.size());
                answer.put("total", matching.size());
                answer.put("items", from < to ? matching.subList((int) from, (int) to) : List.of());
                return answer;
            case "Update":
                Map<String, String> newValues = strings(query.get("newValues"));
                matching.forEach(row -> row.putAll(newValues));
                break;
            case "Remove":
                table(dataSourceId).removeAll(matching);
                break;
            default:
                throw new AppServer.ApiError(0, "Unknown query type " + type);
        }
        answer.put("affectedPrimaryKeys", keys);
        return answer;
    }

    private static Map<String, String> strings(JsonElement values) {
        return new Gson().fromJson(values, new TypeToken<LinkedHashMap<String, String>>() {
        }.getType());
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException notNumbers) {
            return a.compareTo(b);
        }
    }

    private static void sort(List<Map<String, String>> rows, JsonArray sortOptions) {
        Comparator<Map<String, String>> order = (a, b) -> 0;
        for (JsonElement optionEl : sortOptions == null ? new JsonArray() : sortOptions) {
            JsonObject option = optionEl.getAsJsonObject();
            if (option.get("checked").getAsBoolean()) {
                String field = option.get("fieldId").getAsString();
                Comparator<Map<String, String>> byField = (a, b) -> compare(a.getOrDefault(field, ""), b.getOrDefault(field, ""));
                order = order.thenComparing(option.get("sortType").getAsString().equals("DESC") ? byField.reversed() : byField);
            }
        }
        rows.sort(order);
    }

    /** Tests a row against where items: the items become tokens (true/false, brackets, AND, OR), read by precedence. */
    private static class Filter {
        private final List<Object> tokens = new ArrayList<>();
        private int position;

        Filter(JsonArray whereItems, Map<String, String> row) throws AppServer.ApiError {
            int count = whereItems == null ? 0 : whereItems.size();
            for (int i = 0; i < count; i++) {
                JsonObject item = whereItems.get(i).getAsJsonObject();
                String condition = item.get("condition").getAsString();
                tokens.add(condition.equals("LEFT_BRACKET") ? "(" : condition.equals("RIGHT_BRACKET") ? ")" : test(item, condition, row));
                if (i < count - 1 && !condition.equals("LEFT_BRACKET")
                        && !whereItems.get(i + 1).getAsJsonObject().get("condition").getAsString().equals("RIGHT_BRACKET")) {
                    tokens.add(item.get("comparator").getAsString());
                }
            }
        }

        boolean matches() {
            return tokens.isEmpty() || or();
        }

        private boolean or() {
            boolean value = and();
            while (position < tokens.size() && tokens.get(position).equals("OR")) {
                position++;
                value = and() | value;
            }
            return value;
        }

        private boolean and() {
            boolean value = term();
            while (position < tokens.size() && tokens.get(position).equals("AND")) {
                position++;
                value = term() & value;
            }
            return value;
        }

        private boolean term() {
            Object token = tokens.get(position++);
            if (token.equals("(")) {
                boolean value = or();
                position++;
                return value;
            }
            return (Boolean) token;
        }

        private static boolean test(JsonObject item, String condition, Map<String, String> row) throws AppServer.ApiError {
            String value = row.get(item.getAsJsonObject("field").get("id").getAsString());
            JsonElement expected = item.getAsJsonObject("queryVars").get("single");
            if (value == null || expected == null) {
                return false;
            }
            int comparison = compare(value, expected.getAsString());
            switch (condition) {
                case "EQUALS":
                    return comparison == 0;
                case "GREATER_OR_EQUAL":
                    return comparison >= 0;
                case "LESS_OR_EQUAL":
                    return comparison <= 0;
                case "CONTAINS":
                    return value.toLowerCase().contains(expected.getAsString().toLowerCase());
                default:
                    throw new AppServer.ApiError(0, "Unknown condition " + condition);
            }
        }
    }
}
