/*
 * Sends JSON requests to the API over HttpURLConnection. get and post queue a request on a thread
 * pool, and send does the blocking exchange. The reply is parsed with a shared Gson and posted to
 * the main thread as either the result or an error. The base URL and the bearer token live in
 * preferences and are read on every send, so changing them affects the next request. Errors reach
 * the caller with the HTTP status and the server's message, or with 0 and a network-state message
 * when nothing usable came back.
 */
package ag.common.data;

import ag.a24h.R;
import ag.a24h.api.Message;
import ag.common.tools.GlobalVar;
import ag.common.tools.TimeFunc;
import ag.common.tools.WinTools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP and JSON transport to the API. Requests run on a background thread and their results
 * reach the callers on the main thread.
 */
public class HTTPTransport {
    private static final String TAG = "HTTPTransport";
    /**
     * A cached pool: each request takes an idle thread or a new one, with no cap on how many run
     * at once.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Dates in responses and bodies use the server's format.
     */
    public static final Gson gson = new GsonBuilder().setDateFormat(TimeFunc.SERVER_DATE).create();

    public interface Result<T> {
        void onLoad(T result);
    }

    /**
     * Carries a non-2xx status, with the error body as its message, for request to report.
     */
    static class HttpError extends IOException {
        final int code;

        HttpError(int code, String body) {
            super(body);
            this.code = code;
        }
    }

    /**
     * The "api_url" preference where one is set, else the api_url resource.
     */
    public static String getBaseUrl() {
        String url = GlobalVar.GlobalVars().getPrefStr("api_url");
        // An empty preference, as when it was never set, falls back to the build's api_url string.
        return url.isEmpty() ? WinTools.getString(R.string.api_url) : url;
    }

    public static void setBaseUrl(String url) {
        GlobalVar.GlobalVars().setPrefStr("api_url", url);
    }

    public static String getToken() {
        return GlobalVar.GlobalVars().getPrefStr("token");
    }

    public static void setToken(String token) {
        GlobalVar.GlobalVars().setPrefStr("token", token);
    }

    public static boolean tokenExist() {
        // An empty token counts as none, so send adds no Authorization header.
        return !getToken().isEmpty();
    }

    public static <T> void get(String path, Class<T> type, Result<T> result, ResponseObject.LoaderResult error) {
        request("GET", path, null, type, result, error);
    }

    public static <T> void post(String path, Object body, Class<T> type, Result<T> result, ResponseObject.LoaderResult error) {
        request("POST", path, body, type, result, error);
    }

    private static <T> void request(String method, String path, Object body, Class<T> type, Result<T> result, ResponseObject.LoaderResult error) {
        // Bound to the main looper, so callbacks run on the main thread whichever thread called
        // get or post.
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                // Gson returns null for an empty body, so a 2xx answer with no content reaches
                // result as null.
                T value = gson.fromJson(send(method, path, body), type);
                main.post(() -> result.onLoad(value));
            } catch (HttpError e) {
                // The error body is read as a Message where it can be.
                Message message = readMessage(e.getMessage());
                main.post(() -> error.onError(e.code, message));
            } catch (IOException | JsonParseException e) {
                Log.e(TAG, method + " " + path + ": " + e);
                main.post(() -> error.onError(0, new Message(WinTools.getString(R.string.error_network_state))));
            }
        });
    }

    private static Message readMessage(String body) {
        try {
            Message message = gson.fromJson(body, Message.class);
            // A blank body parses to null, so it falls through to a Message of the raw text.
            if (message != null)
                return message;
        } catch (JsonParseException e) {
            Log.e(TAG, "error body: " + body);
        }
        return new Message(body);
    }

    /**
     * Sends one request on the calling thread and returns the body of a 2xx answer; any other
     * status throws HttpError with the body.
     */
    public static String send(String method, String path, Object body) throws IOException {
        // The path is appended as it is: base "X/api" plus "/channels" gives "X/api/channels".
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            // Waits up to 10 s to connect and 20 s between reads. A timeout is an IOException,
            // which request turns into code 0.
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Accept", "application/json");
            if (tokenExist())
                connection.setRequestProperty("Authorization", "Bearer " + getToken());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            // This sends the request and blocks until the status line arrives.
            int code = connection.getResponseCode();
            Log.i(TAG, method + " " + path + " -> " + code);
            // Any status outside 200 to 299 fails: 204 passes, while 304 and 404 throw.
            if (code / 100 != 2)
                throw new HttpError(code, read(connection.getErrorStream()));
            return read(connection.getInputStream());
        } finally {
            // Disconnect runs on success and on every throw, HttpError included.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can be null when there is no error body; that reads as an empty string.
        if (in == null)
            return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1)
                out.write(buffer, 0, count);
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
