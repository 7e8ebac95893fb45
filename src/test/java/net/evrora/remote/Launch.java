package net.evrora.remote;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: MainActivity in Robolectric, opened from the player link in -Dlink when there is one. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        String link = System.getProperty("link");
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity activity = AppDriver.launch("launch", intent);
        System.out.println("Page: " + AppDriver.page(activity));
        System.out.println("Menu: " + AppDriver.pairingState(activity));
    }
}
