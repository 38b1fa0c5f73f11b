/*
 * Shows the free-period offer to a new user for the phone number passed in, and offers to
 * continue, go back or open the agreement pages. newInstance stores the phone in the arguments and
 * onCreate reads it back; onCreateView then formats it into the text. As in the login screen, the
 * agreement text keeps the selected choice in welcome_new_infoState, and Enter opens the matching
 * Settings2Activity page. If inflating runs out of memory, the screen tries to free memory and
 * moves straight on to the phone step.
 */
package ag.tv.a24h.welcome;

import ag.a24h.api.Partner;
import ag.a24h.common.Base24hFragment;
import ag.a24h.settings2.Settings2Activity;
import ag.common.tools.GlobalVar;
import ag.common.tools.Vendor;
import ag.common.tools.WinTools;
import ag.counters.Metrics;
import ag.tv.a24h.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PromoForNewFragment extends Base24hFragment {
	private static final String PHONE_ARG = "PHONE";
	private String phone;

	private TextView welcome_new_info;
	private int welcome_new_infoState=1;

	/**
	 * The phone is passed through the fragment arguments, so onCreate can read it back after the
	 * system recreates the fragment.
	 */
	public static PromoForNewFragment newInstance(String phone) {
		PromoForNewFragment fragment = new PromoForNewFragment();
		Bundle args = new Bundle();
		args.putString(PHONE_ARG, phone);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, phone stays null and is passed to maskedText as it is.
		if (getArguments() != null) {
			phone = getArguments().getString(PHONE_ARG);
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			
			// init is called only after mMainView has been inflated.
			mMainView = inflater.inflate(R.layout.fragment_promo_for_new,container, false);
			if(Vendor.isWildRed()){
				mMainView.setBackground(getResources().getDrawable(R.drawable.ewgister_wildred));
			}

			init();
			
			Metrics.page("promo_for_new", String.valueOf(init_count++));
			
			// The phone string is laid over the phone_mask_text template using '0' as the
			// placeholder character, and the result is placed into the welcome_new_phone text.
			String result = GlobalVar.maskedText(getString(R.string.phone_mask_text), phone, '0');
			
			((TextView) mMainView.findViewById(R.id.newPhone)).setText( getString(R.string.welcome_new_phone, result) );

			((TextView) mMainView.findViewById(R.id.welcome_new_fine)).setText( getString(R.string.welcome_new_fine_days, Partner.getActive().period.timeString()) );


			mMainView.findViewById(R.id.btnExit).setOnClickListener(view -> exit());
			

			// Initial focus goes to the next button, so a plain Enter press moves to the phone
			// step.
			mMainView.findViewById(R.id.nextButton).requestFocus();
			mMainView.findViewById(R.id.nextButton).setOnClickListener(view -> {
				Metrics.event("next_page", 0);
				action("EnterPhone2", 0);
			});

			welcome_new_info = mMainView.findViewById(R.id.welcome_new_info);
			final Spanned spanned = Html.fromHtml( getString( R.string.welcome_new_info ) );

			welcome_new_info.setText( spanned );
			// Focus works as in the login screen: on gaining focus the text shows the first choice
			// and the state resets to 1, and on losing focus the plain text comes back.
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
				// Only key-down events are handled. Unlike the login screen, only LEFT and RIGHT
				// switch the choice here, so UP and DOWN fall through and move focus as usual.
				if( event.getAction() != KeyEvent.ACTION_DOWN )
					return false;

				if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) {

					Spanned text = Html.fromHtml( getString( R.string.welcome_new_info3 ) );

					welcome_new_info.setText(text);
					welcome_new_infoState = 2;

					return true;
				}else if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) {

					Spanned text = Html.fromHtml( getString( R.string.welcome_new_info2 ) );

					welcome_new_info.setText(text);
					welcome_new_infoState = 1;

					return true;
				}else if( getActivity() != null && GlobalVar.isEnter(event) ) {
					// State 1 opens page 601 and any other state opens page 603, both with request
					// code 1.
					if(welcome_new_infoState == 1){
						Intent intent = new Intent(getActivity(), Settings2Activity.class);
						intent.putExtra("prefix", "promo_for_new");
						intent.putExtra("page", 601);
						startActivityForResult(intent,1);
					}else {
						Intent intent = new Intent(getActivity(), Settings2Activity.class);
						intent.putExtra("prefix", "promo_for_new");
						intent.putExtra("page", 603);
						startActivityForResult(intent,1);
					}
					return true;
				}
				return false;
			});
			
			
		}catch (OutOfMemoryError e) {
			// If inflating or setup runs out of memory, the app asks the current activity to free
			// memory and goes on to the phone step. mMainView may then be null or only partly set
			// up when it is returned.
			e.printStackTrace();
			if( WinTools.getActivity() != null )
				WinTools.getActivity().freeMemory();

			action("EnterPhone2", 0);
		}
		
		return mMainView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Counts the return as a back metric for every request code, whatever the result.
		Metrics.back("promo_for_new", String.valueOf(init_count++));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Only a key-down Back is consumed and mapped to exit. Every other key returns false and
		// is left to the caller.
		if( event.getAction() == KeyEvent.ACTION_DOWN && GlobalVar.isBack(event) ){
			exit();
			return true;
		}
		
		return false;
	}
	
	private void exit()
	{
		// The same backCode action as the exit button, so Back and that button lead to the same
		// step.
		action("backCode", 0);
	}
	
	


}
