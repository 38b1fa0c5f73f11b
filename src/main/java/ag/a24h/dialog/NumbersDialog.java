package ag.a24h.dialog;

import ag.a24h.R;
import ag.a24h.common.EventsActivity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for a number such as the parental PIN. OK hands the number to onSubmit, closes and calls
 * onHide; back closes without either.
 */
public class NumbersDialog extends Dialog {

    public interface Result {
        boolean onSubmit(String pin);

        void onHide();
    }

    private NumbersDialog(EventsActivity activity, String title, Result result) {
        super(activity);
        setContentView(R.layout.dialog_numbers);
        ((TextView) findViewById(R.id.title)).setText(title);
        EditText pin = findViewById(R.id.pin);
        findViewById(R.id.btnOk).setOnClickListener(view -> {
            result.onSubmit(pin.getText().toString());
            dismiss();
            result.onHide();
        });
        pin.requestFocus();
    }

    public static void run(EventsActivity activity, String title, Result result) {
        new NumbersDialog(activity, title, result).show();
    }
}
