package ag.service;

/**
 * The push messages' service: a message opens activityToStart.
 */
public class a24hFireBaseMassagingService {
    /**
     * The class name of the activity a push message opens.
     */
    public static String activityToStart;
}
