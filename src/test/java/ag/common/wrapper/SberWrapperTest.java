/*
 * Tests SberWrapper's device detection, its payment payload builders and its messaging listener.
 * SberWrapper.messaging is cast to LocalMessaging, whose getListeners lets the test count how many
 * times SberWrapper.listener is registered. Purchase messages are passed straight to the listener,
 * and Screen, a PlayActivity subclass, records each resulting call as key, id and command.
 */
package ag.common.wrapper;

import ag.Host;
import ag.a24h.PlayActivity;
import ag.a24h.api.models.sber.CardInfo;
import ag.a24h.api.models.sber.OrderInfo;
import ag.a24h.api.models.sber.SberCommand;
import ag.common.models.JObject;
import ag.tv.a24h.TvLoginActivity;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.sberdevices.messaging.MessageId;
import ru.sberdevices.messaging.MessagingFactory.LocalMessaging;
import ru.sberdevices.messaging.Payload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru-television")
public class SberWrapperTest extends Host {
    /**
     * Static and shared by all tests, so any test that adds the listener must remove it again, as
     * loginAsksPermissionsAndListens does at its end.
     */
    private static final LocalMessaging messaging = (LocalMessaging) SberWrapper.messaging;

    public static class Screen extends PlayActivity {
        /**
         * Filled by call on the main thread and read after the messages are delivered.
         */
        final List<String> seen = new ArrayList<>();

        @Override
        public void call(String key, long id, JObject data) {
            seen.add(key + " " + id + " " + ((SberCommand) data).command);
        }
    }

    private static int listeners() {
        // Counts by equals over the registered list, so a double registration counts as 2.
        return Collections.frequency(messaging.getListeners(), SberWrapper.listener);
    }

    @Test
    public void isSber() {
        // Robolectric's default manufacturer is not a Sber one; both "SberDevices" and "SBERBOX"
        // are recognised.
        assertFalse(SberWrapper.isSber());
        ShadowBuild.setManufacturer("SberDevices");
        assertTrue(SberWrapper.isSber());
        ShadowBuild.setManufacturer("SBERBOX");
        assertTrue(SberWrapper.isSber());
    }

    @Test
    public void buyPayloads() {
        // Compared as parsed JSON trees, so key order and quoting do not matter; invoice 77 ends
        // up under parameters.invoice_id.
        assertEquals(JsonParser.parseString("{action_id:'ACTION_FROM_NATIVE_APP',parameters:{invoice_id:77}}"),
                JsonParser.parseString(SberWrapper.formBuyServerActionPayloadInvoice(77).getData()));
        // CardInfo(60, 29900) must give packet_id 60 and price 29900 next to the service id,
        // organisation and item code "ag.tv.a24h"; OrderInfo("order-5", 29900) must give order_id,
        // amount and currency "RUB".
        assertEquals(JsonParser.parseString("{action_id:'ACTION_FROM_NATIVE_APP',parameters:{card_info:{service_id:'"
                        + SberWrapper.PAYLIB_SERVICE_ID + "',item_code:'ag.tv.a24h',organisation:'" + SberWrapper.PAYLIB_ORGANISATION
                        + "',packet_id:60,price:29900},order_info:{order_id:'order-5',amount:29900,currency:'RUB'}}}"),
                JsonParser.parseString(SberWrapper.formBuyServerActionPayload(new CardInfo(60, 29900), new OrderInfo("order-5", 29900)).getData()));
    }

    @Test
    public void loginAsksPermissionsAndListens() {
        ShadowBuild.setManufacturer("SberDevices");
        TvLoginActivity login = Robolectric.buildActivity(TvLoginActivity.class).setup().get();
        // On a Sber device, setting up TvLoginActivity must ask for a set of permissions that
        // includes the camera.
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));

        int before = listeners();
        // With both permissions denied, the listener count stays the same.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(before, listeners());
        // Granting the first requested permission registers the listener exactly once more.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(before + 1, listeners());
        messaging.removeListener(SberWrapper.listener);
    }

    @Test
    public void purchaseMessages() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // buy_success must reach the screen as call "sber_pay" with id 0, and buy_fail as
        // "sber_stop".
        SberWrapper.listener.onMessage(new MessageId("1"), new Payload("{command:'buy_success'}"));
        SberWrapper.listener.onMessage(new MessageId("2"), new Payload("{command:'buy_fail'}"));
        assertEquals(Arrays.asList("sber_pay 0 buy_success", "sber_stop 0 buy_fail"), screen.seen);
    }
}
