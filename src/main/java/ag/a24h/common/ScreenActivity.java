package ag.a24h.common;

import ag.a24h.R;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A screen that shows its title, with the error messages: the screens that this part of the app
 * only starts.
 */
public class ScreenActivity extends EventsActivity {
    private final int title;

    protected ScreenActivity(int title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        ((TextView) findViewById(R.id.title)).setText(title);
    }
}
