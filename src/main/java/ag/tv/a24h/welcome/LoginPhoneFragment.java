/*
 * Extends the shared phone-login screen with a vendor background, an optional guest skip button
 * and an agreement text that works as a two-choice selector. onCreateView builds the parent view
 * first, so every lookup below depends on mMainView already being inflated. setupAgreement keeps
 * the selected choice in welcome_new_infoState; its focus and key listeners share that field, and
 * Enter opens Settings2Activity on the page for that choice.
 */
package ag.tv.a24h.welcome;

import ag.a24h.api.Users;
import ag.a24h.settings2.Settings2Activity;
import ag.common.tools.GlobalVar;
import ag.common.tools.Vendor;
import ag.tv.a24h.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoginPhoneFragment extends ag.a24h.v4.login.LoginPhoneFragment {
    private final static String TAG = "LoginPhoneFragment";

    /**
     * Stays null when the layout has no skipButton, and each later use checks for that.
     */
    protected Button skipButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mMainView = super.onCreateView(inflater,container,savedInstanceState);

        if(Vendor.isWildRed()){
            mMainView.setBackground(getResources().getDrawable(R.drawable.signin_bg_wildred));
        }

        if( (skipButton = mMainView.findViewById(R.id.skipButton)) != null ){
            // The label and the click handler are set only when the build resource allows
            // anonymous use and the loaded network allows guests; otherwise the button keeps
            // whatever its layout defines.
            if(getResources().getBoolean(R.bool.allow_anonymous) && Users.network != null && Users.network.is_guest_allowed) {
                skipButton.setText(R.string.bt_skip);
                skipButton.setOnClickListener(view -> skipButtonCall() );
            }
        }

        setupAgreement();


        if(getActivity() != null){
            Intent intent = getActivity().getIntent();
            // The enter_phone intent extra hides the skip button even after it was set up above,
            // so this check must run after that setup.
            if(skipButton != null && intent.getBooleanExtra("enter_phone", false)){
                skipButton.setVisibility(View.GONE);
            }
        }

        return mMainView;
    }

    private void skipButtonCall(){
        // The name and zero are passed to the inherited action handler, which decides what happens
        // next.
        action("skip_register", 0);
    }



    private TextView welcome_new_info;
    /**
     * Shared by the focus and key listeners: 1 means the first choice is selected and 2 the
     * second. It starts at 1 and is reset to 1 each time the view gains focus.
     */
    private int welcome_new_infoState=1;

    /**
     * Returns early when the layout has no welcome_new_info view, so layouts without the agreement
     * text skip all of this setup.
     */
    private void setupAgreement(){

        if((welcome_new_info = mMainView.findViewById(R.id.welcome_new_info)) == null )
            return;

        // The buttons view must sit inside a RelativeLayout for this cast to work; its top margin
        // is set to 560 after GlobalVar scaling, pushing the buttons below the agreement text.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mMainView.findViewById(R.id.buttons).getLayoutParams();
        param.setMargins(0, GlobalVar.scaleVal(560), 0, 0);
        welcome_new_info.setVisibility(View.VISIBLE);

        Spanned spanned = Html.fromHtml( getString( R.string.welcome_new_info ) );

        welcome_new_info.setText( spanned );
        // When focus arrives, the text with the first choice highlighted is shown and the state
        // goes back to 1; when focus leaves, the plain text is restored. An IllegalStateException
        // thrown here is only printed.
        welcome_new_info.setOnFocusChangeListener((v, hasFocus) -> {
            try {

                if(hasFocus){
                    Spanned text = Html.fromHtml( getString( R.string.welcome_new_info2 ) );
                    welcome_new_info.setText(text);
                    welcome_new_infoState = 1;
                }else {
                    welcome_new_info.setText(spanned);
                }

            }catch (IllegalStateException e){
                e.printStackTrace();
            }

        });

        // state 1 selects the user agreement (page 601), state 2 the privacy policy (page 603)
        welcome_new_info.setOnKeyListener((view, keyCode, event) -> {

            // Only key-down events are handled. Key-up events return false and pass on unhandled,
            // so one press changes the state only once.
            if( event.getAction() != KeyEvent.ACTION_DOWN )
                return false;

            // RIGHT and DOWN both select the second choice and consume the key, which keeps focus
            // on this view instead of letting it move.
            if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) {

                Spanned text = Html.fromHtml( getString( R.string.welcome_new_info3 ) );

                welcome_new_info.setText(text);
                welcome_new_infoState = 2;
                return true;

            }else if( keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                Spanned text = Html.fromHtml( getString( R.string.welcome_new_info3 ) );

                welcome_new_info.setText(text);
                welcome_new_infoState = 2;
                return true;

            }else if( keyCode == KeyEvent.KEYCODE_DPAD_UP && welcome_new_infoState == 2 ) {

                // UP is consumed only in state 2. In state 1 it falls through to the final return
                // false, so focus can move up out of the text.
                Spanned text = Html.fromHtml( getString( R.string.welcome_new_info2 ) );

                welcome_new_info.setText(text);
                welcome_new_infoState = 1;

                return true;

            }else if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) {

                Spanned text = Html.fromHtml( getString( R.string.welcome_new_info2 ) );

                welcome_new_info.setText(text);
                welcome_new_infoState = 1;
                return true;

            }else if( getActivity() != null && GlobalVar.isEnter(event) ) {

                // Both choices open Settings2Activity with the same prefix and request code 1.
                // Only the page number differs: for example, state 2 sends page 603.
                if(welcome_new_infoState == 1) {

                    Intent intent = new Intent(getActivity(), Settings2Activity.class);
                    intent.putExtra("prefix", "promo_for_new");
                    intent.putExtra("page", 601);
                    startActivityForResult(intent,1);
                    
                } else {

                    Intent intent = new Intent(getActivity(), Settings2Activity.class);
                    intent.putExtra("prefix", "promo_for_new");
                    intent.putExtra("page", 603);
                    startActivityForResult(intent,1);

                }

                return true;
            }

            // Any other key is left unhandled so that normal focus navigation still works.
            return false;
        });
    }



}
