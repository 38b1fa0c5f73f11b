// The TV's screen and remote for the start command (stubs/tv/start.sh): runs the app under
// Robolectric with the API stand-in server on 127.0.0.1, prints the screen as text and takes remote
// commands from standard input, one a line: key NAME (a KeyEvent name such as DPAD_DOWN,
// DPAD_CENTER, BACK), text STRING (typed into the focused field), click ID (a view id name), quit.
// It stands in for the TV's screen, remote and activity manager (the device is TvDevice); it is not
// part of the app. Robolectric counts views outside a window as in touch mode, so a screen may open
// with nothing focused: the first D-pad key then focuses its first control.
package stub.tv;

import ag.common.data.HTTPTransport;
import ag.tv.a24h.TvLoginActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

import stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class TvConsole {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private PrintStream out;

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(TvConsole.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("tv.port", 8024), "stubs/server/seed.json");
        if (System.getProperty("tv.network") != null)
            server.setNetwork(System.getProperty("tv.network"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        try {
            session(server, in::readLine, System.out);
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the launcher activity and runs the commands until quit, their end or the app's.
     */
    public void session(ApiServer server, Callable<String> commands, PrintStream out) throws Exception {
        this.out = out;
        HTTPTransport.setBaseUrl(server.baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        stack.add(Robolectric.buildActivity(TvLoginActivity.class, launch).setup());
        settle();
        print();
        String line;
        while (!stack.isEmpty() && (line = commands.call()) != null && !line.trim().equals("quit")) {
            command(line.trim());
            settle();
            print();
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void command(String line) {
        String arg = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        View focused = root.findFocus();
        if (line.startsWith("key ")) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(action, code);
                boolean used = dialog != null && dialog.isShowing() ? dialog.dispatchKeyEvent(event) : top().dispatchKeyEvent(event);
                if (!used && action == KeyEvent.ACTION_DOWN)
                    moveFocus(root, code);
            }
        } else if (line.startsWith("text ") && focused instanceof EditText) {
            ((EditText) focused).append(arg);
        } else if (line.startsWith("click ")) {
            View view = root.findViewById(top().getResources().getIdentifier(arg, "id", top().getPackageName()));
            if (view != null)
                view.performClick();
            else
                out.println("no view " + arg);
        } else {
            out.println("commands: key NAME, text STRING, click ID, quit");
        }
    }

    /**
     * What the device's view root does with an unused D-pad key: focus moves that way, or to the
     * screen's first focusable view where none has it.
     */
    private static void moveFocus(View root, int code) {
        int direction;
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View focused = root.findFocus();
        if (focused == null)
            root.restoreDefaultFocus();
        else if (focused.focusSearch(direction) != null)
            focused.focusSearch(direction).requestFocus(direction);
    }

    /**
     * About a second: the main looper's clock runs, answers from the server arrive, started
     * activities are opened and finished ones closed, a top one handing its result back.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 40 && !stack.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            boolean changed = true;
            while (changed && !stack.isEmpty()) {
                changed = false;
                ShadowActivity.IntentForResult started;
                while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null)
                    changed |= open(started.intent);
                for (int at = stack.size() - 1; at >= 0 && !changed; at--)
                    if (stack.get(at).get().isFinishing()) {
                        close(at);
                        changed = true;
                    }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean open(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            out.println("(handed to the system: " + intent + ")");
            return false;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            // The activity below is paused and stopped before the new one is even created; on a
            // device it is paused first and stopped only after the new activity has resumed.
            hide(stack.get(stack.size() - 1));
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            return true;
        } catch (ClassNotFoundException e) {
            out.println("(no activity " + component.getClassName() + ")");
            return false;
        }
    }

    private static void hide(ActivityController<? extends Activity> controller) {
        Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED))
            controller.pause();
        if (state.isAtLeast(Lifecycle.State.STARTED))
            controller.stop();
    }

    private void close(int at) {
        boolean top = at == stack.size() - 1;
        ActivityController<? extends Activity> closing = stack.remove(at);
        Activity finished = closing.get();
        hide(closing);
        closing.destroy();
        if (!top || stack.isEmpty())
            return;
        // The result reaches the activity below before its restart here; on a device
        // onActivityResult comes after onRestart and onStart, just before onResume.
        shadowOf(top()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        if (!top().isFinishing())
            stack.get(stack.size() - 1).restart().resume();
    }

    private void print() {
        if (stack.isEmpty()) {
            out.println("== the app has closed");
            return;
        }
        out.println("== " + top().getClass().getSimpleName());
        texts(top().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("-- dialog");
            texts(dialog.getWindow().getDecorView());
        }
        View focused = (dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView()).findFocus();
        out.println("focus: " + (focused == null || focused.getId() == View.NO_ID ? "none" : focused.getResources().getResourceEntryName(focused.getId())));
    }

    private void texts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof EditText)
                out.println("  [" + text + "]" + id);
            else if (view instanceof Button)
                out.println("  <" + text + ">" + id);
            else if (!text.isEmpty())
                out.println("  " + text + id);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
