package ag.a24h.filters;

import ag.a24h.R;
import ag.a24h.common.EventsActivity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The catalog by a filter: the "filter_id" and "filter_type" extras.
 */
public class BrowserFilterActivity extends EventsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.filter);
    }
}
