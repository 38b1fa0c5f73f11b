/*
 * Shows a title and HTML-formatted text taken from the launching Intent, reports a page view, and
 * scrolls the text slowly by itself. Five seconds after creation scrollText starts moving the
 * ScrollView one pixel per call and posts itself again every 50 ms while the direction field dx is
 * non-zero. D-pad up and down keys change dx and call scrollText at once, and shadow views at the
 * top and bottom show whether more text lies beyond the view. The back button records an event and
 * closes the screen.
 */
package ag.a24h.views;

import ag.a24h.R;
import ag.a24h.common.EventsActivity;
import ag.common.tools.GlobalVar;
import ag.counters.Metrics;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public class InfoActivity extends EventsActivity {
    private final static String TAG = InfoActivity.class.getSimpleName();
    private TextView mTextAgreement;
    /**
     * Pixel offset written to the ScrollView; the upward branch clamps it so it never goes below
     * 0.
     */
    private int scrollPosition=0;
    /**
     * Scroll direction: 1 moves down, -1 moves up, 0 stops the repeating calls; it starts at 1 so
     * the delayed first call scrolls downward.
     */
    private int dx=1;
    private ScrollView scrollContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // A missing "type" extra is still concatenated, so the page name then ends in "null"; a
        // missing id is sent as 0.
        Metrics.page("info"+getIntent().getStringExtra("type"),getIntent().getLongExtra("id",0));
        mTextAgreement = findViewById(R.id.agreements);
        scrollContainer = findViewById(R.id.scrollContainer);
        String title = getIntent().getStringExtra("title");
        if (title != null)
            ((TextView) findViewById(R.id.title)).setText(title);
        String s = getIntent().getStringExtra("text");
        if (s!=null) {
			Spanned text = Html.fromHtml(s);
			if (s != null)
				mTextAgreement.setText(text);
		}
		findViewById(R.id.btnBack).setOnClickListener(view ->
		{
			next();
		});
		// The first scroll step waits 5000 ms; scrollText checks isDestroyed first, so a closed
		// screen ends the chain.
		new Handler().postDelayed(()->scrollText(),5000);
    }

    private void next() {
        Metrics.event("ok",0);
        finish();
    }

    private void scrollText() {
        if (isDestroyed())
            return;
        Log.i(TAG,"ScrollY: "+scrollContainer.getScrollY()+" getHeight: "+mTextAgreement.getHeight());
        // Downward scrolling stops here: for example a 2000 px tall text with scaleVal(480)
        // returning 480 gives a limit of 1520.
        int limit=mTextAgreement.getHeight()-GlobalVar.scaleVal(480);
        if (dx>0) {
            // Compares the ScrollView's real offset rather than scrollPosition, so the stop
            // happens even if the view clamped the last scrollTo.
            if (scrollContainer.getScrollY()<limit) {
                scrollPosition++;
                scrollContainer.scrollTo(0, scrollPosition);
            }
            else dx=0;
        }
        if (dx<0) {
            scrollPosition--;
            if (scrollPosition<0) scrollPosition=0;
            scrollContainer.scrollTo(0,scrollPosition);
            if (scrollPosition==0) dx = 0;
        }
        // Each step is one pixel every 50 ms, about 20 pixels per second while dx is non-zero.
        if (this.dx!=0) {
            new Handler().postDelayed(() -> scrollText(), 50);
        }
        // The top shadow hides while the offset is within a scaled 3 px of the top.
        findViewById(R.id.shadow_up).setVisibility(scrollPosition<GlobalVar.scaleVal(3)?View.GONE:View.VISIBLE);
        Log.i(TAG,"pos:"+(scrollPosition+GlobalVar.scaleVal(3))+" len:"+(mTextAgreement.getLineCount() * mTextAgreement.getLineHeight()));
        // The bottom shadow hides once the real offset is within a scaled 3 px of the limit.
        findViewById(R.id.shadow_down).setVisibility(scrollContainer.getScrollY()>=(limit-GlobalVar.scaleVal(3))?View.GONE:View.VISIBLE);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bRepeat=false;

        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down while moving up stops scrolling; down while stopped or moving down
                    // scrolls downward.
                    if (dx<0) dx = 0;
                    else dx = 1;
                    scrollText();
                    bRepeat=true;
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    if (dx>0) dx = 0;
                    else dx = -1;
                    scrollText();
                    bRepeat=true;
                    break;
                default:
                    bRepeat = false;
                    break;

            }
            Log.i(TAG,"key:"+event.getKeyCode()+" key:"+dx);

        }

        // Handled D-pad presses are consumed here and never reach the base class.
        if (bRepeat || super.dispatchKeyEvent(event))
            return true;

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus goes to the back button on each resume, so the select key closes the screen.
        findViewById(R.id.btnBack).requestFocus();
    }

}
