/*
 * Shows one error at a time from the activity's "error" events and hides it on a matching
 * "hideError". The id of the shown error is kept in a static field, so isErrorNetwork answers for
 * the whole app.
 */
package ag.a24h.common;

import ag.a24h.R;
import ag.a24h.api.Message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the error sent with GlobalVar.error until hideError comes with its id.
 */
public class MessageFragment extends Base24hFragment {
    public static final long NETWORK_ERROR = 1;
    /**
     * 0 means no error is shown; every instance shares this field.
     */
    private static long errorId = 0;
    private TextView messageText;

    public static boolean isErrorNetwork() {
        return errorId == NETWORK_ERROR;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_message, container, false);
        messageText = mMainView.findViewById(R.id.messageText);
        return mMainView;
    }

    @Override
    protected void onEvent(String event, long id, Intent data) {
        switch (event) {
            case "error":
                // The Message comes from the "obj" extra that call() sets; an event without data
                // empties the text.
                Message message = (Message) data.getSerializableExtra("obj");
                messageText.setText(message == null ? "" : message.toString());
                messageText.setVisibility(View.VISIBLE);
                // A new error replaces the shown one and its id, whatever they were.
                errorId = id;
                break;
            case "hideError":
                // Only the shown error's id hides it: after error 1 and then error 5, hideError(1)
                // leaves error 5 on screen.
                if (id == errorId) {
                    messageText.setVisibility(View.GONE);
                    errorId = 0;
                }
                break;
        }
    }
}
