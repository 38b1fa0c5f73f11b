package ag.common.data;

import ag.a24h.api.Message;

public class ResponseObject {

    /**
     * The error side of every API callback. code is the HTTP status, or 0 when the server could
     * not be reached or its answer could not be read.
     */
    public interface LoaderResult {
        void onError(int code, Message message);
    }
}
