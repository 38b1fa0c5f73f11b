package ag.a24h.common;

import ag.common.models.JObject;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A fragment that is a frame of its EventsActivity while attached.
 */
public class Base24hFragment extends Fragment implements EventsFrame {
    private static int nKey = 0;
    private final String frameName = getClass().getSimpleName() + "_" + (++nKey);
    protected View mMainView;
    protected int init_count = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof EventsHandler)
            ((EventsHandler) getActivity()).addFrame(frameName, this);
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof EventsHandler)
            ((EventsHandler) getActivity()).deleteFrame(frameName);
        super.onDetach();
    }

    /**
     * Sends an event to the activity and all its frames.
     */
    public void action(String key, long id) {
        action(key, id, null);
    }

    public void action(String key, long id, JObject data) {
        if (getActivity() instanceof EventsHandler)
            ((EventsHandler) getActivity()).callMain(key, id, data);
    }

    /**
     * The event goes on to onEvent, its data in the "obj" extra.
     */
    @Override
    public void call(String key, long id, JObject data) {
        Intent intent = new Intent("mainEvent");
        if (data != null)
            intent.putExtra("obj", data);
        onEvent(key, id, intent);
    }

    protected void onEvent(String event, long id, Intent data) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean focus() {
        return mMainView != null && mMainView.requestFocus();
    }

    /**
     * Prepares the screen once its view is made: it takes the focus.
     */
    protected void init() {
        focus();
    }
}
