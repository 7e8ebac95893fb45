package net.evrora.remote;

import static net.evrora.remote.AppDriver.dialog;
import static net.evrora.remote.AppDriver.launch;
import static net.evrora.remote.AppDriver.menu;
import static net.evrora.remote.AppDriver.page;
import static net.evrora.remote.AppDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Scanning a QR code, help and the back key. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void scanningAPlayerLinkOpensItsPage() {
        MainActivity activity = launch("scan");
        menu(activity, R.id.action_qr_scan);
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        Activity scanner = Robolectric.buildActivity(CustomScannerActivity.class, scan.intent).create().get();
        assertEquals("Quét mã QR trên trình phát",
                ((TextView) scanner.findViewById(com.google.zxing.client.android.R.id.zxing_status_view)).getText().toString());

        scanned(activity, scan, Activity.RESULT_CANCELED, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        scanned(activity, scan, Activity.RESULT_OK, "https://player.example/list?id=Q1");
        assertEquals("https://player.example/client?id=Q1", page(activity));
    }

    @Test
    public void scanningOtherTextOffersToOpenOrCopyIt() {
        MainActivity activity = launch("scantext");
        menu(activity, R.id.action_qr_scan);
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        scanned(activity, scan, Activity.RESULT_OK, "https://other.example/x");
        Button open = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mở liên kết", open.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://other.example/x", shadowOf(activity).getNextStartedActivity().getDataString());

        scanned(activity, scan, Activity.RESULT_OK, "chỉ là chữ");
        assertEquals("Đóng", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("chỉ là chữ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Đã sao chép", ShadowToast.getTextOfLatestToast());
        assertEquals("https://player.example/client?id=", page(activity));
    }

    @Test
    public void helpShowsHowToPair() {
        MainActivity activity = launch("help");
        menu(activity, R.id.action_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        Activity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ViewGroup content = helpActivity.findViewById(android.R.id.content);
        String text = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("nhập mã số hiện trên trình phát") && text.contains("Quét mã QR"));
    }

    @Test
    public void backWalksTheHistoryThenExitsOnASecondPress() {
        MainActivity activity = launch("back");
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        shadowOf(activity.webView).setCanGoBack(false);

        activity.onBackPressed();
        assertEquals("Nhấn lần nữa để thoát...", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse("the first press has expired", activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void scanned(MainActivity activity, IntentForResult scan, int result, String contents) {
        Intent data = contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents);
        shadowOf(activity).receiveResult(scan.intent, result, data);
        AppDriver.idle();
    }
}
