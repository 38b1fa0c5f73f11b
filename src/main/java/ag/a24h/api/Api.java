package ag.a24h.api;

import ag.common.data.HTTPTransport;
import ag.common.data.ResponseObject;
import ag.common.models.JObject;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class Api {
    private static final String TAG = "Api";

    public static class Version extends JObject {
        public int version_code;
        public String version_name;
        public String file;
    }

    public interface VersionLoad extends ResponseObject.LoaderResult {
        void onLoad(Version result);
    }

    /**
     * Search by name on the calling thread. Gives the answer's JSON, "[]" where the request fails.
     */
    public static String searchDirect(String query) {
        try {
            return HTTPTransport.send("GET", "/search?q=" + Uri.encode(query), null);
        } catch (IOException e) {
            Log.e(TAG, "search: " + e);
            return "[]";
        }
    }

    /**
     * The newest version of the app, and the path of its file.
     */
    public static void version(VersionLoad loader) {
        HTTPTransport.get("/version", Version.class, loader::onLoad, loader);
    }
}
