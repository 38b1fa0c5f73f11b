/*
 * Connects the app to Sber device services. It decides whether the device counts as a Sber device,
 * builds JSON payloads for purchase server actions, and turns purchase results from the messaging
 * channel into app-wide actions. The messaging client is created when the class loads. Its
 * listener is registered only after the permission request started by requestPermissions comes
 * back to onRequestPermissionsResult with at least one grant. Purchase outcomes then go from the
 * listener to the GlobalVar actions sber_pay and sber_stop.
 */
package ag.common.wrapper;

import ag.a24h.a24hApplication;
import ag.a24h.api.models.sber.BuyParameters;
import ag.a24h.api.models.sber.CardInfo;
import ag.a24h.api.models.sber.OrderInfo;
import ag.a24h.api.models.sber.SberCommand;
import ag.a24h.api.models.sber.SberInvoice;
import ag.a24h.api.models.sber.ServerAction;
import ag.common.tools.GlobalVar;
import ag.common.tools.Vendor;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import ru.sberdevices.messaging.MessageId;
import ru.sberdevices.messaging.Messaging;
import ru.sberdevices.messaging.MessagingFactory;
import ru.sberdevices.messaging.Payload;
import ru.sberdevices.services.appstate.AppStateHolder;
import ru.sberdevices.services.appstate.AppStateManagerFactory;

public class SberWrapper {
    public static final String PAYLIB_SERVICE_ID = "YOUR_PAYLIB_SERVICE_ID";
    public static final String PAYLIB_ITEM_CODE = "ag.tv.a24h";
    public static final String PAYLIB_ORGANISATION = "OOO Example";
    private static final String TAG = SberWrapper.class.getCanonicalName() ;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult, so results for other
     * requests are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;
    private static AppStateHolder appStateHolder;
    /**
     * Created at class load from the application instance, so that instance has to exist before
     * this class is first used.
     */
    public static final Messaging messaging = MessagingFactory.create(a24hApplication.getSelf());

    @NonNull
    public static AppStateHolder getAppStateHolder() {
        // Created on first use and cached for the rest of the process.
        if (appStateHolder == null) appStateHolder = AppStateManagerFactory.createHolder(a24hApplication.getSelf());
        return appStateHolder;
    }


    /**
     * Wraps an invoice id in a ServerAction tagged ACTION_FROM_NATIVE_APP and serializes it with
     * Gson as the payload body.
     */
    @NonNull
    public static Payload formBuyServerActionPayloadInvoice(int id) {
        Gson gson = new Gson();
        return new Payload(gson.toJson(new ServerAction("ACTION_FROM_NATIVE_APP",  new SberInvoice(id))));    }

    /**
     * Uses the same envelope as the invoice form but carries card details and an optional order; a
     * null order is passed through to BuyParameters.
     */
    @NonNull
    public static Payload formBuyServerActionPayload(@NonNull CardInfo cardInfo, @Nullable OrderInfo orderInfo) {
        Gson gson = new Gson();
        return new Payload(gson.toJson(new ServerAction("ACTION_FROM_NATIVE_APP",  new BuyParameters(cardInfo, orderInfo))));
    }

    /**
     * Set only by onRequestPermissionsResult. isSber() computes its answer separately and does not
     * read this field.
     */
    static private Boolean isSber=null;
    /**
     * The vendor flag decides first. Otherwise the manufacturer string goes through case-sensitive
     * substring checks: for example, SATELLITE_X or anything containing TV returns true, and
     * SberDevices matches SberDevice.
     */
    public static boolean isSber() {
        boolean bRes = Vendor.isSberValue();
        if( !bRes) {
            String manufactory = Vendor.getManufactory();
            Log.i(TAG, "getManufactory: " + manufactory);
            if( manufactory.contains("TIME"))
                return true;
            if( manufactory.contains("TV_HUAWEI"))
                return true;
            if( manufactory.contains("SATELLITE"))
                return true;
            if( manufactory.contains("TV"))
                return true;
            if( manufactory.contains("SBERBOX"))
                return true;
            Log.i(TAG, "getManufactory1: " + manufactory);
            bRes = manufactory.indexOf("SberDevice") != -1;
            Log.i(TAG, "getManufactory1: " + bRes);
            Log.i(TAG, "isSber: " + bRes);
        }
        return bRes;
    }

    static public void requestPermissions(Activity activity) {
        Log.i(TAG, "requestPermissions" );

        // Runtime permission requests exist from Android 6.0 onward; older versions return without
        // asking for the camera and device permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(
                    new String[]{Manifest.permission.CAMERA, "ru.sberdevices.permission.COMPUTER_VISION_SENSITIVE"},
                    PERMISSION_REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: "+ requestCode+" permissions: " + permissions);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Each granted entry sets the flag and adds the listener. With no grants a still-null
            // flag becomes false, while an earlier true is kept.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    isSber =true;
                    messaging.addListener(listener);
                }
            }
            if( isSber == null) isSber =false;
            Log.i(TAG, "isSber: " + isSber);
        }
    }

    public static final Messaging.Listener listener = new Messaging.Listener() {

        @Override
        public void onMessage(@NonNull MessageId messageId, @NonNull Payload payload) {
            Log.i(TAG, "MessageId:"+ messageId.getValue() + " payload: "+ payload.getData());

            Gson gson = new Gson();
            // The payload JSON is parsed into SberCommand. Only buy_success and buy_fail trigger
            // actions, passing the whole command as data with 0 as the second argument; other
            // commands are only logged.
            SberCommand sberCommand = gson.fromJson(payload.getData(), SberCommand.class);

            Log.i(TAG, "MessageId:"+ messageId.getValue() + " command: "+ sberCommand.command);
            switch (sberCommand.command) {
                case "buy_success":
                    GlobalVar.GlobalVars().action("sber_pay",0, sberCommand);
                    break;
                case "buy_fail":
                    GlobalVar.GlobalVars().action("sber_stop",0, sberCommand);

                    break;
            }
        }

        @Override
        public void onError(@NonNull MessageId messageId, @NonNull Throwable throwable) {
            Log.i(TAG, "MessageId:"+ messageId.getValue() + "throwable: "+ throwable.getMessage());
        }
    };
}
