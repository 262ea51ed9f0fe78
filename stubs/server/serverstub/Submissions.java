package serverstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: keeps the forms submitted and the files uploaded, and answers a
 * submission as the form's "serverResponse" in the app config asks: {"type": "message", "text"},
 * {"type": "html", "text"}, {"type": "url", "text"}, {"type": "report"} (a PDF of the submitted
 * values, served for download) or {"type": "error", "code", "text"}; without one the answer is a
 * plain status.
 */
public class Submissions {

    private final List<Map<String, String>> submitted = new ArrayList<>();
    private AppServer.ApiError nextError;
    private final JsonObject app;
    private final AppServer server;

    Submissions(JsonObject app, AppServer server) {
        this.app = app;
        this.server = server;
    }

    void register(Map<String, AppServer.Command> commands) {
        commands.put("submitForm", this::submit);
        commands.put("uploadFile", params -> {
            String name = "upload-" + server.files.size() + "-" + params.get("fileName");
            return Map.of("url", server.keep(name, Base64.getDecoder().decode(params.get("data"))));
        });
    }

    /** The next submission is refused with this error, whatever the form. */
    public synchronized void failNextWith(int code, String message) {
        nextError = new AppServer.ApiError(code, message);
    }

    public synchronized List<Map<String, String>> getSubmitted() {
        return new ArrayList<>(submitted);
    }

    private synchronized Object submit(Map<String, String> params) throws AppServer.ApiError {
        if (nextError != null) {
            AppServer.ApiError error = nextError;
            nextError = null;
            throw error;
        }
        JsonObject response = findResponse(app.get("tabs"), params.get("formId"));
        String type = response != null && response.has("type") ? response.get("type").getAsString() : "status";
        String text = response != null && response.has("text") ? response.get("text").getAsString() : "";
        if ("error".equals(type)) {
            throw new AppServer.ApiError(response.get("code").getAsInt(), text);
        }
        submitted.add(params);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("responseType", "report".equals(type) ? "status" : type);
        answer.put("result", text);
        if ("report".equals(type)) {
            String name = "report-" + submitted.size() + ".pdf";
            List<String> lines = new ArrayList<>();
            lines.add("Form " + params.get("formId"));
            for (Map.Entry<String, JsonElement> value : JsonParser.parseString(params.get("data")).getAsJsonObject().entrySet()) {
                lines.add(value.getKey() + ": " + value.getValue());
            }
            answer.put("reports", List.of(Map.of("type", "PDF", "url", server.keep(name, Pdf.of(lines)), "name", name)));
        }
        return answer;
    }

    /**
     * The "serverResponse" of the form (a tab or control) with that id, searched through the
     * config.
     */
    private static JsonObject findResponse(JsonElement element, String formId) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                JsonObject found = findResponse(item, formId);
                if (found != null) {
                    return found;
                }
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            boolean isForm = formId.equals(text(object, "controlId")) || formId.equals(text(object, "tabId"));
            JsonObject form = object.has("formView") ? object.getAsJsonObject("formView") : object;
            if (isForm && form.has("serverResponse")) {
                return form.getAsJsonObject("serverResponse");
            }
            for (Map.Entry<String, JsonElement> child : object.entrySet()) {
                JsonObject found = findResponse(child.getValue(), formId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : null;
    }
}
