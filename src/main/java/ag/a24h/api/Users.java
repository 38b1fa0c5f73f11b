/*
 * Fetches the device's network and the signed-in user, and caches them in two static fields that
 * other code reads, including Login2Activity's guest check. network leaves storing its result to
 * the caller, user stores its result itself before calling back, and subscriptions hands its list
 * to DataMain first. Each request goes through HTTPTransport, and errors reach the same loader.
 */
package ag.a24h.api;

import ag.a24h.api.models.Subscription;
import ag.a24h.tools.DataMain;
import ag.common.data.HTTPTransport;
import ag.common.data.ResponseObject;
import ag.common.models.JObject;
import ag.common.wrapper.FixProviderWrapper;

import android.net.Uri;

public class Users {
    public static Network network;
    public static User user;

    public static class Provider extends JObject {
        public String name;
    }

    public static class Network extends JObject {
        public Provider provider;
        public int promo_days;
        /**
         * Read by Login2Activity.guestStart to allow or refuse a guest start.
         */
        public boolean is_guest_allowed;
        public String support;
    }

    public static class User extends JObject {
        public String phone;
        public boolean is_guest;
        public String parental_code;
        public Provider provider;
    }

    public interface NetworkLoad extends ResponseObject.LoaderResult {
        void onLoad(Network result);
    }

    public interface UserLoad extends ResponseObject.LoaderResult {
        void onLoad(User result);
    }

    /**
     * The network the device is in; a fixed provider's name goes with the request.
     */
    public static void network(NetworkLoad loader) {
        String provider = FixProviderWrapper.getFixProvider();
        // An empty provider asks for the plain path; otherwise the name is URL-encoded, so a
        // provider "a b" becomes ?provider=a%20b.
        String path = provider.isEmpty() ? "/network" : "/network?provider=" + Uri.encode(provider);
        HTTPTransport.get(path, Network.class, loader::onLoad, loader);
    }

    public static void user(UserLoad loader) {
        HTTPTransport.get("/users/self", User.class, result -> {
            // Cached before the callback, so the loader and any code it starts already see
            // Users.user.
            user = result;
            loader.onLoad(result);
        }, loader);
    }

    /**
     * Also kept by DataMain before the loader hears of them.
     */
    public static void subscriptions(Subscription.Loader loader) {
        HTTPTransport.get("/users/self/subscriptions", Subscription[].class, result -> {
            DataMain.instance().setSubscriptions(result);
            loader.onLoad(result);
        }, loader);
    }
}
