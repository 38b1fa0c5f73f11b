package ag.a24h.v5.archive;

import ag.a24h.R;
import ag.a24h.common.ScreenActivity;

/**
 * A video of one episode, from the "video" extra.
 */
public class SingleActivity extends ScreenActivity {

    public SingleActivity() {
        super(R.string.video);
    }
}
