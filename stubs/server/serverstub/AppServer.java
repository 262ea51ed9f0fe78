package serverstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server (the real one can't be had): a small HTTP server on this machine
 * that answers the app's API commands from its own data. A command is a form posted with "cmd"
 * and its parameters; the answer is JSON, an error {"error":{"code":N,"message":"…"}}.
 * It serves the app described by an app config JSON file (stubs/sample-app.json by default): its
 * "appVersion" for getAppVersion and the whole file for getAppConfig; for a signed-in user asking
 * for the builder's branch, the file with its "preview" keys put over it. Its data sources' rows are
 * kept and served by DataSources. Its "parentApp" is the template that customized apps are made
 * from, with each user's copy (getAppInfo). It serves the font files in stubs/fonts (named as the
 * app's assets name them) under /fonts, and tells their URLs (getFonts). It keeps the push tokens
 * devices register and the deals they mark read. A data source's "rows" in the file are its first
 * rows; reports and PDFs of rows are made by Reports. Files the config names (a PDF form's
 * template…) are served from stubs/files at /files/<name>; the config writes this server's address
 * as {server}. Payments are taken by Payments, which also answers Stripe's token call at /v1/tokens.
 */
public class AppServer {

    public static final String SAMPLE_APP = "stubs/sample-app.json";
    public static final Path FONTS = Path.of("stubs/fonts");
    private static final Path FILES = Path.of("stubs/files");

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
    /** Files the server serves at /files/name besides those of stubs/files: uploads, reports. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Submissions submissions;
    public final Users users = new Users(this);
    /** Push tokens registered by registerForNotification, by "deviceId/userId". */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** Deals marked read by markDealAsRead, by "deviceId/userId". */
    public final Map<String, Set<String>> readDeals = new ConcurrentHashMap<>();
    public final Payments payments;

    public AppServer(Path appConfigFile) throws IOException {
        appConfig = new String(Files.readAllBytes(appConfigFile), StandardCharsets.UTF_8);
        JsonObject app = JsonParser.parseString(appConfig).getAsJsonObject();
        commands.put("getAppVersion", p -> Map.of("appVersion", app.get("appVersion").getAsLong()));
        commands.put("getAppConfig", p -> {
            String config = appConfig;
            if (p.containsKey("userId") && app.has("preview")) {
                users.previewUser(p);
                JsonObject preview = app.deepCopy();
                for (Map.Entry<String, JsonElement> key : app.getAsJsonObject("preview").entrySet()) {
                    preview.add(key.getKey(), key.getValue());
                }
                config = preview.toString();
            }
            return config.replace("{server}", base());
        });
        commands.put("getAppInfo", p -> appInfo(app.getAsJsonObject("parentApp"), p));
        commands.put("getFonts", p -> {
            Map<String, String> urls = new LinkedHashMap<>();
            for (JsonElement name : JsonParser.parseString(p.get("fontNames")).getAsJsonArray()) {
                String file = name.getAsString().replace(" ", "_").toLowerCase(Locale.US) + ".ttf";
                if (Files.isRegularFile(FONTS.resolve(file))) {
                    urls.put(name.getAsString(), base() + "/fonts/" + file);
                }
            }
            return urls;
        });
        dataSources.register(commands);
        if (app.has("dataSources")) {
            dataSources.load(app.getAsJsonArray("dataSources"));
        }
        new Reports(this).register(commands);
        submissions = new Submissions(app, this);
        submissions.register(commands);
        users.register(commands);
        payments = new Payments(app, this);
        payments.register(commands);
        commands.put("registerForNotification", p -> {
            pushTokens.put(p.get("deviceId") + "/" + p.get("userId"), p.get("deviceToken"));
            return Map.of("success", true);
        });
        commands.put("markDealAsRead", p -> {
            readDeals.computeIfAbsent(p.get("deviceId") + "/" + p.get("userId"), k -> ConcurrentHashMap.newKeySet()).add(p.get("dealId"));
            return Map.of("success", true);
        });
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/api", this::handle);
        http.createContext("/files/", this::serveFile);
        http.createContext("/oauth/", exchange -> {
            users.grant(exchange.getRequestURI().getPath().substring("/oauth/".length()));
            send(exchange, "<html><body>Access given. Go back to the app.</body></html>".getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/fonts/", this::sendFont);
        http.createContext("/v1/tokens", payments::makeToken);
        http.start();
    }

    public static AppServer start(String appConfigFile) throws IOException {
        return new AppServer(Path.of(appConfigFile == null || appConfigFile.isEmpty() ? SAMPLE_APP : appConfigFile));
    }

    String base() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    /** The URL the app's processorUrl setting points at. */
    public String getUrl() {
        return base() + "/api";
    }

    public String getFileUrl(String name) {
        return base() + "/files/" + name;
    }

    /** Serves the bytes at /files/name and gives their URL. */
    String keep(String name, byte[] file) {
        files.put(name, file);
        return getFileUrl(name);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = FILES.resolve(name);
        send(exchange, files.containsKey(name) ? files.get(name) : Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
    }

    /** Answers with the bytes, or 404 for null. */
    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(bytes != null ? 200 : 404, bytes != null ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The template's version and store version, and the copy of the template the user made.
     */
    private static JsonObject appInfo(JsonObject parentApp, Map<String, String> params) throws ApiError {
        if (parentApp == null || !parentApp.get("appDbId").getAsString().equals(params.get("appDbId"))) {
            throw new ApiError(0, "No template app " + params.get("appDbId"));
        }
        JsonObject info = new JsonObject();
        info.add("version", parentApp.get("version"));
        info.add("iTunesVersion", parentApp.get("iTunesVersion"));
        for (JsonElement copy : parentApp.getAsJsonArray("customizedApps")) {
            if (copy.getAsJsonObject().get("userId").getAsString().equals(params.get("userId"))) {
                info.add("customizedApp", copy);
            }
        }
        return info;
    }

    private void sendFont(HttpExchange exchange) throws IOException {
        Path file = FONTS.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
        send(exchange, Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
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
        sendJson(exchange, status, body);
    }

    static void sendJson(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String form) {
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
