package remote.app.util;

import android.widget.Toast;

import com.github.signalr4j.client.hubs.SubscriptionHandler3;

import net.evrora.remote.MainActivity;

/** The hub's rsr answer to a pairing removal: (deviceId, pairCode, result), "OK" when removed. */
public class ReceiveRemoteResultHandler implements SubscriptionHandler3<String, String, String> {

    private final MainActivity activity;

    public ReceiveRemoteResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(String deviceId, String pairCode, final String result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = "OK".equals(result) ? "Đã gỡ bỏ liên kết" : "Không gỡ bỏ được liên kết!";
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                // registration waits for the server, so it runs off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        activity.registerDevice();
                        activity.loadClientPage();
                    }
                }).start();
            }
        });
    }
}
