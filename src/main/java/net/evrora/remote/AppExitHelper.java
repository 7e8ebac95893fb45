package net.evrora.remote;

import android.webkit.CookieManager;

public final class AppExitHelper {

    private AppExitHelper() {
    }

    /** Writes the WebView cookies to storage, so the page's session outlives the exit. */
    public static void onAppExit() {
        CookieManager.getInstance().flush();
    }
}
