/*
 * Shows a Xiaomi-specific message for a subscription passed in the intent and closes on the next
 * button. The start_app result is set before the extra is checked, so the caller receives it even
 * when the screen finishes because the extra is missing.
 */
package ag.tv.a24h.welcome;

import ag.a24h.api.models.Subscription;
import ag.a24h.common.EventsActivity;
import ag.a24h.common.events.ActivityResult;
import ag.common.tools.Vendor;
import ag.counters.Metrics;
import ag.tv.a24h.R;

import android.os.Bundle;
import android.widget.TextView;

public class XiaomiActivity extends EventsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Metrics.page("xiaome", String.valueOf(init_count++));

        setContentView(R.layout.activity_xiaome);
        setResult(ActivityResult.start_app.index());

        Subscription subscription = (Subscription) getIntent().getSerializableExtra("subscription");
        if (subscription == null)
            finish();
        else {
            // The xiaome_message_3 text replaces the layout text only when a subscription is
            // present and Vendor.isXiaomi() returns anything other than 3.
            if( Vendor.isXiaomi() != 3 )
                ((TextView) findViewById(R.id.message)).setText(R.string.xiaome_message_3);
        }

        findViewById(R.id.nextButton).setOnClickListener(v -> finish());
    }
}
