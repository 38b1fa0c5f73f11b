package ag.a24h.dialog;

import ag.common.tools.WinTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class DialogTools {

    /**
     * A message with an OK button over the current activity; null where there is none.
     */
    public static Dialog alert(String title, String message, DialogInterface.OnClickListener onOk) {
        Activity activity = WinTools.CurrentActivity();
        if (activity == null || activity.isFinishing())
            return null;
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }
}
