/*
 * Polls network connectivity and reports changes through the GlobalVar hub. checksOnline
 * reschedules itself on a Handler: every 1500 ms while online and 500 ms for early failures. Once
 * the failure count passes 3 it repeats every 100 ms and shows the network error each time.
 * nCheckCounter carries state between runs: when connectivity returns after failures, playback is
 * restarted and any network error is cleared.
 */
package ag.system;

import ag.a24h.R;
import ag.a24h.api.Message;
import ag.a24h.common.MessageFragment;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public class OnlineChecker {
    private static final String TAG = "OnlineChecker";
    /**
     * Looked up once from the WinTools context and reused on later calls.
     */
    private static ConnectivityManager cm = null;
    private static int nCheckCounter = 2;

    /**
     * Returns true when the connectivity service is missing or the query throws. Only a confirmed
     * lack of a connected or connecting active network counts as offline.
     */
    public static boolean isOnline(){
        if(cm == null)
            cm = (ConnectivityManager) WinTools.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            try {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            }catch (SecurityException | IllegalArgumentException | OutOfMemoryError e){
                return  true;
            }catch (RuntimeException e){
                e.printStackTrace();
                return  true;
            }
        }
        return true;
    }

    /**
     * Seeds the failure count before checking. Any n above 0 makes the next online result restart
     * playback, and n of 3 makes the first offline result show the error, because 3 is incremented
     * to 4.
     */
    public static void checksOnline(int n){
        nCheckCounter = n;
        checksOnline();
    }

    /**
     * Each new Handler binds to the calling thread's Looper, so this loop must start on a thread
     * that has one.
     */
    public static void checksOnline(){
        try {
            NotificationWrapper.runNotification();
            if (isOnline()) {
                // A positive count means earlier checks failed or a caller seeded it. Playback is
                // restarted once, then the count is reset to 0.
                if (nCheckCounter > 0) {
                    GlobalVar.GlobalVars().action("restartPlay", 0L);
                }
                nCheckCounter = 0;
                if (MessageFragment.isErrorNetwork()) {
                    GlobalVar.GlobalVars().hideError(MessageFragment.NETWORK_ERROR);
                    GlobalVar.GlobalVars().action("network_connection_ok", 0L);
                }
                (new Handler()).postDelayed(OnlineChecker::checksOnline, 1500);
            } else if (++nCheckCounter > 3) {
                GlobalVar.GlobalVars().error(new Message(WinTools.getContext().getResources().getString(R.string.error_network_state)), MessageFragment.NETWORK_ERROR);
                GlobalVar.GlobalVars().action("network_connection_error", 0L);
                (new Handler()).postDelayed(OnlineChecker::checksOnline, 100);
            } else {
                (new Handler()).postDelayed(OnlineChecker::checksOnline, 500);
            }
        }catch(NoSuchMethodError | NullPointerException | ExceptionInInitializerError | IllegalAccessError | OutOfMemoryError | VerifyError e) {
            e.printStackTrace();
        }catch(RuntimeException e) {
            e.printStackTrace();
        }
    }
}
