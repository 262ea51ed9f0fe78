package serverstub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's server (the real one can't be had): a small HTTP server on this machine
 * that answers the app's API commands from its own data. A command is a form posted with "cmd"
 * and its parameters; the answer is JSON, an error {"error":{"code":N,"message":"…"}}.
 * It serves the app described by an app config JSON file (stubs/sample-app.json by default): its
 * "appVersion" for getAppVersion and the whole file for getAppConfig. Its data sources' rows are
 * kept and served by DataSources. Files the config names (a PDF form's template…) are served from
 * stubs/files at /files/<name>; the config writes this server's address as {server}.
 */
public class AppServer {

    public static final String SAMPLE_APP = "stubs/sample-app.json";
    public static final Path FILES = Path.of("stubs/files");

    /** A command's handler: gives the answer to serialise, or throws an ApiError. */
    public interface Command {
        Object answer(Map<String, String> params) throws ApiError;
    }

    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Map<String, Command> commands = new HashMap<>();
    private final String appConfig;
    public final DataSources dataSources = new DataSources();

    public AppServer(Path appConfigFile) throws IOException {
        appConfig = new String(Files.readAllBytes(appConfigFile), StandardCharsets.UTF_8);
        JsonObject app = JsonParser.parseString(appConfig).getAsJsonObject();
        commands.put("getAppVersion", p -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("appVersion", app.get("appVersion").getAsLong());
            answer.put("forceUpdate", false);
            return answer;
        });
        commands.put("getAppConfig", p -> appConfig.replace("{server}", getUrl().replaceFirst("/api$", "")));
        dataSources.register(commands);
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/api", this::handle);
        http.createContext("/files/", this::serveFile);
        http.start();
    }

    public static AppServer start(String appConfigFile) throws IOException {
        return new AppServer(Path.of(appConfigFile == null || appConfigFile.isEmpty() ? SAMPLE_APP : appConfigFile));
    }

    /** The URL the app's processorUrl setting points at. */
    public String getUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Command command = commands.get(params.get("cmd"));
        int status = 200;
        String body;
        try {
            if (command == null) {
                throw new ApiError(0, "Unknown command " + params.get("cmd"));
            }
            Object answer = command.answer(params);
            body = answer instanceof String ? (String) answer : gson.toJson(answer);
        } catch (ApiError e) {
            status = 400;
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", e.code);
            error.put("message", e.getMessage());
            body = gson.toJson(Map.of("error", error));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = FILES.resolve(exchange.getRequestURI().getPath().substring("/files/".length()));
        byte[] bytes = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.sendResponseHeaders(bytes != null ? 200 : 404, bytes != null ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
