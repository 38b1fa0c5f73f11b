package ag.a24h.v5.archive;

import ag.a24h.R;
import ag.a24h.common.ScreenActivity;

/**
 * A video of several episodes, from the "video" extra.
 */
public class MultiActivity extends ScreenActivity {

    public MultiActivity() {
        super(R.string.video);
    }
}
