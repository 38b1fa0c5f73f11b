/*
 * Reuses the parent login-code screen with its own layout: res must be assigned before
 * super.onCreateView inflates it, and the inflated view is also kept in mMainView.
 */
package ag.tv.a24h.welcome;

import ag.a24h.v4.login.LoginCodeFragment;
import ag.tv.a24h.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoginCodeForNewFragment extends LoginCodeFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        res = R.layout.fragment_login_code_sample;
        return mMainView = super.onCreateView(inflater, container, savedInstanceState);
    }

}
