package ag.a24h.api;

import ag.common.data.HTTPTransport;
import ag.common.data.ResponseObject;
import ag.common.models.JObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Auth {

    public static class Token extends JObject {
        public String access_token;
    }

    public interface accessToken extends ResponseObject.LoaderResult {
        void onLoad(Token result);
    }

    public interface codeSent extends ResponseObject.LoaderResult {
        void onLoad(Message result);
    }

    /**
     * A known phone gives its user's id, and the server sends it a login code; an unknown one
     * gives HTTP 400.
     */
    public static void checkPhone(String phone, accessToken loader) {
        HTTPTransport.post("/auth/check", Collections.singletonMap("phone", phone), Token.class, loader::onLoad, loader);
    }

    public static void sendCode(String phone, codeSent loader) {
        HTTPTransport.post("/auth/code", Collections.singletonMap("phone", phone), Message.class, loader::onLoad, loader);
    }

    /**
     * The phone's code gives a token, which is kept before the loader hears of it.
     */
    public static void login(String phone, String code, accessToken loader) {
        Map<String, String> body = new HashMap<>();
        body.put("phone", phone);
        body.put("code", code);
        HTTPTransport.post("/auth/login", body, Token.class, result -> keep(result, loader), loader);
    }

    public static void guest(accessToken loader) {
        HTTPTransport.post("/auth/guest", Collections.emptyMap(), Token.class, result -> keep(result, loader), loader);
    }

    private static void keep(Token token, accessToken loader) {
        HTTPTransport.setToken(token.access_token);
        loader.onLoad(token);
    }
}
