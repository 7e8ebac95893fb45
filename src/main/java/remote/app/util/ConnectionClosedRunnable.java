package remote.app.util;

import android.os.Handler;
import android.os.Looper;

import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.transport.ServerSentEventsTransport;

/**
 * Runs on the UI thread when the hub connection has closed: after a pause it starts the connection again. A try
 * that fails closes the connection again, and its closed callback brings the next try, so the tries never run back
 * to back and the UI thread never waits for one.
 */
public class ConnectionClosedRunnable implements Runnable {

    private static final long RETRY_DELAY_MS = 5000;
    private final HubConnection hubConnection;

    public ConnectionClosedRunnable(Runnable closedCallback, HubConnection hubConnection) {
        // closedCallback is what brought this run; the connection calls it again by itself when a try fails.
        this.hubConnection = hubConnection;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hubConnection.start(new ServerSentEventsTransport(hubConnection.getLogger()));
            }
        }, RETRY_DELAY_MS);
    }
}
