package ag.a24h.settings2;

import ag.a24h.R;
import ag.a24h.common.ScreenActivity;

/**
 * The settings; the "page" extra opens one of its pages.
 */
public class Settings2Activity extends ScreenActivity {

    public Settings2Activity() {
        super(R.string.settings);
    }
}
