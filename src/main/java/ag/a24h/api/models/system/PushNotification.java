package ag.a24h.api.models.system;

import ag.a24h.api.Users;
import ag.common.models.JObject;

import java.util.Date;

/**
 * A push message to show in the app. condition names whom it is for: none for all, "guest" or
 * "registered".
 */
public class PushNotification extends JObject {
    public String title;
    public String text;
    public String condition;
    public Date timeToLive;

    public boolean access() {
        if (condition == null || condition.isEmpty())
            return true;
        boolean guest = Users.user != null && Users.user.is_guest;
        switch (condition) {
            case "guest":
                return guest;
            case "registered":
                return Users.user != null && !guest;
            default:
                return false;
        }
    }

    public String getSkipCondition() {
        return condition;
    }
}
