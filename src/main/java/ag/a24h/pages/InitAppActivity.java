package ag.a24h.pages;

import ag.a24h.R;
import ag.a24h.common.ScreenActivity;

/**
 * The first screen while the app gets ready.
 */
public class InitAppActivity extends ScreenActivity {

    public InitAppActivity() {
        super(R.string.app_name);
    }
}
