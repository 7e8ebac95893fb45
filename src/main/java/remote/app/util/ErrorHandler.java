package remote.app.util;

import android.util.Log;

import com.github.signalr4j.client.ErrorCallback;

/** Logs an error of a hub call. */
public final class ErrorHandler implements ErrorCallback {

    public static final ErrorHandler INSTANCE = new ErrorHandler();

    private ErrorHandler() {
    }

    @Override
    public void onError(Throwable error) {
        Log.e("Hub", "Lỗi kết nối máy chủ", error);
    }
}
