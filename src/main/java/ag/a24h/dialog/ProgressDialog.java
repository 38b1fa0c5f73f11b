/*
 * Shows a title and a progress bar, both taken from its own layout.
 */
package ag.a24h.dialog;

import ag.a24h.R;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A title over a progress bar from 0 to 100.
 */
public class ProgressDialog extends Dialog {
    private final TextView title;
    private final ProgressBar progress;

    public ProgressDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_progress);
        title = findViewById(R.id.title);
        progress = findViewById(R.id.progress);
    }

    /**
     * Writes into the layout's title view instead of the window title that Dialog would set.
     */
    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /**
     * The value goes straight to the bar, so its range is whatever the layout's bar defines.
     */
    public void setProgress(int value) {
        progress.setProgress(value);
    }
}
