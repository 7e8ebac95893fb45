package remote.app.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.transport.ServerSentEventsTransport;

/**
 * Runs on the UI thread when the hub connection has closed: after a pause it starts the connection again. A try
 * that fails closes the connection again, which brings the next try, so the tries never run back to back and the
 * UI thread never waits for one.
 */
public class ConnectionClosedRunnable implements Runnable {

    public static final long RETRY_DELAY_MS = 5000;
    private final Runnable closedCallback;
    private final HubConnection hubConnection;

    public ConnectionClosedRunnable(Runnable closedCallback, HubConnection hubConnection) {
        this.closedCallback = closedCallback;
        this.hubConnection = hubConnection;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    hubConnection.start(new ServerSentEventsTransport(hubConnection.getLogger()));
                } catch (RuntimeException e) {
                    // A try that could not even begin never closes the connection, so the next one is asked for here.
                    Log.e("Hub", "Không kết nối lại được", e);
                    closedCallback.run();
                }
            }
        }, RETRY_DELAY_MS);
    }
}
