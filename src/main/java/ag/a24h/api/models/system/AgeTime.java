package ag.a24h.api.models.system;

/**
 * Access to 18+ content for an hour after the parental PIN was given.
 */
public class AgeTime {
    private static final long ACCESS_TIME = 3600 * 1000L;
    private static long accessTime = 0;

    public static void setAccessTime() {
        accessTime = System.currentTimeMillis();
    }

    public static boolean notAccess() {
        return accessTime == 0 || System.currentTimeMillis() - accessTime > ACCESS_TIME;
    }
}
