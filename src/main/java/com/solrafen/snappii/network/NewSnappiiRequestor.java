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
import com.solrafen.snappii.json.adapters.primitives.BooleanAdapter;
import com.solrafen.snappii.network.commands.BaseApiRequest;
import com.solrafen.snappii.network.commands.GetTaxAndShippingCommand;
import com.solrafen.snappii.network.commands.VerifyOAuthCommand;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;
import com.solrafen.snappii.utils.Utils;

import java.io.IOException;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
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

    private static NewSnappiiRequestor sharedInstance;

    private final OkHttpClient client = HttpClientFactory.createHttpClient();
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
        FormBody.Builder form = new FormBody.Builder().add("cmd", request.getCommand());
        for (Map.Entry<String, Object> param : request.getParams().entrySet()) {
            if (param.getValue() != null) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        String url = request.getApiEndpoint() != null ? request.getApiEndpoint()
                : SnappiiApplication.getInstance().getProcessorUrl();
        int httpCode;
        String body;
        try (Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            httpCode = response.code();
            body = response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            throw new NetworkException("The server could not be reached: " + url, e);
        }
        JsonElement json;
        try {
            json = JsonParser.parseString(body);
        } catch (JsonSyntaxException e) {
            json = null;
        }
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has("error")) {
            throw SnappiiApiExceptionHelper.fromResponse(body, httpCode);
        }
        if (httpCode / 100 != 2) {
            throw new SnappiiApiException("The server answered " + httpCode, httpCode, 0);
        }
        Class<R> type = request.getResponseType();
        if (type == null) {
            return null;
        }
        if (type == String.class) {
            return (R) body;
        }
        return gson.fromJson(json, type);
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
        try {
            return new SyncCallResult(execute(command), null);
        } catch (NetworkException | SnappiiApiException e) {
            return new SyncCallResult(null, e.getMessage());
        }
    }

    /**
     * The version of the app's config on the server for a branch (2 is production).
     */
    public ConfigVersion getAppVersion(long appDbId, int branch) throws IOException {
        BaseApiRequest<JsonObject> request = new BaseApiRequest<JsonObject>() {
            @Override
            public Class<JsonObject> getResponseType() {
                return JsonObject.class;
            }

            @Override
            public String getCommand() {
                return "getAppVersion";
            }
        };
        request.getParams().put("appDbId", appDbId);
        request.getParams().put("appState", branch);
        try {
            JsonObject answer = execute(request);
            boolean forceUpdate = answer.has("forceUpdate") && answer.get("forceUpdate").getAsBoolean();
            return new ConfigVersion(answer.get("appVersion").getAsLong(), forceUpdate);
        } catch (SnappiiApiException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
