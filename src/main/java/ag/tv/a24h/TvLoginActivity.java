/*
 * Subclass of LoginActivity that adds only a no-argument constructor.
 */
package ag.tv.a24h;

public class TvLoginActivity extends LoginActivity {

    public TvLoginActivity(){
        super();
    }
}
