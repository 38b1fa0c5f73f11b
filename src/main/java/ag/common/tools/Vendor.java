package ag.common.tools;

import ag.a24h.R;

import android.os.Build;

/**
 * The device maker, from android.os.Build and the build's resource flags.
 */
public class Vendor {

    private static boolean flag(int id) {
        return WinTools.getContext().getResources().getBoolean(id);
    }

    private static boolean maker(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    public static String getManufactory() {
        return Build.MANUFACTURER;
    }

    public static boolean isWildRed() {
        return flag(R.bool.wildred) || maker("WildRed");
    }

    /**
     * 0 on other makers; on Xiaomi 1 for a Mi TV set, 2 for a Mi Box and 3 for other models.
     */
    public static int isXiaomi() {
        if (!maker("Xiaomi"))
            return 0;
        String model = Build.MODEL.toUpperCase().replace(" ", "");
        if (model.startsWith("MITV"))
            return 1;
        if (model.startsWith("MIBOX"))
            return 2;
        return 3;
    }

    public static boolean isSony() {
        return maker("Sony");
    }

    public static boolean isHaier() {
        return maker("Haier");
    }

    public static boolean isHiBox() {
        return maker("HiBox");
    }

    public static boolean isIconBit() {
        return maker("iconBIT");
    }

    public static boolean isSelenga() {
        return maker("Selenga");
    }

    public static boolean isYandex() {
        return maker("Yandex");
    }

    /**
     * The build made for Sber devices.
     */
    public static boolean isSberValue() {
        return flag(R.bool.sber);
    }

    public static boolean AllWinner() {
        return Build.HARDWARE.startsWith("sun") || maker("Allwinner");
    }

    /**
     * Devices whose AC3 sound fails on the full stream.
     */
    public static boolean fixAC3() {
        return flag(R.bool.fix_ac3);
    }
}
