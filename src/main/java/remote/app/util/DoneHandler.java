package remote.app.util;

import android.util.Log;

import com.github.signalr4j.client.Action;

/** Logs the hub's answer to a call. */
public final class DoneHandler implements Action<Void> {

    public static final DoneHandler INSTANCE = new DoneHandler();

    private DoneHandler() {
    }

    @Override
    public void run(Void result) {
        Log.i("Hub", "Máy chủ đã nhận thiết bị");
    }
}
