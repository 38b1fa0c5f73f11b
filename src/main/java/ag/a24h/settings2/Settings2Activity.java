package ag.a24h.settings2;

import ag.a24h.R;
import ag.a24h.common.EventsActivity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The settings; the "page" extra opens one of its pages.
 */
public class Settings2Activity extends EventsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.settings);
    }
}
