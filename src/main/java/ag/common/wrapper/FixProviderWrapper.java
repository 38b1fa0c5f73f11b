package ag.common.wrapper;

/**
 * The provider name that the network request sends, where a device's provider is fixed.
 */
public class FixProviderWrapper extends Wrapper {
    private static String fixProvider = "";

    public static void setFixProvider(String provider) {
        fixProvider = provider;
    }

    public static String getFixProvider() {
        return fixProvider;
    }
}
