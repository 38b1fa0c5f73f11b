/*
 * Runs an event bus for one activity. Fragments register as frames by name. Each event goes first
 * to the activity's own call() and then to every frame in registration order. Key presses are
 * offered to the frames before the activity's default handling. The activity also marks itself as
 * WinTools' current activity while it is created or resumed, so code that acts on the current
 * screen reaches it.
 */
package ag.a24h.common;

import ag.a24h.api.models.system.Destination;
import ag.common.models.JObject;
import ag.common.tools.WinTools;
import ag.system.MemoryChecker;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An activity whose frames hear its events and see its keys first.
 */
public class EventsActivity extends FragmentActivity implements EventsHandler {
    private static final String TAG = "EventsActivity";
    protected int init_count = 0;
    protected Destination destination;
    /**
     * LinkedHashMap keeps frames in the order they were added, which is the order they hear events
     * and see keys; adding a name again replaces its frame in place.
     */
    private final Map<String, EventsFrame> frames = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so code that runs inside super.onCreate already finds this as
        // the current activity.
        WinTools.setCurrentActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, since another activity may have become current in between.
        WinTools.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        WinTools.clearCurrentActivity(this);
        super.onDestroy();
    }

    @Override
    public void addFrame(String name, EventsFrame frame) {
        frames.put(name, frame);
    }

    @Override
    public void deleteFrame(String name) {
        frames.remove(name);
    }

    /**
     * Delivers the event to this activity's call() and then to every frame.
     */
    @Override
    public void callMain(String key, long id, JObject data) {
        Log.i(TAG, "callMain: " + key + " id: " + id);
        call(key, id, data);
        // Iterates a copy, so a frame that attaches or detaches while it handles the event does
        // not break the loop with a concurrent modification.
        for (EventsFrame frame : new ArrayList<>(frames.values()))
            frame.call(key, id, data);
    }

    /**
     * The activity's own handling of events; by default none.
     */
    public void call(String key, long id, JObject data) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The first frame that returns true consumes the key; later frames and the activity never
        // see it.
        for (EventsFrame frame : new ArrayList<>(frames.values()))
            if (frame.dispatchKeyEvent(event))
                return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Where to go once access is given.
     */
    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public void freeMemory() {
        MemoryChecker.freeMemory();
    }
}
