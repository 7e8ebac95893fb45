package net.evrora.remote;

import static net.evrora.remote.AppDriver.dialog;
import static net.evrora.remote.AppDriver.launch;
import static net.evrora.remote.AppDriver.menu;
import static net.evrora.remote.AppDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The about and exit dialogs, the page progress bar and the page permissions. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    @Test
    public void aboutShowsTheVersion() {
        MainActivity activity = launch("screen-about");
        menu(activity, R.id.action_info);
        assertEquals("Phiên bản 2.1", ((TextView) dialog().findViewById(R.id.textViewVersion)).getText().toString());
    }

    @Test
    public void exitFinishesOnlyWhenConfirmed() {
        MainActivity activity = launch("screen-exit");
        menu(activity, R.id.action_exit);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        menu(activity, R.id.action_exit);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressBarShowsOnlyWhileThePageLoads() {
        MainActivity activity = launch("screen-progress");
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        int[][] progressAndVisibility = {{0, View.GONE}, {1, View.VISIBLE}, {99, View.VISIBLE}, {100, View.GONE}};
        for (int[] step : progressAndVisibility) {
            chrome.onProgressChanged(activity.webView, step[0]);
            assertEquals("progress " + step[0], step[1], activity.progressBar.getVisibility());
        }
    }

    @Test
    public void onlyThePlayerSiteGetsThePagePermissions() {
        MainActivity activity = launch("screen-permission");
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        Request player = new Request("https://player.example");
        chrome.onPermissionRequest(player);
        assertTrue(player.granted);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        for (String origin : new String[]{"http://player.example", "https://other.example", null}) {
            Request other = new Request(origin);
            chrome.onPermissionRequest(other);
            assertTrue(String.valueOf(origin), other.denied && !other.granted);
        }
    }

    /** A page's request for the microphone. */
    static class Request extends PermissionRequest {
        final Uri origin;
        boolean granted;
        boolean denied;

        Request(String origin) {
            this.origin = origin == null ? null : Uri.parse(origin);
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = true;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }
}
