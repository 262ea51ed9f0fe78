package serverstub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Stand-in for the server's reports (part of AppServer): makes small real PDFs (one page of text
 * lines, written by hand) and serves them under /files/. Commands: getReportLink ("reportId": the
 * report of a past submission, a row of data source -1: its PDF lists the row's fields) answers
 * {"reportUrl"}; sendDataItemsPDF ("items": the rows as JSON, "name", "send") makes a PDF of the
 * rows and answers {"url"}, or with send=true keeps it as mailed to the user and answers
 * {"success": true}.
 */
public class Reports {
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<byte[]> mailed = new ArrayList<>();
    private final DataSources dataSources;
    private final Supplier<String> baseUrl;

    Reports(DataSources dataSources, Supplier<String> baseUrl) {
        this.dataSources = dataSources;
        this.baseUrl = baseUrl;
    }

    void register(Map<String, AppServer.Command> commands) {
        commands.put("getReportLink", p -> {
            for (Map<String, String> row : dataSources.rows(-1)) {
                if (row.get("reportId").equals(p.get("reportId"))) {
                    List<String> lines = new ArrayList<>();
                    row.forEach((field, value) -> lines.add(field + ": " + value));
                    return Map.of("reportUrl", keep("report-" + p.get("reportId") + ".pdf", pdf(lines)));
                }
            }
            throw new AppServer.ApiError(44, "No report " + p.get("reportId"));
        });
        commands.put("sendDataItemsPDF", p -> {
            List<Map<String, String>> items = new Gson().fromJson(p.get("items"), new TypeToken<List<Map<String, String>>>() {
            }.getType());
            List<String> lines = new ArrayList<>();
            lines.add(p.get("name"));
            for (Map<String, String> item : items) {
                lines.add(String.join(", ", item.values()));
            }
            byte[] pdf = pdf(lines);
            if (Boolean.parseBoolean(p.get("send"))) {
                synchronized (mailed) {
                    mailed.add(pdf);
                }
                return Map.of("success", true);
            }
            return Map.of("url", keep("items-" + files.size() + ".pdf", pdf));
        });
    }

    /** The PDFs mailed to users. */
    public List<byte[]> getMailed() {
        synchronized (mailed) {
            return new ArrayList<>(mailed);
        }
    }

    private synchronized String keep(String name, byte[] file) {
        files.put(name, file);
        return baseUrl.get().replace("/api", "/files/") + name;
    }

    void serve(HttpExchange exchange) throws IOException {
        byte[] file;
        synchronized (this) {
            file = files.get(exchange.getRequestURI().getPath().replace("/files/", ""));
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/pdf");
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }

    /** A one-page PDF showing the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 760 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
