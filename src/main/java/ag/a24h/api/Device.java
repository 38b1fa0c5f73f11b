package ag.a24h.api;

import ag.common.tools.WinTools;

import android.provider.Settings;

public class Device {

    /**
     * The device's Android id, "" where it has none.
     */
    public static String getUniqueID() {
        String id = Settings.Secure.getString(WinTools.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
