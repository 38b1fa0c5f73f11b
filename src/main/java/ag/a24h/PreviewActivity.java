package ag.a24h;

import ag.a24h.common.ScreenActivity;

/**
 * A program's preview.
 */
public class PreviewActivity extends ScreenActivity {
    /**
     * The login activity a preview sends a user without a token to.
     */
    public static Class<?> ActivityLogin = Login2Activity.class;

    public PreviewActivity() {
        super(R.string.preview);
    }
}
