package ag.a24h.v4.login;

import ag.a24h.R;
import ag.a24h.api.Users;
import ag.a24h.common.Base24hFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * The phone entry: next sends "EnterPhone", skip "skip_register". The skip button is hidden where
 * the build or the network allows no guests.
 */
public class LoginPhoneFragment extends Base24hFragment {
    private EditText phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_login_phone, container, false);
        phone = mMainView.findViewById(R.id.phone);
        mMainView.findViewById(R.id.nextButton).setOnClickListener(view -> action("EnterPhone", 0));
        mMainView.findViewById(R.id.skipButton).setOnClickListener(view -> action("skip_register", 0));
        if (!(getResources().getBoolean(R.bool.allow_anonymous) && Users.network != null && Users.network.is_guest_allowed))
            mMainView.findViewById(R.id.skipButton).setVisibility(View.GONE);
        phone.requestFocus();
        return mMainView;
    }

    /**
     * The entered phone's digits.
     */
    public String getPhone() {
        return phone.getText().toString().replaceAll("\\D", "");
    }
}
