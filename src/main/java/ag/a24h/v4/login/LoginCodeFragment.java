/*
 * Lets the user type a login code and passes it on as events. The next button sends the trimmed
 * code in a Message with "EnterCode". A back press sends "backCode" and is consumed.
 */
package ag.a24h.v4.login;

import ag.a24h.R;
import ag.a24h.api.Message;
import ag.a24h.common.Base24hFragment;
import ag.common.tools.GlobalVar;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * The login code entry: next sends "EnterCode" with the code, back "backCode".
 */
public class LoginCodeFragment extends Base24hFragment {
    /**
     * The layout; a subclass may set another before onCreateView.
     */
    protected int res = R.layout.fragment_login_code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(res, container, false);
        EditText code = mMainView.findViewById(R.id.code);
        mMainView.findViewById(R.id.nextButton).setOnClickListener(view ->
                action("EnterCode", 0, new Message(code.getText().toString().trim())));
        code.requestFocus();
        return mMainView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down counts, so one press sends one "backCode" and not two.
        if (event.getAction() == KeyEvent.ACTION_DOWN && GlobalVar.isBack(event)) {
            action("backCode", 0);
            // Returning true stops later frames and the activity from handling this back press.
            return true;
        }
        return false;
    }
}
