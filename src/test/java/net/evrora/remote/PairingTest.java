package net.evrora.remote;

import static net.evrora.remote.AppDriver.dialog;
import static net.evrora.remote.AppDriver.launch;
import static net.evrora.remote.AppDriver.menu;
import static net.evrora.remote.AppDriver.page;
import static net.evrora.remote.AppDriver.pairOnServer;
import static net.evrora.remote.AppDriver.pairingState;
import static net.evrora.remote.AppDriver.press;
import static net.evrora.remote.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Start, a player link, refresh, pairing, removing a pairing, reconnecting and the rules of registration. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    @Test
    public void startRegistersConnectsAndShowsTheUnpairedPage() throws Exception {
        MainActivity activity = launch("start");
        assertEquals("cstart", activity.deviceId);
        waitFor(() -> ShadowLog.getLogsForTag("Hub").stream().anyMatch(log -> log.msg.contains("đã nhận")));
        assertEquals("https://player.example/client?id=", page(activity));
        assertEquals("Chưa liên kết", pairingState(activity));
        assertEquals("Liên kết trình phát", AppDriver.item(activity, R.id.action_pair).getTitle().toString());
    }

    @Test
    public void playerLinkOpensItsPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://player.example/client?id=X7"));
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        assertEquals("https://player.example/client?id=X7", page(launch("link", link)));
    }

    @Test
    public void refreshFollowsThePairingOnTheServer() throws Exception {
        MainActivity activity = launch("refresh");
        pairOnServer("crefresh", "654321");
        menu(activity, R.id.action_refresh);
        waitFor(() -> "Phòng ngủ".equals(pairingState(activity)));
        assertEquals("https://player.example/client?id=s-bedroom", page(activity));
    }

    @Test
    public void pairByCode() throws Exception {
        MainActivity activity = launch("pair");
        enterCode(activity, "123456");
        waitFor(() -> "Phòng khách".equals(pairingState(activity)));
        assertEquals("Đã liên kết với Phòng khách", ShadowToast.getTextOfLatestToast());
        assertEquals("https://player.example/client?id=s-livingroom", page(activity));
        assertEquals("Gỡ bỏ liên kết", AppDriver.item(activity, R.id.action_pair).getTitle().toString());
    }

    @Test
    public void badOrUnknownCodesPairNothing() throws Exception {
        MainActivity activity = launch("badcode");
        for (String code : new String[]{"", "0", "abc"}) {
            enterCode(activity, code);
            assertEquals("Mã số nhập vào không đúng!", ShadowToast.getTextOfLatestToast());
            assertTrue(code, dialog().isShowing());
            press(DialogInterface.BUTTON_NEGATIVE);
        }
        enterCode(activity, "999");
        waitFor(() -> "Liên kết không thành công!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Chưa liên kết", pairingState(activity));
    }

    @Test
    public void removePair() throws Exception {
        MainActivity activity = launch("unpair");
        pairOnServer("cunpair", "123456");
        menu(activity, R.id.action_refresh);
        waitFor(() -> "Phòng khách".equals(pairingState(activity)));
        menu(activity, R.id.action_pair);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Chưa liên kết".equals(pairingState(activity)));
        assertEquals("Đã gỡ bỏ liên kết", ShadowToast.getTextOfLatestToast());
        assertEquals("Liên kết trình phát", AppDriver.item(activity, R.id.action_pair).getTitle().toString());
    }

    @Test
    public void reconnectsAfterTheServerComesBack() throws Exception {
        MainActivity activity = launch("reconnect");
        pairOnServer("creconnect", "654321");
        menu(activity, R.id.action_refresh);
        waitFor(() -> "Phòng ngủ".equals(pairingState(activity)));
        ProcessHandle server = AppDriver.server();
        List<String> command = new ArrayList<>(List.of(server.info().command().get()));
        command.addAll(List.of(server.info().arguments().get()));
        server.destroy();
        server.onExit().get();
        int threads = Thread.activeCount();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue("no busy loop of tries", Thread.activeCount() < threads + 10);
        // registration fails while the server is away: the pairing the app knew stays
        menu(activity, R.id.action_refresh);
        waitFor(() -> ShadowLog.getLogsForTag("FetchClientTask").size() > 0);
        AppDriver.idle();
        assertEquals("Phòng ngủ", pairingState(activity));

        Process restarted = new ProcessBuilder(command).start();
        Runtime.getRuntime().addShutdownHook(new Thread(restarted::destroy));
        waitFor(() -> {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        // the restarted server has forgotten the pairing; a new one goes over the hub connection once it is back
        menu(activity, R.id.action_refresh);
        waitFor(() -> "Chưa liên kết".equals(pairingState(activity)));
        for (int i = 0; i < 30 && !"Phòng khách".equals(pairingState(activity)); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            enterCode(activity, "123456");
            Thread.sleep(200);
            AppDriver.idle();
        }
        assertEquals("Phòng khách", pairingState(activity));
    }

    @Test
    public void startAndRefreshLeaveTheScreenFreeWhileTheServerIsSlow() throws Exception {
        MainActivity activity = launch("slow");
        pairOnServer("cslow", "123456");
        long server = AppDriver.server().pid();
        signal("STOP", server);
        // a UI thread that waits for the stopped server waits for this, and then finds the answers below
        Executors.newSingleThreadScheduledExecutor().schedule(() -> signal("CONT", server), 10, TimeUnit.SECONDS);
        try {
            menu(activity, R.id.action_refresh);
            assertEquals("Chưa liên kết", pairingState(activity));
            assertNull(page(Robolectric.buildActivity(MainActivity.class).setup().get()));
        } finally {
            signal("CONT", server);
        }
        waitFor(() -> "Phòng khách".equals(pairingState(activity)));
    }

    private static int signal(String signal, long pid) throws Exception {
        return new ProcessBuilder("sh", "-c", "kill -" + signal + " " + pid).start().waitFor();
    }

    private static void enterCode(MainActivity activity, String code) {
        menu(activity, R.id.action_pair);
        ((EditText) dialog().findViewById(R.id.editTextPlayerId)).setText(code);
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
