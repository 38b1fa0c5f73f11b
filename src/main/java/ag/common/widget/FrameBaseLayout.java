/*
 * Lets a frame see each key before its child views do; the owner is set from outside and may stay
 * null.
 */
package ag.common.widget;

import ag.a24h.common.EventsFrame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Root layout of a frame's view: its owner sees the keys first.
 */
public class FrameBaseLayout extends FrameLayout {
    public EventsFrame owner;

    public FrameBaseLayout(Context context) {
        super(context);
    }

    public FrameBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the owner returns true the children never get the key; a null owner or a false
        // answer falls through to normal FrameLayout dispatch.
        return (owner != null && owner.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }
}
