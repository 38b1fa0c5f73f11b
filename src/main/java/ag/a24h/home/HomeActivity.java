/*
 * Opens the main screen under the home title string.
 */
package ag.a24h.home;

import ag.a24h.R;
import ag.a24h.common.ScreenActivity;

/**
 * The app's main screen.
 */
public class HomeActivity extends ScreenActivity {

    public HomeActivity() {
        super(R.string.home);
    }
}
