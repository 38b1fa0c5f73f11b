/*
 * Drives sign-in as a chain of asynchronous callbacks. The network lookup fills Users.network,
 * then startEnter picks either the saved-token path (an optional self-update, then auth) or the
 * phone screen. Fragments report back through call: the phone event sends a code and shows the
 * code fragment, while the code event and the guest skip each fetch a token. tokenLoader feeds
 * each successful token into auth, which loads the profile and the global data before startApp
 * opens mainActivity and finishes this activity. loginPhoneFragment is shared state that sendCode
 * and the code event read, so the phone screen must have been shown before either runs.
 */
package ag.a24h;

import ag.a24h.api.Api;
import ag.a24h.api.Auth;
import ag.a24h.api.Message;
import ag.a24h.api.Users;
import ag.a24h.common.EventsActivity;
import ag.a24h.common.events.ActivityResult;
import ag.a24h.home.HomeActivity;
import ag.a24h.v4.login.LoginCodeFragment;
import ag.a24h.v4.login.LoginPhoneFragment;
import ag.common.data.HTTPTransport;
import ag.common.models.JObject;
import ag.common.tools.DownloadFileFromURL;
import ag.common.tools.GlobalDataLoader;
import ag.common.tools.GlobalVar;
import ag.common.wrapper.SberWrapper;
import ag.tv.a24h.BuildConfig;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The login flow: network, phone, code, profile and data load, then the app's main screen.
 */
public class Login2Activity extends EventsActivity {
    private static final String TAG = "Login2Activity";
    public static boolean bFirstStart = false;

    /**
     * The activity startApp opens; being a protected field, a subclass can point it at another
     * class before the login finishes.
     */
    protected Class<?> mainActivity = HomeActivity.class;
    protected View splash;
    protected TextView mVersion;
    protected LoginPhoneFragment loginPhoneFragment;
    protected boolean bNewUser = false;
    /**
     * When a login code was last sent; 0 when none was.
     */
    protected long nSendTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        splash = findViewById(R.id.splash);
        mVersion = findViewById(R.id.versionTop);
        mVersion.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
        if (SberWrapper.isSber())
            SberWrapper.requestPermissions(this);
        // Starts the chain at once; the splash stays visible until showEnter hides it or the main
        // screen replaces this activity.
        network();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded to SberWrapper, whether or not it made the request.
        SberWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Loads the network, sets the partners and tells the frames; then logs in with a saved token
     * or asks for the phone. Retried every 5 s while the server can't be reached.
     */
    protected void network() {
        Users.network(new Users.NetworkLoad() {
            @Override
            public void onLoad(Users.Network result) {
                // Stored before the rest of the chain runs, because guestStart reads Users.network
                // to decide on a guest start.
                Users.network = result;
                initPartners();
                callMain("network", 0, result);
                // A stored token takes the token path (1); without one, 0 leads to the guest or
                // phone screen.
                startEnter(HTTPTransport.tokenExist() ? 1 : 0);
            }

            @Override
            public void onError(int error, Message message) {
                GlobalVar.GlobalVars().error(message, 2);
                // The isFinishing check ends the retry loop once the activity is closing, so a
                // closed login stops polling the server.
                new Handler().postDelayed(() -> {
                    if (!isFinishing())
                        network();
                }, 5000);
            }
        });
    }

    protected void initPartners() {
        GlobalVar.GlobalVars().app().initPartners();
    }

    /**
     * 1 logs in with the saved token; otherwise a guest start, or the phone entry.
     */
    protected void startEnter(int pos) {
        // Only the token path runs the update check, and it passes 2 so the check continues to
        // auth; welcome runs only where guestStart declined.
        if (pos == 1)
            checkUpdate(2);
        else if (!guestStart())
            welcome();
    }

    /**
     * Where the build updates itself (R.bool.self_update) and the server has a newer version, its
     * file is downloaded and handed to the installer. Then next goes on: 2 logs in, else the
     * phone entry.
     */
    protected void checkUpdate(int next) {
        // goOn is the one continuation: every branch below, whether it updates or not and whether
        // the download worked or not, ends by running it.
        Runnable goOn = () -> {
            if (next == 2)
                auth();
            else
                welcome();
        };
        if (!getResources().getBoolean(R.bool.self_update)) {
            goOn.run();
            return;
        }
        Api.version(new Api.VersionLoad() {
            @Override
            public void onLoad(Api.Version result) {
                Log.i(TAG, "version: " + result.version_code + " this: " + BuildConfig.VERSION_CODE);
                // Example: a server version_code of 41 against a build of 42, or two equal codes,
                // skips the download; only a strictly greater code downloads.
                if (result.version_code <= BuildConfig.VERSION_CODE) {
                    goOn.run();
                    return;
                }
                DownloadFileFromURL download = new DownloadFileFromURL();
                // The login goes on whether or not the download worked; with ok the installer is
                // opened first, so it starts alongside the continuing login.
                download.setLoader((path, ok) -> {
                    if (ok)
                        install(path);
                    goOn.run();
                });
                // result.file is a path appended to the transport's base URL.
                download.execute(HTTPTransport.getBaseUrl() + result.file);
            }

            @Override
            public void onError(int error, Message message) {
                goOn.run();
            }
        });
    }

    private void install(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".files", which must match a declared
        // FileProvider, else getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".files", new File(path));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task, and the read grant lets it open the
        // content URI of the downloaded file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without an installer the exception is only printed, and the caller still runs goOn
            // afterwards.
            e.printStackTrace();
        }
    }

    /**
     * Taken where the build allows anonymous use and the network allows guests, unless the phone
     * entry was asked for (the enter_phone extra).
     */
    protected boolean guestStart() {
        // Any one of these declines a guest start: the build flag off, no network loaded, guests
        // not allowed, or the launch intent asking for the phone entry.
        if (!getResources().getBoolean(R.bool.allow_anonymous) || Users.network == null || !Users.network.is_guest_allowed
                || getIntent().getBooleanExtra("enter_phone", false))
            return false;
        welcomeGuest();
        return true;
    }

    /**
     * The screen of a guest start: here the phone entry, which offers the skip.
     */
    protected void welcomeGuest() {
        showEnter();
    }

    protected void welcome() {
        showEnter();
    }

    protected void showEnter() {
        // Hides the splash before the phone fragment replaces whatever MainView holds, including
        // the code fragment when backCode returns here.
        splash.setVisibility(View.GONE);
        loginPhoneFragment = new LoginPhoneFragment();
        // A new fragment is made each time and loginPhoneFragment is reassigned, so sendCode and
        // the EnterCode event read the phone from this latest instance. commitAllowingStateLoss
        // lets the swap happen from a network callback even after the activity's state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.MainView, loginPhoneFragment).commitAllowingStateLoss();
    }

    /**
     * Sends the login code to the entered phone, then shows the code entry.
     */
    protected void sendCode() {
        // On error the phone screen stays and only the message is shown.
        Auth.sendCode(loginPhoneFragment.getPhone(), new Auth.codeSent() {
            @Override
            public void onLoad(Message result) {
                // Set only on success, just before the code screen opens.
                nSendTime = System.currentTimeMillis();
                showCode();
            }

            @Override
            public void onError(int error, Message message) {
                GlobalVar.GlobalVars().error(message, 2);
            }
        });
    }

    protected void showCode() {
        getSupportFragmentManager().beginTransaction().replace(R.id.MainView, codeFragment()).commitAllowingStateLoss();
    }

    /**
     * A factory method, so a subclass can supply its own code fragment.
     */
    protected LoginCodeFragment codeFragment() {
        return new LoginCodeFragment();
    }

    /**
     * With the token: the profile, then the global data, then the start.
     */
    protected void auth() {
        Users.user(new Users.UserLoad() {
            @Override
            public void onLoad(Users.User result) {
                // Runs only after the profile has loaded, and Users.user already holds the profile
                // by then.
                GlobalDataLoader.getInstance().start(new GlobalDataLoader.Loader() {
                    @Override
                    public void onLoad() {
                        startWithProfile();
                    }

                    @Override
                    public void onInfo(String message) {
                        ((TextView) findViewById(R.id.infoBar)).setText(message);
                    }

                    @Override
                    public void onError(int error, Message message) {
                        // A data-load error shows the message and stops here; nothing retries and
                        // the login stays open.
                        GlobalVar.GlobalVars().error(message, 2);
                    }
                });
            }

            @Override
            public void onError(int error, Message message) {
                // A 401 refuses the saved token: it is replaced with an empty one, and
                // startEnter(0) sends the user to the guest or phone entry as if none had been
                // stored.
                if (error == 401) {
                    HTTPTransport.setToken("");
                    startEnter(0);
                } else {
                    GlobalVar.GlobalVars().error(message, 2);
                }
            }
        });
    }

    protected void startWithProfile() {
        // The profile path opens the main screen with type 1.
        startApp(1);
    }

    protected void startOrigin() {
        startApp(1);
    }

    protected boolean isGift() {
        return false;
    }

    /**
     * Opens the main screen with the launch's action and link, and closes the login.
     */
    protected void startApp(int type) {
        Log.i(TAG, "startApp: " + type);
        Intent intent = new Intent(this, mainActivity);
        // The launch intent's action and data pass through, so a link that opened the login
        // reaches the main screen.
        intent.setAction(getIntent().getAction());
        intent.setData(getIntent().getData());
        startActivity(intent);
        // finish removes the login, so Back from the main screen does not return here.
        finish();
    }

    protected void showSupport(Users.Network network) {
        ((TextView) findViewById(R.id.infoBar)).setText(getString(R.string.support, network.support));
    }

    /**
     * The first number in the launch link's path, 0 if none.
     */
    protected long getDeepId() {
        Uri data = getIntent().getData();
        // Example: a link path /channel/123/play gives 123; segments are checked in order, and
        // only all-digit ones count.
        if (data != null)
            for (String segment : data.getPathSegments())
                if (segment.matches("\\d+"))
                    return Long.parseLong(segment);
        return 0;
    }

    @Override
    public void call(String type, long id, JObject data) {
        // Fragment events arrive here by type; any other type is ignored.
        switch (type) {
            case "EnterPhone2":
                sendCode();
                break;
            case "backCode":
                showEnter();
                break;
            case "skip_register":
                // The guest token goes through the same tokenLoader, so a guest continues into
                // auth like a logged-in user.
                Auth.guest(tokenLoader());
                break;
            case "EnterCode":
                // The code arrives as the event's data, turned into text with toString; the phone
                // again comes from the current phone fragment.
                Auth.login(loginPhoneFragment.getPhone(), data.toString(), tokenLoader());
                break;
        }
    }

    /**
     * A fresh callback for each request; on error only the message is shown and the current screen
     * stays.
     */
    private Auth.accessToken tokenLoader() {
        return new Auth.accessToken() {
            @Override
            public void onLoad(Auth.Token result) {
                auth();
            }

            @Override
            public void onError(int error, Message message) {
                GlobalVar.GlobalVars().error(message, 2);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an activity started from here ends with the start_app result, the main screen
        // opens.
        if (resultCode == ActivityResult.start_app.index())
            startApp(1);
    }
}
