/*
 * Shows a welcome screen after registration, fills in the end date of the free base packet once
 * the subscriptions load, and continues to authorisation on the next button. Back opens the app's
 * exit confirmation instead of leaving the screen.
 */
package ag.tv.a24h.welcome;

import ag.a24h.api.Message;
import ag.a24h.api.Users;
import ag.a24h.api.models.Subscription;
import ag.a24h.common.Base24hFragment;
import ag.common.tools.GlobalVar;
import ag.common.tools.TimeFunc;
import ag.common.tools.WinTools;
import ag.counters.Metrics;
import ag.tv.a24h.R;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PromoFragment extends Base24hFragment {
	protected static final String TAG = "PromoFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mMainView = inflater.inflate(R.layout.fragment_promo,container, false);

        Metrics.page("promo_register", String.valueOf(init_count++));

		mMainView.findViewById(R.id.nextButton).requestFocus();

		// The request runs asynchronously, so the date may appear after the view is returned.
		// Errors are ignored and leave promoTime as the layout defines it.
		Users.subscriptions(new Subscription.Loader() {
			@Override
			public void onLoad(Subscription[] items) {
				// show the end date of the free base packet
				for( Subscription s : items) {
					// Only zero-price base packets qualify. If several qualify, each one
					// overwrites the text, so the last one in the list wins.
					if( s.packet.price == 0 && s.packet.base) {
						try {
							String date = s.endAt;
							Log.i(TAG, "date: " + date);
							SimpleDateFormat df = TimeFunc.fullDate2();
							// A null formatter, a null parse result or a ParseException each leave
							// the text unchanged for that subscription.
							if (df != null) {
								Date d = df.parse(date);
								if (d != null) {
									String human_date = TimeFunc.dayHumanFormat().format(d);
									((TextView)mMainView.findViewById(R.id.promoTime)).setText(human_date);
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onError(int error, Message message) { }
		});

		mMainView.findViewById(R.id.nextButton).setOnClickListener(view -> {
            Metrics.event("next", init_count);
            action("auth", 0);
        });

		return mMainView;
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		if( event.getAction() == KeyEvent.ACTION_DOWN ){
			
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK: {						
	
					// Back is consumed even when the global app reference is null, in which case
					// nothing else happens.
					if( GlobalVar.GlobalVars().app() != null )
						WinTools.exitConfirm();
					
					return true;
					
				}
			}
		}
		
		// Other keys and all key-up events go to the base class.
		return super.dispatchKeyEvent(event);
	}

}
