package net.evrora.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.github.signalr4j.client.transport.ServerSentEventsTransport;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives MainActivity the way a user does, against the player-server stand-in. */
final class AppDriver {

    private AppDriver() {
    }

    /** Launches MainActivity on a phone whose ANDROID_ID is androidId, so each test has a device of its own. */
    static MainActivity launch(String androidId, Intent intent) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        for (int tries = 1; ; tries++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // registration and the hub's start are done when the page loads
            waitFor(() -> page(activity) != null);
            // The hub's start can fail as pairOnServer tells; the app then runs without its hub handlers until the
            // user starts it again.
            if (tries == 3 || !activity.connectionFuture.isCancelled()) {
                return activity;
            }
        }
    }

    static MainActivity launch(String androidId) {
        return launch(androidId, new Intent(Intent.ACTION_MAIN));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the UI thread until the condition holds, while the hub's answers come in on other threads. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(50_000_000);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static MenuItem item(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Picks an item of the toolbar's menu. */
    static void menu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static String pairingState(MainActivity activity) {
        return String.valueOf(item(activity, R.id.action_paired_name).getTitle());
    }

    static String page(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog on screen. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** The player-server stand-in's process. */
    static ProcessHandle server() {
        return ProcessHandle.allProcesses()
                .filter(p -> p.info().commandLine().orElse("").contains("PlayerServer.java")).findFirst().get();
    }

    /** Pairs a device from outside the app, as another phone of the same device id would. */
    static void pairOnServer(String deviceId, String code) throws Exception {
        HubConnection connection = new HubConnection("https://player.example/ytplayer");
        HubProxy hub = connection.createHubProxy("youTubePlayerDevicesHubs");
        // signalr4j 2.0.4 keeps the future of its connect request only once the request is on its way, so an answer
        // that comes back sooner fails the start now and then: the start is tried again.
        for (int tries = 1; ; tries++) {
            try {
                connection.start(new ServerSentEventsTransport(connection.getLogger())).get();
                break;
            } catch (InterruptedException cancelled) {
                if (tries == 3) {
                    throw cancelled;
                }
            }
        }
        hub.invoke("rqp", deviceId, code, "test").get();
        connection.stop();
    }
}
