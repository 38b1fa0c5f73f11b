package ag.a24h.v5.program;

import ag.a24h.R;
import ag.a24h.common.ScreenActivity;

/**
 * A program's page, by the "program_id" extra.
 */
public class ProgramActivity extends ScreenActivity {

    public ProgramActivity() {
        super(R.string.program);
    }
}
