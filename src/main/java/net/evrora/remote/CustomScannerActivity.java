package net.evrora.remote;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The QR scanner under the app's own name, declared in the manifest with its orientation unlocked. */
public class CustomScannerActivity extends CaptureActivity {
}
