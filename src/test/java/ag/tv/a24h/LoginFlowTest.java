package ag.tv.a24h;

import ag.Host;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class LoginFlowTest extends Host {

    @Test
    public void startShowsPhoneEntry() {
        ActivityController<TvLoginActivity> controller = Robolectric.buildActivity(TvLoginActivity.class).setup();
        TvLoginActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.phone) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
    }
}
