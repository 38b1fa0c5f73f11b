/*
 * Turns an incoming launch intent into a named action based on the link path, logs metrics for it,
 * and then drives sign-in. Sign-in picks an active partner from the network and device vendor,
 * then runs phone entry, where a phone lookup either opens a new-user promo screen or sends a
 * login code. Once a profile starts, a fixed chain of device-specific gift checks runs. The first
 * check that applies activates a promo key, and its callback either opens a gift activity or calls
 * startApp(1); otherwise startOrigin shows a one-time promo for new users or hands off to the base
 * flow. Shared state is bNewUser, showForNew and the one-shot flags, which stop each check from
 * running more than once per activity instance.
 */
package ag.tv.a24h;

import ag.a24h.Login2Activity;
import ag.a24h.api.Auth;
import ag.a24h.api.Message;
import ag.a24h.api.Partner;
import ag.a24h.api.PromoKeys;
import ag.a24h.api.Users;
import ag.a24h.api.models.Subscription;
import ag.a24h.api.models.system.Period;
import ag.a24h.home.HomeActivity;
import ag.a24h.tools.DataMain;
import ag.a24h.v4.login.LoginCodeFragment;
import ag.common.models.JObject;
import ag.common.tools.GlobalVar;
import ag.common.tools.Vendor;
import ag.common.wrapper.FixProviderWrapper;
import ag.common.wrapper.SberWrapper;
import ag.counters.Metrics;
import ag.tv.a24h.welcome.HairActivity;
import ag.tv.a24h.welcome.LoginCodeForNewFragment;
import ag.tv.a24h.welcome.LoginPhoneFragment;
import ag.tv.a24h.welcome.PromoForNewFragment;
import ag.tv.a24h.welcome.PromoFragment;
import ag.tv.a24h.welcome.WelcomeFragment;
import ag.tv.a24h.welcome.WildredActivity;
import ag.tv.a24h.welcome.XiaomiActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import java.net.HttpURLConnection;

public class LoginActivity extends Login2Activity {
    private static final String TAG = "LoginActivity";

    /**
     * One-shot guards for startWithProfile: each is set to true before its check runs, so a later
     * pass skips that check even if the first attempt returned false.
     */
    private boolean checkXiaomi = false;
    private boolean checkWildRed = false;
    private boolean checkIconBit = false;
    private boolean checkSony = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "LoginActivity");
        Log.i(TAG, "self_update " + getResources().getBoolean(R.bool.self_update));
        Log.i(TAG, "LoginActivity: " + getIntent().getAction());

        try {
            // Only view, main or action-less intents are inspected; an intent that already carries
            // any other action keeps it unchanged.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction()) || Intent.ACTION_MAIN.equals(getIntent().getAction()) || getIntent().getAction() == null) {
                String data = getIntent().getDataString();
                if (data != null) {
                    getIntent().getStringExtra("banner_destination_id");

                    // Banner metrics are recorded only when the extras are present;
                    // banner_settings_start treats 0 as absent, so a real value of 0 is not
                    // counted.
                    String banner = getIntent().getStringExtra("banner_promo_id");
                    if (banner != null) {
                        Metrics.page("widget", 1000);
                        Metrics.event("banner_start", banner);
                    }
                    int set = getIntent().getIntExtra("banner_settings_start", 0);
                    if (set != 0) {
                        Metrics.page("widget", 1000);
                        Metrics.event("banner_settings_start", set);
                    }

                    // Map deep link paths to intent actions
                    if (data.contains("/profile/"))
                        getIntent().setAction("PROFILE_TYPE");
                    // The checks are separate ifs, not else-if, so when a link holds several paths
                    // the last match wins: a link with both /profile/ and /home/ ends as HOME.
                    // /catalog/ maps to CHANNEL, the same action as /channels/.
                    if (data.contains("/promo_key/"))
                        getIntent().setAction("PROMO_KEY");
                    if (data.contains("/packet/"))
                        getIntent().setAction("PACKET");
                    if (data.contains("/filter/"))
                        getIntent().setAction("FILTER");
                    if (data.contains("/videos/"))
                        getIntent().setAction("VIDEO");
                    if (data.contains("/videos/"))
                        getIntent().setAction("VIDEO");
                    if (data.contains("/content/"))
                        getIntent().setAction("CONTENT");
                    if (data.contains("/program/"))
                        getIntent().setAction("PREVIEW");
                    if (data.contains("/channels/"))
                        getIntent().setAction("CHANNEL");
                    if (data.contains("/channels/"))
                        getIntent().setAction("CHANNEL");
                    if (data.contains("/catalog/"))
                        getIntent().setAction("CHANNEL");
                    if (data.contains("/settings/"))
                        getIntent().setAction("SETTINGS");
                    if (data.contains("/row/"))
                        getIntent().setAction("ROW");
                    if (data.contains("/rowset/"))
                        getIntent().setAction("ROWSET");
                    if (data.contains("/home/"))
                        getIntent().setAction("HOME");

                    // The action is still VIEW, MAIN or none only when no path matched, and only a
                    // remapped action is counted as a deep-link event.
                    if (getIntent().getAction() != null && !(Intent.ACTION_VIEW.equals(getIntent().getAction()) || Intent.ACTION_MAIN.equals(getIntent().getAction()))) {
                        // The event name is the action in lower case, so PROMO_KEY is logged as
                        // deep_action_promo_key, with the id from getDeepId.
                        long id = getDeepId();
                        Metrics.event("deep_action_" + getIntent().getAction().toLowerCase(), id);
                    }
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        // Assigned after super.onCreate returns, so it only affects code that reads mainActivity
        // after this point.
        mainActivity = HomeActivity.class;
    }

    @Override
    protected void welcome() {
        // Welcome goes straight to the phone entry screen through showEnter.
        showEnter();
    }

    @Override
    protected void initPartners() {
        super.initPartners();

        // The default partner is set first, and every matching branch below overwrites it in turn,
        // so a vendor branch further down takes priority over the network-based choice above it.
        Partner.setActivePartner(new Partner(Partner.PartnersType.unknown.index(), "unknown", new Period(7, 0, 0)));
        // With a known network and provider, provider id 1 keeps the default period of 7, and any
        // other provider puts the network's promo_days in the first Period field instead.
        if (Users.network != null && Users.network.provider != null) {
            if (Users.network.provider.id == 1) {
                Partner.setActivePartner(new Partner(Partner.PartnersType.unknown.index(), "unknown", new Period(7, 0, 0)));
            } else {
                Partner.setActivePartner(new Partner(Partner.PartnersType.unknown.index(), "unknown", new Period(Users.network.promo_days, 0, 0)));
            }
        }

        if (Vendor.isWildRed()) {
            Partner.setActivePartner(new Partner(Partner.PartnersType.wildred.index(), "wildred", new Period(30, 0, 0)));
        }

        // The vendor check here returns an int: 1 and 2 share one period, 3 gets another, and any
        // other value keeps the partner chosen above.
        switch (Vendor.isXiaomi()) {
            case 1:
            case 2:
                Partner.setActivePartner(new Partner(Partner.PartnersType.xiaomi.index(), "xiaomi", new Period(0, 1, 0)));
                break;
            case 3:
                Partner.setActivePartner(new Partner(Partner.PartnersType.xiaomi.index(), "xiaomi", new Period(0, 2, 0)));
                break;
        }

        if (Vendor.isSony()) {
            Partner.setActivePartner(new Partner(Partner.PartnersType.sony.index(), "sony", new Period(0, 1, 0)));
        }
    }

    @Override
    protected void auth() {
        // Only for provider id 1. Calling run() rather than start() executes the body on the
        // current thread, so the fixed provider is set and the network request is issued before
        // super.auth() runs.
        if (Users.network != null && Users.network.provider != null && Users.network.provider.id == 1) {
            Thread wait = new Thread(() -> {
                if (Vendor.isWildRed()) {
                    FixProviderWrapper.setFixProvider("wildred");
                    Users.network(new Users.NetworkLoad() {
                        @Override
                        public void onLoad(Users.Network result) {
                            // The reloaded network replaces the shared Users.network, and
                            // showSupport is then posted to the UI thread because the view may
                            // only be touched there.
                            Users.network = result;
                            runOnUiThread(() -> showSupport(result));
                        }

                        @Override
                        public void onError(int error, Message message) {

                        }
                    });
                }
            });
            wait.run();
        }

        super.auth();
    }


    @Override
    protected void welcomeGuest() {
        // The info bar is null-checked before it is hidden, while versionTop is dereferenced
        // directly.
        if (findViewById(R.id.infoBar) != null)
            findViewById(R.id.infoBar).setVisibility(View.GONE);
        findViewById(R.id.versionTop).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.MainView, new WelcomeFragment()).commitAllowingStateLoss();
        // commitAllowingStateLoss commits asynchronously, so focus is requested 10 ms later, once
        // the welcome fragment's next button can be found.
        new Handler().postDelayed(() -> {
            if (findViewById(R.id.btnNext) != null)
                findViewById(R.id.btnNext).requestFocus();
        }, 10);
    }

    public String getURLForResource(int resourceId) {
        return Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" + resourceId).toString();
    }

    @Override
    protected void startEnter(int pos) {
        // pos 1 schedules checkUpdate(2) after 300 ms. Any other pos first lets guestStart take
        // over, and only when it returns false are the bars hidden and welcome shown after 100 ms.
        if (pos == 1) {
            new Handler().postDelayed(() -> checkUpdate(2), 300);
        } else {
            if (guestStart())
                return;

            new Handler().postDelayed(() -> {
                if (findViewById(R.id.infoBar) != null)
                    findViewById(R.id.infoBar).setVisibility(View.GONE);
                findViewById(R.id.versionTop).setVisibility(View.GONE);
                welcome();
            }, 100);
        }
    }

    @Override
    protected void showEnter() {
        // The info bar appears 100 ms later, while splash and version hide at once. The new
        // fragment is kept in loginPhoneFragment because checkPhone and showNewPromo read the
        // phone from it.
        new Handler().postDelayed(() -> {
            if (findViewById(R.id.infoBar) != null)
                findViewById(R.id.infoBar).setVisibility(View.VISIBLE);
        }, 100);
        splash.setVisibility(View.GONE);
        mVersion.setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        loginPhoneFragment = new LoginPhoneFragment();
        transaction.replace(R.id.MainView, loginPhoneFragment).commitAllowingStateLoss();
    }

    @Override
    protected void showCode() {
        super.showCode();

        // On matching devices the code screen background is swapped 10 ms after the base showCode,
        // giving the code view time to appear. An OutOfMemoryError while loading the drawable is
        // caught, so the screen stays up with its default background.
        if (Vendor.isWildRed()) {
            new Handler().postDelayed(() -> {
                try {
                    if (findViewById(R.id.code_main) != null && getResources() != null)
                        findViewById(R.id.code_main).setBackground(getResources().getDrawable(R.drawable.code_bg_wildred));
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
            }, 10);
        }
    }


    @Override
    protected LoginCodeFragment codeFragment() {
        // New users get a different code fragment. bNewUser is set by the newUser event or by
        // checkPhone's HTTP 400 path.
        return bNewUser ? new LoginCodeForNewFragment() : super.codeFragment();
    }

    @Override
    public void call(String type, long id, JObject data) {
        // Fragments report actions here by type string; any type not listed falls through to the
        // base handler.
        switch (type) {
            case "EnterPhone":
                checkPhone();
                break;
            case "newUser":
                bNewUser = true;
                showNext();
                break;
            case "auth":
                auth();
                break;
            default:
                super.call(type, id, data);
                break;
        }
    }

    /**
     * Needs showEnter to have run first, since the phone comes from loginPhoneFragment. A
     * successful lookup marks an existing user and records nSendTime. Any error also advances, but
     * only HTTP 400 marks the user as new; other errors keep the current bNewUser, so a value of
     * false sends a code.
     */
    private void checkPhone() {
        Auth.checkPhone(loginPhoneFragment.getPhone(), new Auth.accessToken() {
            @Override
            public void onLoad(Auth.Token result) {
                Metrics.event("ExistUser", 0);
                Log.i(TAG, "checkPhone:" + result.getId());
                // bNewUser must be set before showNext, because showNext branches on it.
                bNewUser = false;
                showNext();
                GlobalVar.GlobalVars().hideError(2);
                nSendTime = System.currentTimeMillis();
            }

            @Override
            public void onError(int error, Message message) {
                Metrics.event("NewUser", 0);
                if (error == HttpURLConnection.HTTP_BAD_REQUEST) {
                    bNewUser = true;
                }
                showNext();
                GlobalVar.GlobalVars().hideError(2);
            }
        });
    }


    @Override
    protected void network() {
        // Fades the logo to full opacity over 1.5 s, starting before the base network step runs.
        if (findViewById(R.id.logomain) != null)
            findViewById(R.id.logomain).animate().setDuration(1500).alpha(1.f).start();

        super.network();

    }

    /**
     * Both checkPhone and the newUser event end here: new users see the promo screen with their
     * phone, and known users get a code.
     */
    private void showNext() {
        if (bNewUser)
            showNewPromo();
        else
            sendCode();
    }

    private void showNewPromo() {
        findViewById(R.id.versionTop).setVisibility(View.GONE);
        String phone = loginPhoneFragment.getPhone();
        getSupportFragmentManager().beginTransaction().replace(R.id.MainView, PromoForNewFragment.newInstance(phone)).commitAllowingStateLoss();
    }


    @Override
    protected void startWithProfile() {
        Log.i(TAG, "A24hWidget update:");

        // Checks run in a fixed order. The first to return true has started an asynchronous
        // promo-key activation whose callback continues the flow, so this method returns. Each
        // check is tried once, through either a flag here or its own flag, and on re-entry it
        // returns false so the chain moves on to the next check.
        if (!checkSony) {
            checkSony = true;
            if (isGiftSony()) {
                return;
            }
        }

        if (isGiftSelenga()) {
            return;
        }

        if (isGiftHair()) {
            return;
        }

        if (isGiftHibox()) {
            return;
        }

        if (isGiftYandex()) {
            return;
        }

        if (isGiftSber()) {
            return;
        }

        if (!checkWildRed) {
            checkWildRed = true;
            if (isGiftWildRed()) {
                return;
            }
        }

        if (!checkIconBit) {
            checkIconBit = true;
            if (isGiftIconBit()) {
                return;
            }
        }

        // The last check: on the first pass isGift decides, and startOrigin runs immediately only
        // when isGift returns false. On every later pass startOrigin runs directly.
        if (!checkXiaomi) {
            checkXiaomi = true;
            if (!isGift())
                startOrigin();
        } else {
            startOrigin();
        }
    }

    @Override
    protected void startOrigin() {
        // The new-user promo is shown at most once, because both flags are cleared before the
        // promo screen opens; the next call then goes to super.startWithProfile. Opening any gift
        // activity also clears showForNew, which skips this promo.
        if (bNewUser && showForNew) {
            showForNew = false;
            bNewUser = false;
            if (findViewById(R.id.infoBar) != null)
                findViewById(R.id.infoBar).setVisibility(View.GONE);
            if (splash != null) {
                splash.setVisibility(View.GONE);
                splash.setAlpha(0);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.MainView, new PromoFragment()).commitAllowingStateLoss();
        } else {
            super.startWithProfile();
        }
    }

    /**
     * Starts true and is cleared either when the new-user promo is shown or when a gift activity
     * is launched.
     */
    private boolean showForNew = true;
    boolean checkHair = false;
    /**
     * Returns true only when it has started a key activation, which tells startWithProfile to
     * stop. It returns false on later calls, on other devices, or when a packet with id 102
     * already exists. A successful activation leads to giftHair, and a failure leads to
     * startApp(1).
     */
    private boolean isGiftHair() {
        if (checkHair)
            return false;
        checkHair = true;

        if (Vendor.isHaier()) {
            Subscription[] subscriptions = DataMain.instance().getSubscriptions();
            if (subscriptions != null && subscriptions.length > 0) {
                for (Subscription subscription : subscriptions) {
                    Log.i(TAG, "subscription:" + subscription.id + " packet:" + subscription.packet.id);
                    if (subscription.packet.id == 102)
                        return false;
                }
            }

            // Guests get a different key. Each key is upper-cased before activation, so lower-case
            // letters in the literal are sent as upper case.
            String key = "oXeo2jie6quaeVie2";
            if (Users.user != null && Users.user.is_guest)
                key = "KietieHoobamainieY9zo5sa";
            PromoKeys.active(key.toUpperCase(), new PromoKeys.PromoKeysResult.Result() {
                @Override
                public void onLoad(PromoKeys.PromoKeysResult result) {
                    giftHair();
                }

                @Override
                public void onError(int error, Message message) {
                    // A pending GIFT action is replaced with an empty action, so later reads of
                    // the intent action no longer see GIFT.
                    if (getIntent().getAction() != null && getIntent().getAction().equals("GIFT"))
                        getIntent().setAction("");
                    startApp(1);
                }
            });

            return true;
        }

        return false;
    }

    boolean checkHibox = false;
    private boolean isGiftHibox() {
        if (checkHibox)
            return false;
        checkHibox = true;

        // Both outcomes of the activation call startApp(1); this path never opens a gift activity.
        if (Vendor.isHiBox()) {
            String key = "HIBOXTV2202031309";
            PromoKeys.active(key.toUpperCase(), new PromoKeys.PromoKeysResult.Result() {
                @Override
                public void onLoad(PromoKeys.PromoKeysResult result) {
                    startApp(1);
                }

                @Override
                public void onError(int error, Message message) {
                    startApp(1);
                }
            });

            return true;
        }

        return false;
    }

    private void giftHair() {
        Users.subscriptions(new Subscription.Loader() {
            @Override
            public void onLoad(Subscription[] subscriptions) {
                // Among base packets priced 0, it keeps the subscription with the latest endAt:
                // compareTo below 0 means the current pick ends earlier. For ends T1 < T2, the T2
                // subscription is chosen.
                Subscription currentSubscription = null;
                for (Subscription subscription : DataMain.instance().getSubscriptions()) {
                    Log.i(TAG, "subscription:" + subscription.id + " packet:" + subscription.packet.id);
                    if (subscription.packet != null && subscription.packet.base && subscription.packet.price == 0)
                        if (currentSubscription == null || currentSubscription.endAt.compareTo(subscription.endAt) < 0)
                            currentSubscription = subscription;
                }

                if (currentSubscription != null) {
                    showForNew = false;
                    Intent intent = new Intent(LoginActivity.this, HairActivity.class);
                    Log.i(TAG, "currentSubscription: " + currentSubscription.id + " endAt:" + currentSubscription.endAt);
                    intent.putExtra("subscription", currentSubscription);
                    // Request code 1 is shared by every gift activity; onActivityResult handles
                    // them all alike.
                    startActivityForResult(intent, 1);
                } else {
                    startApp(1);
                }
            }

            @Override
            public void onError(int error, Message message) {
                startApp(1);
            }
        });
    }

    /**
     * This method has no flag of its own; the caller's flag stops it from running twice. An
     * existing packet 103 or 60 means no gift. On success, giftWildred is reused to find packet
     * 103 and open its screen.
     */
    private boolean isGiftIconBit() {
        if (!Vendor.isIconBit())
            return false;

        Subscription[] subscriptions = DataMain.instance().getSubscriptions();
        if (subscriptions != null && subscriptions.length > 0) {
            for (Subscription subscription : subscriptions) {
                Log.i(TAG, "subscription:" + subscription.id + " packet:" + subscription.packet.id);
                if (subscription.packet.id == 103 || subscription.packet.id == 60)
                    return false;
            }
        }

        PromoKeys.active("ICONNEWUSER1".toUpperCase(), new PromoKeys.PromoKeysResult.Result() {
            @Override
            public void onLoad(PromoKeys.PromoKeysResult result) {
                giftWildred();
            }

            @Override
            public void onError(int error, Message message) {
                if (getIntent().getAction() != null && getIntent().getAction().equals("GIFT"))
                    getIntent().setAction("");
                startApp(1);
            }
        });

        return true;
    }

    /**
     * Skips when packet 112 or 73 already exists. Otherwise it activates a key whose success leads
     * to giftSony, while a failure clears a GIFT action and calls startApp(1).
     */
    private boolean isGiftSony() {
        if (!Vendor.isSony())
            return false;

        Subscription[] subscriptions = DataMain.instance().getSubscriptions();
        if (subscriptions != null && subscriptions.length > 0) {
            for (Subscription subscription : subscriptions) {
                Log.i(TAG, "subscription:" + subscription.id + " packet:" + subscription.packet.id);
                if (subscription.packet.id == 112 || subscription.packet.id == 73)
                    return false;
            }
        }

        PromoKeys.active("DZSAYB".toUpperCase(), new PromoKeys.PromoKeysResult.Result() {
            @Override
            public void onLoad(PromoKeys.PromoKeysResult result) {
                giftSony();
            }

            @Override
            public void onError(int error, Message message) {
                if (getIntent().getAction() != null && getIntent().getAction().equals("GIFT"))
                    getIntent().setAction("");
                startApp(1);
            }
        });

        return true;
    }


    protected boolean giftSelenga = false;
    /**
     * The guard is set before the provider check, so a user with provider id 602 is not rechecked
     * on later passes either.
     */
    private boolean isGiftSelenga() {
        if (!Vendor.isSelenga())
            return false;

        if (giftSelenga) {
            return false;
        } else {
            giftSelenga = true;
        }

        if (Users.user != null && Users.user.provider != null && Users.user.provider.id == 602) {
            return false;
        }

        PromoKeys.active("SELENGA2105261500".toUpperCase(), new PromoKeys.PromoKeysResult.Result() {
            @Override
            public void onLoad(PromoKeys.PromoKeysResult result) {
                startApp(1);
            }

            @Override
            public void onError(int error, Message message) {
                startApp(1);
            }
        });

        return true;
    }

    protected boolean giftYandex = false;
    /**
     * Like the check above, but it excludes provider id 500 and uses a separate key for guests.
     * Either result of the activation calls startApp(1).
     */
    private boolean isGiftYandex() {
        if (!Vendor.isYandex())
            return false;

        if (giftYandex) {
            return false;
        } else {
            giftYandex = true;
        }

        if (Users.user != null && Users.user.provider != null && Users.user.provider.id == 500) {
            return false;
        }

        String key = "Q3MS5BW";
        if (Users.user != null && Users.user.is_guest)
            key = "So5LauCh5caes2Uu9uerahRa";

        PromoKeys.active(key.toUpperCase(), new PromoKeys.PromoKeysResult.Result() {
            @Override
            public void onLoad(PromoKeys.PromoKeysResult result) {
                startApp(1);
            }

            @Override
            public void onError(int error, Message message) {
                startApp(1);
            }
        });
        return true;
    }

    protected boolean giftSber = false;
    /**
     * Excludes provider id 500. Either result of the activation calls startApp(1).
     */
    private boolean isGiftSber() {
        if (!SberWrapper.isSber())
            return false;

        if (giftSber) {
            return false;
        } else {
            giftSber = true;
        }

        // Same provider 500 exclusion as isGiftYandex.
        if (Users.user != null && Users.user.provider != null && Users.user.provider.id == 500) {
            return false;
        }

        String key = "XLN3MPGBZFSIQ1GBORTMSADLPE";
        PromoKeys.active(key.toUpperCase(), new PromoKeys.PromoKeysResult.Result() {
            @Override
            public void onLoad(PromoKeys.PromoKeysResult result) {
                startApp(1);
            }

            @Override
            public void onError(int error, Message message) {
                startApp(1);
            }
        });
        return true;
    }


    /**
     * Reloads subscriptions, then opens the gift activity for the first packet 112 or 73, which
     * are the same ids that make isGiftSony skip. If none is found it falls back to startApp(1).
     */
    private void giftSony() {
        Users.subscriptions(new Subscription.Loader() {
            @Override
            public void onLoad(Subscription[] subscriptions) {
                for (Subscription subscription : DataMain.instance().getSubscriptions()) {
                    Log.i(TAG, "subscription:" + subscription.id + " packet:" + subscription.packet.id);
                    if (subscription.packet.id == 112 || subscription.packet.id == 73) {
                        showForNew = false;
                        Intent intent = new Intent(LoginActivity.this, WildredActivity.class);
                        intent.putExtra("subscription", subscription);
                        startActivityForResult(intent, 1);
                        return;
                    }
                }

                startApp(1);
            }

            @Override
            public void onError(int error, Message message) {
                startApp(1);
            }
        });
    }

    /**
     * Skips when packet 103 or 60 exists. Guests get a different key, and success leads to
     * giftWildred.
     */
    private boolean isGiftWildRed() {
        if (!Vendor.isWildRed())
            return false;

        Subscription[] subscriptions = DataMain.instance().getSubscriptions();
        if (subscriptions != null && subscriptions.length > 0) {
            for (Subscription subscription : subscriptions) {
                Log.i(TAG, "subscription:" + subscription.id + " packet:" + subscription.packet.id);
                if (subscription.packet.id == 103 || subscription.packet.id == 60)
                    return false;
            }
        }

        String key = "1VPAD5SG";
        if (Users.user != null && Users.user.is_guest)
            key = "26GJLV";

        PromoKeys.active(key.toUpperCase(), new PromoKeys.PromoKeysResult.Result() {
            @Override
            public void onLoad(PromoKeys.PromoKeysResult result) {
                giftWildred();
            }

            @Override
            public void onError(int error, Message message) {
                if (getIntent().getAction() != null && getIntent().getAction().equals("GIFT"))
                    getIntent().setAction("");
                startApp(1);
            }
        });

        return true;
    }

    /**
     * Only packet 103 opens the gift activity, and the first match ends the loop. Both the
     * preceding check and isGiftIconBit route here.
     */
    private void giftWildred() {
        Users.subscriptions(new Subscription.Loader() {
            @Override
            public void onLoad(Subscription[] subscriptions) {
                for (Subscription subscription : DataMain.instance().getSubscriptions()) {
                    Log.i(TAG, "subscription:" + subscription.id + " packet:" + subscription.packet.id);
                    if (subscription.packet.id == 103) {
                        showForNew = false;
                        Intent intent = new Intent(LoginActivity.this, WildredActivity.class);
                        intent.putExtra("subscription", subscription);
                        startActivityForResult(intent, 1);
                        return;
                    }
                }

                startApp(1);
            }

            @Override
            public void onError(int error, Message message) {
                startApp(1);
            }
        });
    }

    @Override
    protected boolean isGift() {
        int xiaomi = Vendor.isXiaomi();
        if (xiaomi == 0)
            return false;

        Subscription[] subscriptions = DataMain.instance().getSubscriptions();
        if (subscriptions != null && subscriptions.length > 0) {
            for (Subscription subscription : subscriptions) {
                Log.i(TAG, "subscription:" + subscription.id + " packet:" + subscription.packet.id);
                if (subscription.packet.id == 103 || subscription.packet.id == 60)
                    return false;
            }
        }

        String key = xiaomi == 1 ? "ZFCCNV90" : "BTAUME180";
        if (Users.user != null && Users.user.is_guest)
            key = "9W2HJ3";
        PromoKeys.active(key.toUpperCase(), new PromoKeys.PromoKeysResult.Result() {
            @Override
            public void onLoad(PromoKeys.PromoKeysResult result) {
                showXiaomi();
            }

            @Override
            public void onError(int error, Message message) {
                if (getIntent().getAction() != null && getIntent().getAction().equals("GIFT"))
                    getIntent().setAction("");
                startApp(1);
            }
        });

        return true;
    }

    private void showXiaomi() {
        Users.subscriptions(new Subscription.Loader() {
            @Override
            public void onLoad(Subscription[] subscriptions) {
                for (Subscription subscription : DataMain.instance().getSubscriptions()) {
                    Log.i(TAG, "subscription:" + subscription.id + " packet:" + subscription.packet.id);
                    // Only base packets with one of these five ids qualify, and the first match in
                    // list order opens the gift activity.
                    if (subscription.packet.base && (subscription.packet.id == 103 || subscription.packet.id == 60 || subscription.packet.id == 102 || subscription.packet.id == 62 || subscription.packet.id == 61)) {
                        showForNew = false;
                        Intent intent = new Intent(LoginActivity.this, XiaomiActivity.class);
                        intent.putExtra("subscription", subscription);
                        startActivityForResult(intent, 1);
                        return;
                    }
                }

                startApp(1);
            }

            @Override
            public void onError(int error, Message message) {
                startApp(1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and result, including those of the gift activities started
        // with request code 1.
        GlobalVar.GlobalVars().app().updateApplication();
    }

    private static boolean isStarted = false;
}
