/*
 * Runs Robolectric tests of DownloadFileFromURL against files served by the test server. Each test
 * opens a HomeActivity and starts the task with a loader that records the saved path and the
 * success flag. It checks that a ProgressDialog is showing right after execute. A present file
 * ends with the dialog closed at 100 and the served text on disk. A missing file replaces the
 * progress with an error alert, and the loader hears false only after that alert's OK.
 */
package ag.common.tools;

import ag.Host;
import ag.a24h.R;
import ag.a24h.dialog.ProgressDialog;
import ag.a24h.home.HomeActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class DownloadFileFromURLTest extends Host {
    private String path;
    /**
     * This flag is boxed so that null means the loader has not been called yet.
     */
    private Boolean result;

    private Dialog download(String file) {
        // An activity is set up before execute, so the progress dialog checked right after has a
        // screen to show on.
        Robolectric.buildActivity(HomeActivity.class).setup();
        DownloadFileFromURL task = new DownloadFileFromURL();
        task.setLoader((p, ok) -> { path = p; result = ok; });
        task.execute(server.baseUrl() + "/files/" + file);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        return progress;
    }

    @Test
    public void downloadsFile() throws Exception {
        Dialog progress = download("a24h.apk");
        waitFor(() -> result != null);
        assertTrue(result);
        assertFalse(progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
        // The saved file must hold exactly the served text, read as UTF-8.
        assertEquals("stand-in application package, version 2.950\n",
                new String(Files.readAllBytes(Path.of(path)), StandardCharsets.UTF_8));
    }

    @Test
    public void failureShowsErrorUntilOk() {
        Dialog progress = download("missing");
        waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertEquals(WinTools.getString(R.string.message_error), shadowOf(alert).getTitle().toString());
        // The flag is still null while the alert shows, so the loader waits for OK.
        assertNull(result);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> result != null);
        assertFalse(result);
    }
}
