/*
 * Shows the end date of a subscription passed in the intent on the Wildred layout and closes on
 * the next button. The start_app result is set before the extra is checked, so the caller gets it
 * even when the screen finishes at once.
 */
package ag.tv.a24h.welcome;

import ag.a24h.api.models.Subscription;
import ag.a24h.common.EventsActivity;
import ag.a24h.common.events.ActivityResult;
import ag.common.tools.TimeFunc;
import ag.counters.Metrics;
import ag.tv.a24h.R;

import android.os.Bundle;
import android.widget.TextView;

public class WildredActivity extends EventsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wildred);
        Metrics.page("wildred", String.valueOf(init_count++));

        setResult(ActivityResult.start_app.index());

        Subscription subscription = (Subscription) getIntent().getSerializableExtra("subscription");
        if (subscription == null)
            finish();
        else {
            // The endAt string is parsed and reformatted for stopAt. Without a subscription the
            // activity finishes and the date is never set.
            String date = TimeFunc.dayHumanFormat().format(TimeFunc.parse(subscription.endAt));
            ((TextView) findViewById(R.id.stopAt)).setText(date);
        }

        findViewById(R.id.nextButton).setOnClickListener(v -> finish());

    }
}
