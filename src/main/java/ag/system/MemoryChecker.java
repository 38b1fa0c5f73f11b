/*
 * Logs heap use and asks the runtime to reclaim memory, recording each low-memory episode in
 * analytics and metrics. freeMemory logs usage before and after finalization and two garbage
 * collection requests, then sends both events. Exceptions and the listed linkage and out-of-memory
 * errors are printed and swallowed, so they do not reach callers.
 */
package ag.system;

import ag.common.wrapper.FirebaseWrapper;
import ag.counters.Metrics;

import android.util.Log;

public class MemoryChecker {
    private static final String TAG = "OnlineChecker";
    /**
     * Count of low-memory episodes. It is sent with each metric and then incremented, so the first
     * event carries 0.
     */
    private static int low_memory = 0;

    public static void memory(String note){
        try {
            final Runtime runtime = Runtime.getRuntime();
            // Used memory is the heap the VM has reserved minus its free part, in bytes. For
            // example, 64 MB reserved with 16 MB free logs 50331648.
            final long usedMemory = (runtime.totalMemory() - runtime.freeMemory());
            Log.i(TAG, "usedMemory("+note+"):" + usedMemory);
        }catch (Exception | OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    public static void freeMemory(){
        try {
            memory("start freeMemory");
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
            memory("stop freeMemory");
            FirebaseWrapper.logEvent("low_memory");
            Metrics.event("low_memory", low_memory++);
        }catch (Exception |
                NoSuchMethodError |
                NoSuchFieldError |
                NoClassDefFoundError |
                OutOfMemoryError |
                IllegalAccessError |
                ClassCircularityError e){
            e.printStackTrace();
        }
    }
}
