/*
 * Posts API commands to the server and turns the answers into results. execute is the path every
 * blocking call takes: it builds the form, tracks the OkHttp call so destroy can cancel it, maps
 * server errors and non-2xx codes to SnappiiApiException, and reads the body as a String or with
 * Gson. The data source, version, report and PDF calls build a request with jsonCommand, send it
 * through call or sendQuery and read the JsonObject answer. verifyOAuth and deleteSavedCard go
 * through SnappiiApiClient instead, running on an io thread and reporting on the main thread.
 */
package com.solrafen.snappii.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.json.adapters.primitives.BooleanAdapter;
import com.solrafen.snappii.network.commands.BaseApiRequest;
import com.solrafen.snappii.network.commands.DeleteSavedCardCommand;
import com.solrafen.snappii.network.commands.GetTaxAndShippingCommand;
import com.solrafen.snappii.network.commands.MakePaymentCommand;
import com.solrafen.snappii.network.commands.VerifyOAuthCommand;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking calls of the app server's API. A command is a form posted to the processor URL, with
 * "cmd" naming it and its parameters as fields; the answer is JSON, and an error is
 * {"error":{"code":N,"message":"…"}}.
 */
public class NewSnappiiRequestor {

    public static final int CODE_VERSION = 1;

    /**
     * Created lazily by getSharedInstance; that getter is synchronized, so two threads asking at
     * once get the same instance.
     */
    private static NewSnappiiRequestor sharedInstance;

    /**
     * The shared client from HttpClientFactory, so its timeouts and connection pool are common to
     * every requestor.
     */
    private final OkHttpClient client = HttpClientFactory.createHttpClient();
    /**
     * Calls now running in execute; a concurrent set because execute may run on several threads
     * while destroy iterates over it.
     */
    private final Set<Call> calls = ConcurrentHashMap.newKeySet();
    /**
     * Only fields declared as primitive boolean go through BooleanAdapter, both when answers are
     * read and when queries are written with toJson.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(boolean.class, new BooleanAdapter())
            .create();

    public static synchronized NewSnappiiRequestor getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NewSnappiiRequestor();
        }
        return sharedInstance;
    }

    @SuppressWarnings("unchecked")
    public <R> R execute(BaseApiRequest<R> request) throws NetworkException, SnappiiApiException {
        // cmd is always the first field; the params follow in their map's insertion order, so
        // getReportLink posts cmd, appDbId, then reportId.
        FormBody.Builder form = new FormBody.Builder().add("cmd", request.getCommand());
        for (Map.Entry<String, Object> param : request.getParams().entrySet()) {
            // A null parameter is left out of the form rather than sent as the text "null"; any
            // other value goes through String.valueOf, so true becomes "true" and 42L becomes
            // "42".
            if (param.getValue() != null) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        // A request's own endpoint wins; otherwise the app's processor URL is read anew on each
        // call.
        String url = request.getApiEndpoint() != null ? request.getApiEndpoint()
                : SnappiiApplication.getInstance().getProcessorUrl();
        int httpCode;
        String body;
        Call call = client.newCall(new Request.Builder().url(url).post(form.build()).build());
        // Registered before execute blocks, so destroy can cancel it while it waits; the finally
        // removes it whether the call succeeds or fails.
        calls.add(call);
        // try-with-resources closes the response once the whole body has been read as a string.
        try (Response response = call.execute()) {
            httpCode = response.code();
            body = response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            // I/O failures, including a call cancelled by destroy, become a NetworkException
            // naming the URL.
            throw new NetworkException("The server could not be reached: " + url, e);
        } finally {
            calls.remove(call);
        }
        JsonElement json;
        // A body that is not JSON is not an error in itself: json stays null, and the status code
        // and response type decide what happens.
        try {
            json = JsonParser.parseString(body);
        } catch (JsonSyntaxException e) {
            json = null;
        }
        // The error object is checked before the status, so the server's own code and message win
        // even on a 200 or a 500.
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("error")) {
            throw SnappiiApiExceptionHelper.fromResponse(body, httpCode);
        }
        // Integer division keeps only the hundreds digit: 204 gives 2 and passes, while 302 gives
        // 3 and 404 gives 4, and both throw with that status.
        if (httpCode / 100 != 2) {
            throw new SnappiiApiException("The server answered " + httpCode, httpCode, 0);
        }
        Class<R> type = request.getResponseType();
        // A null response type means the answer is not read; only the checks above apply.
        if (type == null) {
            return null;
        }
        // String requests get the body as it came, without a second parse.
        if (type == String.class) {
            return (R) body;
        }
        // Other types are bound from the tree parsed above, so the body is parsed only once.
        return gson.fromJson(json, type);
    }

    /**
     * Cancels the calls this requestor has in flight; the requestor is not used after this.
     */
    public void destroy() {
        // Cancelling makes the blocked call.execute throw, which execute reports as a
        // NetworkException.
        for (Call call : calls) {
            call.cancel();
        }
    }

    /**
     * Asks whether the user has given access to an OAuth data source; the handler hears "True"
     * when so, on the main thread.
     */
    public void verifyOAuth(Integer dataSourceId, AsyncHandler<String> handler) {
        VerifyOAuthCommand command = new VerifyOAuthCommand.Builder(SnappiiApplication.getInstance().getProcessorUrl())
                .setDataSourceId(dataSourceId)
                .setUserId(SnappiiApplication.getInstance().getUserInfo().getID())
                .setDeviceId(Utils.getDeviceId())
                .build();
        // The command runs on an io thread and the handler is called on the main thread; a
        // Throwable that is not an Exception is wrapped, so onError always gets an Exception.
        SnappiiApiClient.getInstance().execute(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handler.onSuccess(response.getResult()),
                        error -> handler.onError(error instanceof Exception ? (Exception) error : new Exception(error)));
    }

    /**
     * A call whose failure is given back, not thrown: the server's message or the network's.
     */
    public SyncCallResult getTaxAndShippingAmount(GetTaxAndShippingCommand command) {
        return syncCall(command);
    }

    public SyncCallResult makePayment(MakePaymentCommand command) {
        return syncCall(command);
    }

    /**
     * Turns execute's two checked failures into a value: the body on success, else a null body
     * with the exception's message.
     */
    private SyncCallResult syncCall(BaseApiRequest<String> command) {
        try {
            return new SyncCallResult(execute(command), null);
        } catch (NetworkException | SnappiiApiException e) {
            return new SyncCallResult(null, e.getMessage());
        }
    }

    /**
     * Asks the payment processor to forget a saved card; the handler hears its answer on the main
     * thread.
     */
    public void deleteSavedCard(DeleteSavedCardCommand command, AsyncHandler<String> handler) throws IOException {
        // Same threading and error wrapping as verifyOAuth; the handler gets the command's String
        // result.
        SnappiiApiClient.getInstance().execute(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler::onSuccess, error -> handler.onError(error instanceof Exception ? (Exception) error : new Exception(error)));
    }

    /**
     * The version of the app's config on the server for a branch (2 is production).
     */
    public ConfigVersion getAppVersion(long appDbId, int branch) throws IOException {
        BaseApiRequest<JsonObject> request = jsonCommand("getAppVersion");
        request.getParams().put("appDbId", appDbId);
        request.getParams().put("appState", branch);
        JsonObject answer = call(request);
        // forceUpdate is optional and false when missing; appVersion must be present.
        boolean forceUpdate = answer.has("forceUpdate") && answer.get("forceUpdate").getAsBoolean();
        return new ConfigVersion(answer.get("appVersion").getAsLong(), forceUpdate);
    }

    public DataSourceSelectResult dataSourceSelect(SelectDataQuery query) throws IOException, SnappiiClientException {
        return (DataSourceSelectResult) dataSourceCall(query);
    }

    public DataSourceAddResult dataSourceAdd(AddDataQuery query) throws IOException, SnappiiClientException {
        return (DataSourceAddResult) dataSourceCall(query);
    }

    public DataSourceUpdateResult dataSourceUpdate(UpdateDataQuery query) throws IOException, SnappiiClientException {
        return (DataSourceUpdateResult) dataSourceCall(query);
    }

    public DataSourceRemoveResult dataSourceRemove(RemoveDataQuery query) throws IOException, SnappiiClientException {
        return (DataSourceRemoveResult) dataSourceCall(query);
    }

    /**
     * Every query goes out with the app's loaded config, its app id and the signed-in user.
     */
    private DataSourceOperationResult dataSourceCall(DataQueryBase query) throws IOException, SnappiiClientException {
        Config config = SnappiiApplication.getConfig();
        try {
            return sendQuery(query, config, config.getAppDbId(), SnappiiApplication.getInstance().getUserInfo().getID());
        } catch (SnappiiApiException e) {
            // A refusal by the server is rethrown as SnappiiClientException, with the original
            // kept as its cause.
            throw new SnappiiClientException(e);
        }
    }

    /**
     * Sends any data source query; a query the server refuses gives a result that is not a
     * success.
     */
    public DataSourceOperationResult performQuery(DataQueryBase query, Config config, Integer appDbId, int userId)
            throws IOException {
        try {
            return sendQuery(query, config, appDbId, userId);
        } catch (SnappiiApiException e) {
            // The server's code and message are dropped; the caller gets only an empty result.
            return new DataSourceOperationResult();
        }
    }

    /**
     * The command is "dataSource" and the query's kind (Select, Add, Update, Remove), with the
     * app, the user and the query as JSON.
     */
    private DataSourceOperationResult sendQuery(DataQueryBase query, Config config, Integer appDbId, int userId)
            throws IOException, SnappiiApiException {
        // The command name comes from the query's class, so an UpdateDataQuery sends
        // dataSourceUpdate.
        BaseApiRequest<JsonObject> request = jsonCommand("dataSource" + queryKind(query));
        request.getParams().put("appDbId", appDbId);
        request.getParams().put("userId", userId);
        // The whole query travels as one JSON string in a single form field.
        request.getParams().put("query", gson.toJson(query));
        return readResult(query, execute(request), config);
    }

    /**
     * Sends several queries at once, each under its name; the answers come by the same names.
     */
    public DataSourcePackedRequestResult dataSourcePackedRequest(Map<String, DataQueryBase> queries, Config config)
            throws IOException {
        // A null config falls back to the app's, both for the app id and for reading Select rows.
        Config appConfig = config != null ? config : SnappiiApplication.getConfig();
        Map<String, Map<String, Object>> packed = new LinkedHashMap<>();
        for (Map.Entry<String, DataQueryBase> query : queries.entrySet()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("type", queryKind(query.getValue()));
            // The query object itself is stored, and the whole map becomes JSON once below:
            // {"orders": a SelectDataQuery} posts
            // queries={"orders":{"type":"Select","query":{…}}}.
            entry.put("query", query.getValue());
            packed.put(query.getKey(), entry);
        }
        BaseApiRequest<JsonObject> request = jsonCommand("dataSourcePackedRequest");
        request.getParams().put("appDbId", appConfig.getAppDbId());
        request.getParams().put("queries", gson.toJson(packed));
        JsonObject answers = call(request);
        DataSourcePackedRequestResult result = new DataSourcePackedRequestResult();
        // Answers are matched by name, so each name in queries needs its own object in the answer;
        // the result keeps the caller's names.
        for (Map.Entry<String, DataQueryBase> query : queries.entrySet()) {
            result.setResultFor(query.getKey(), readResult(query.getValue(),
                    answers.getAsJsonObject(query.getKey()), appConfig));
        }
        return result;
    }

    /**
     * The address of a submission's report file, once the server has made it.
     */
    public String getReportLink(String reportId) throws IOException {
        BaseApiRequest<JsonObject> request = jsonCommand("getReportLink");
        request.getParams().put("appDbId", SnappiiApplication.getConfig().getAppDbId());
        request.getParams().put("reportId", reportId);
        return call(request).get("reportUrl").getAsString();
    }

    /**
     * Has the server make a PDF of the rows as the control lists them, named so; with send the
     * server mails it to the user (and null is given back), else the PDF's address is.
     */
    public String sendDataItemsPDF(ArrayList<DatasourceItem> items, AdvancedControl control, String name, boolean send)
            throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        for (DatasourceItem item : items) {
            // Each row is sent as its raw field values, in the order the items were given.
            rows.add(item.getRawValues());
        }
        BaseApiRequest<JsonObject> request = jsonCommand("sendDataItemsPDF");
        request.getParams().put("appDbId", SnappiiApplication.getConfig().getAppDbId());
        request.getParams().put("userId", SnappiiApplication.getInstance().getUserInfo().getID());
        request.getParams().put("controlId", control.getControlId());
        request.getParams().put("name", name);
        request.getParams().put("send", send);
        request.getParams().put("items", gson.toJson(rows));
        JsonObject answer = call(request);
        // With send the URL is not read, and the answer only goes through execute's error checks.
        return send ? null : answer.get("url").getAsString();
    }

    /**
     * Turns a server refusal into an IOException with the same message and cause, so these JSON
     * calls report it as one checked type.
     */
    private JsonObject call(BaseApiRequest<JsonObject> request) throws IOException {
        try {
            return execute(request);
        } catch (SnappiiApiException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static String queryKind(DataQueryBase query) {
        // The class's simple name minus "DataQuery": SelectDataQuery gives "Select" and
        // RemoveDataQuery gives "Remove".
        return query.getClass().getSimpleName().replace("DataQuery", "");
    }

    private DataSourceOperationResult readResult(DataQueryBase query, JsonObject answer, Config config) {
        // Add, Update and Remove answers are bound by Gson straight into their result classes.
        if (query instanceof AddDataQuery) {
            return gson.fromJson(answer, DataSourceAddResult.class);
        } else if (query instanceof UpdateDataQuery) {
            return gson.fromJson(answer, DataSourceUpdateResult.class);
        } else if (query instanceof RemoveDataQuery) {
            return gson.fromJson(answer, DataSourceRemoveResult.class);
        }
        // Any other query is read as a Select, so success, total and an items array must all be
        // present.
        DataSourceSelectResult result = new DataSourceSelectResult();
        // getAsBoolean reads the tree directly, not through BooleanAdapter: true, or a string
        // equal to "true" in any case, gives true.
        result.setSuccess(answer.get("success").getAsBoolean());
        result.setTotal(answer.get("total").getAsInt());
        int dataSourceId = query.getDataSourceId();
        for (JsonElement row : answer.getAsJsonArray("items")) {
            DatasourceItem item = new DatasourceItem();
            item.setDataSourceId(dataSourceId);
            for (Map.Entry<String, JsonElement> field : row.getAsJsonObject().entrySet()) {
                // Each field's value is taken as text and filled in through the definition of the
                // query's data source from the given config.
                DataSourceUtils.fillDataSourceItem(config.getDataSourceById(dataSourceId), item, field.getKey(),
                        field.getValue().getAsString());
            }
            // Read from the raw values only after the loop, so all of the row's fields have been
            // filled before the key is looked up.
            item.setSnappiiPrimaryKey(item.getRawValues().get("snappii_primary_key"));
            result.getItems().add(item);
        }
        return result;
    }

    /**
     * A command whose answer is read as a JSON object.
     */
    public static BaseApiRequest<JsonObject> jsonCommand(String command) {
        // An anonymous request with no params and no endpoint, so it goes to the processor URL;
        // callers fill getParams before sending.
        return new BaseApiRequest<JsonObject>() {
            @Override
            public Class<JsonObject> getResponseType() {
                return JsonObject.class;
            }

            @Override
            public String getCommand() {
                return command;
            }
        };
    }
}
