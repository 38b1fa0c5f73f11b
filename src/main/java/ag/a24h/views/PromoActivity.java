/*
 * Shows one promotion passed as a serialized Destination under the "promo" extra, and closes at
 * once when that extra is absent. A "text" promotion fills the title and description views; an
 * "image" promotion loads its source into an image button with Glide, and a click on it closes the
 * screen. D-pad up and down keys set the direction field dx and call scrollText, which moves the
 * description view one pixel per step and reposts itself every 50 ms until an end is reached. The
 * fade views fideUp and fideDown are shown or hidden from an estimated text height of 24 px per
 * line.
 */
package ag.a24h.views;

import ag.a24h.R;
import ag.a24h.api.models.system.Destination;
import ag.a24h.common.EventsActivity;
import ag.common.models.JObject;
import ag.common.tools.GlobalVar;
import ag.counters.Metrics;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class PromoActivity extends EventsActivity {
    private final static String TAG = PromoActivity.class.getSimpleName();
    private TextView mTextAgreement;
    private int scrollPosition=0;
    private int dx=1;
    private RelativeLayout fideUp;
    private RelativeLayout fideDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        // The counter is post-incremented, so each creation sends the current value and then
        // raises it.
        Metrics.page("promo",init_count ++);
        ImageButton main = findViewById(R.id.imageMain);
        mTextAgreement = findViewById(R.id.description);
        fideUp  = findViewById(R.id.fideUp);
        fideDown  = findViewById(R.id.fideDown);

        Destination promotion = (Destination) getIntent().getSerializableExtra("promo");
        if (promotion == null)
        {
            finish();
            return;
        }
        Log.i(TAG,"promotion.type: "+promotion.type);
        // Any other type value leaves both the text block and the image hidden.
        switch (promotion.type)
        {
            case "text":
                // The description is trimmed before display, so surrounding whitespace adds no
                // blank lines to the scroll height.
                findViewById(R.id.textMain).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.description)).setText(promotion.description.trim());
                ((TextView) findViewById(R.id.title)).setText(promotion.title);
                break;
            case "image":
                main.setVisibility(View.VISIBLE);
                main.setOnClickListener(view -> finish()
                );
                // Loads the promotion's src as a bitmap into the button, with the request tied to
                // the button's context.
                Glide.with(main.getContext())
                        .asBitmap()
                        .load(promotion.src)
                        .into(main);
                break;
        }
    }

    @Override
    public void call(String key, long id, JObject data)
    {
        // Only delegates; events get no handling here.
        super.call(key, id, data);
    }

    private void scrollText() {

        if (this.dx>0) {
            // The content height is estimated as 24 px per line: 10 lines allow scrolling down to
            // offset 240.
            if (scrollPosition<mTextAgreement.getLineCount() * 24) {
                // Pre-increment, so the first downward step already scrolls to offset 1.
                mTextAgreement.scrollTo(0, ++scrollPosition);
            }
            else dx=0;
        }
        if (dx<0) {
            scrollPosition--;
            if (scrollPosition<0) scrollPosition=0;
            mTextAgreement.scrollTo(0, scrollPosition);
            if (scrollPosition==0) dx = 0;
        }
        if (this.dx!=0) {
            new Handler().postDelayed(() -> scrollText(), 50);
        }

        // Scaled margin used to decide when a fade view counts as at its end.
        int ts=GlobalVar.scaleVal(50);

        fideUp.setVisibility(scrollPosition<ts?View.GONE:View.VISIBLE);
        // With 10 lines and offset 200 the remaining 240 - 200 = 40 is below a threshold of 50, so
        // the bottom fade hides.
        fideDown.setVisibility(mTextAgreement.getLineCount() * 24-scrollPosition<ts?View.GONE:View.VISIBLE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bRepeat=false;

        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Same toggle as up: down while moving up stops, otherwise scrolling goes
                    // downward.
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
        }

        // D-pad presses are consumed; every other key goes to the base class.
        if (bRepeat || super.dispatchKeyEvent(event))
            return true;

        return false;
    }

}
