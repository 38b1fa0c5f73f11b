package ag.a24h.pages;

import ag.a24h.R;
import ag.a24h.common.EventsActivity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The first screen while the app gets ready.
 */
public class InitAppActivity extends EventsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.app_name);
    }
}
