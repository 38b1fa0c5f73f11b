package ag.common.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats: the server's and the human ones.
 */
public class TimeFunc {
    /**
     * The server's format of dates such as a subscription's endAt, in UTC.
     */
    public static final String SERVER_DATE = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final Locale RU = new Locale("ru");

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static SimpleDateFormat fullDate2() {
        return utc(SERVER_DATE);
    }

    /**
     * A day as the server's schedule takes it.
     */
    public static SimpleDateFormat sysDayFormat() {
        return utc("yyyy-MM-dd");
    }

    /**
     * A duration in milliseconds as hours, minutes and seconds.
     */
    public static SimpleDateFormat timeShort() {
        return utc("HH:mm:ss");
    }

    public static SimpleDateFormat dayHumanFormat() {
        return new SimpleDateFormat("d MMMM yyyy", RU);
    }

    /**
     * A server date, or null where it can't be read.
     */
    public static Date parse(String date) {
        try {
            return fullDate2().parse(date);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
