package ag.a24h.filters;

import ag.a24h.R;
import ag.a24h.common.ScreenActivity;

/**
 * The catalog by a filter: the "filter_id" and "filter_type" extras.
 */
public class BrowserFilterActivity extends ScreenActivity {

    public BrowserFilterActivity() {
        super(R.string.filter);
    }
}
