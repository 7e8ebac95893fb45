package remote.app.util;

import android.widget.Toast;

import com.github.signalr4j.client.hubs.SubscriptionHandler4;

import net.evrora.remote.MainActivity;

/** The hub's rsp answer to a pairing request: (deviceId, pairCode, playerName, accepted). */
public class PairCallbackHandler implements SubscriptionHandler4<String, String, String, Boolean> {

    private final MainActivity activity;

    public PairCallbackHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(String deviceId, String pairCode, final String playerName, final Boolean accepted) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Boolean.TRUE.equals(accepted)) {
                    Toast.makeText(activity, "Đã liên kết với " + playerName, Toast.LENGTH_SHORT).show();
                    // registration waits for the server, so it runs off the UI thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            activity.registerDevice();
                            activity.loadClientPage();
                        }
                    }).start();
                } else {
                    Toast.makeText(activity, "Liên kết không thành công!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
