// Stand-in for the ad service's client. Ad services are not rebuilt here: init only logs, and
// no ad is ever shown.
package ag.advertising.unique;

import android.util.Log;

public class AdFoxUnique {

    public static void init() {
        Log.i("AdFoxUnique", "ad service stand-in: no ads");
    }
}
