/*
 * Tells whether Google Play services is installed by asking the package manager for its package.
 */
package ag.common.wrapper;

import ag.common.tools.WinTools;

import android.content.pm.PackageManager;

public class GMSWrapper extends Wrapper {
    public static final String GMS_PACKAGE = "com.google.android.gms";

    /**
     * True where the Google Play services package is not installed.
     */
    public static boolean noGMS() {
        try {
            // Only whether the lookup succeeds matters, so the returned info is dropped.
            // WinTools.setContext must have run first, or getContext() returns null here.
            WinTools.getContext().getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package throws NameNotFoundException, so absence reads as true.
            return true;
        }
    }
}
