package ag.a24h;

import ag.a24h.common.EventsActivity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A program's preview.
 */
public class PreviewActivity extends EventsActivity {
    /**
     * The login activity a preview sends a user without a token to.
     */
    public static Class<?> ActivityLogin = Login2Activity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        ((TextView) findViewById(R.id.title)).setText(R.string.preview);
    }
}
