package serverstub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server's reports (part of AppServer): makes small real PDFs (one page of text
 * lines) and serves them under /files/. Commands: getReportLink ("reportId": the
 * report of a past submission, a row of data source -1: its PDF lists the row's fields) answers
 * {"reportUrl"}; sendDataItemsPDF ("items": the rows as JSON, "name", "send") makes a PDF of the
 * rows and answers {"url"}, or with send=true (mailing it to the user, which this stand-in
 * doesn't do) answers {"success": true}.
 */
public class Reports {
    private final AppServer server;

    Reports(AppServer server) {
        this.server = server;
    }

    void register(Map<String, AppServer.Command> commands) {
        commands.put("getReportLink", p -> {
            for (Map<String, String> row : server.dataSources.rows(-1)) {
                if (row.get("reportId").equals(p.get("reportId"))) {
                    List<String> lines = new ArrayList<>();
                    row.forEach((field, value) -> lines.add(field + ": " + value));
                    return Map.of("reportUrl", server.keep("report-" + p.get("reportId") + ".pdf", Pdf.of(lines)));
                }
            }
            throw new AppServer.ApiError(44, "No report " + p.get("reportId"));
        });
        commands.put("sendDataItemsPDF", p -> {
            if (Boolean.parseBoolean(p.get("send"))) {
                return Map.of("success", true);
            }
            List<Map<String, String>> items = new Gson().fromJson(p.get("items"), new TypeToken<List<Map<String, String>>>() {
            }.getType());
            List<String> lines = new ArrayList<>();
            lines.add(p.get("name"));
            for (Map<String, String> item : items) {
                lines.add(String.join(", ", item.values()));
            }
            return Map.of("url", server.keep("items-" + server.files.size() + ".pdf", Pdf.of(lines)));
        });
    }
}
