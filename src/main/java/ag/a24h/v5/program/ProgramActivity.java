package ag.a24h.v5.program;

import ag.a24h.R;
import ag.a24h.common.EventsActivity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A program's page, by the "program_id" extra.
 */
public class ProgramActivity extends EventsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.program);
    }
}
