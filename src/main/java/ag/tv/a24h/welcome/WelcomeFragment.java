/*
 * Shows the first welcome screen with the number of free days from the active partner, a next
 * button that sends the backCode action and an optional guest skip button. The free-days text is
 * filled now if network data is present, or later when a network event arrives. A static flag
 * chooses between a page metric and a back metric, and a RuntimeException during setup closes the
 * activity.
 */
package ag.tv.a24h.welcome;

import ag.a24h.api.Partner;
import ag.a24h.api.Users;
import ag.a24h.common.Base24hFragment;
import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.counters.Metrics;
import ag.tv.a24h.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WelcomeFragment extends Base24hFragment {

	/**
	 * Static, so it is shared by every instance: only the first view creation in the process
	 * counts as a page view, and later ones count as returns.
	 */
	static boolean FirstCreate = true;

	private TextView freeTime;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			
			mMainView = inflater.inflate(R.layout.fragment_welcome, container, false);

			init();

			freeTime = mMainView.findViewById(R.id.freeTime);

			mMainView.findViewById(R.id.btnNext).setOnClickListener(view -> {
				Metrics.event("next", 1);
				action("backCode", 0);
			});

			// Without network data the free-days text stays as the layout defines it until onEvent
			// receives network.
			if( Users.network != null ) 
				initWelcomePrice();

			if( mMainView.findViewById(R.id.skipButton) != null ) {

				// The button starts hidden and is shown only when anonymous use is allowed by the
				// build resource and by the network.
				mMainView.findViewById(R.id.skipButton).setVisibility(View.GONE);

				if( getResources().getBoolean( R.bool.allow_anonymous ) ) {
					if( Users.network != null && Users.network.is_guest_allowed) {
						mMainView.findViewById(R.id.skipButton).setVisibility(View.VISIBLE);
						mMainView.findViewById(R.id.skipButton).setOnClickListener(view -> skipButton());
					}
					// This listener is attached whenever the build allows anonymous use, even
					// while the button stays hidden.
					mMainView.findViewById(R.id.skipButton).setOnClickListener(view -> skipButton());
				}
			}

		} catch (RuntimeException e){

			// Any runtime failure during setup closes the whole activity when it is still
			// attached; the metric below still runs.
			e.printStackTrace();
			if(getActivity() != null)
				getActivity().finish();
		}

		if(FirstCreate) {
			// The first pass increments init_count and later passes decrement it, so creating,
			// returning and returning again logs the values n, n+1 and n.
			Metrics.page("welcome", String.valueOf(init_count++));
			FirstCreate = false;
		}
		else
			Metrics.back("welcome", String.valueOf(init_count--));

		return mMainView;
	}

	private void skipButton(){
		action("skip_register", 0);
	}
	
	private void initWelcomePrice() {

		// Needs both freeTime and an active partner, so it must not run before onCreateView has
		// found freeTime.
		freeTime.setText(getString(R.string.welcome_days_free, Partner.getActive().period.timeString() ));

	}
	
	@Override
	protected void onEvent( final String event, long sec, final Intent data ) {
		super.onEvent(event, sec, data);
    	// A network event refreshes the free-days text after data that was missing at creation
    	// time has arrived.
    	if( "network".equals(event) ) {
    		initWelcomePrice();
    	}

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// A key-down Back opens the exit confirmation and is consumed. All other keys return
		// false.
		if( event.getAction() == KeyEvent.ACTION_DOWN && GlobalVar.isBack(event) ){
			WinTools.exitConfirm();
			return true;
		}
		
		return false;
	}
	

}
