// Stand-in for the Toasty library's es.dmoral.toasty.Toasty, with only the member this app calls;
// it returns a plain android.widget.Toast, without Toasty's styling.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {
    private Toasty() {}

    /** A plain Toast.makeText; the caller shows it. */
    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
