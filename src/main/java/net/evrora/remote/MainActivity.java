/*
 * Hosts a WebView client page for a remote player and pairs this device with a player through a
 * server API and a SignalR hub. On creation, a background thread first registers the device over
 * HTTP. Registration fills deviceId, playerId, pairCode, pairedName and the stored prefs. The
 * thread then connects the hub and loads the page for playerId, and the refresh item repeats
 * registration and page load. The options menu shows the pairing state through
 * onCreateOptionsMenu, rebuilt after each registration, and its pair dialog sends requests over
 * the hub only once connectionFuture is done. A QR scan either picks a new player id from a player
 * link or shows the scanned text in a dialog.
 */
package net.evrora.remote;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import remote.app.util.ConnectionClosedRunnable;
import remote.app.util.DoneHandler;
import remote.app.util.ErrorHandler;
import remote.app.util.FetchClientTask;
import remote.app.util.PairCallbackHandler;
import remote.app.util.ReceiveRemoteResultHandler;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import com.github.signalr4j.client.SignalRFuture;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.github.signalr4j.client.transport.ServerSentEventsTransport;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Zero, used both as the empty value when testing ApplicationInfo flags and as the flags
     * argument when hiding the soft keyboard.
     */
    public static final int NO_FLAGS = 0;
    public AdvancedWebView webView;
    public ProgressBar progressBar;
    /**
     * Proxy for the device hub; it is created in connectHub, so it is null until the background
     * start in onCreate reaches that point.
     */
    public HubProxy hubProxy;
    // Not done until connectHub sets it, so the pair dialogs wait for the hub.
    public SignalRFuture<Void> connectionFuture = new SignalRFuture<Void>();
    /**
     * Kept so onDestroy can detach the closed callback and stop the connection.
     */
    public HubConnection hubConnection;
    /**
     * deviceId stays null until registerDevice runs; the other three start empty so the menu and
     * the first page URL work before registration answers. playerId is the id appended to the
     * client page URL.
     */
    public String deviceId, playerId = "", pairCode = "", pairedName = "";
    public SharedPreferences prefs;
    public Context context;
    public String deviceModel;
    /**
     * Set by the first back press and cleared by a delayed runnable, so only a second press within
     * that window exits.
     */
    public boolean exitPending = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This stays null for any other request code, which sends the result to super at the end.
        // A cancelled or failed scan still builds a result, so super is not called for the
        // scanner request code.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // getContents is null when the scan ends without a code, for example when the user
            // backs out, and then nothing happens.
            String barcode = scanResult.getContents();
            if (barcode != null) {
                // Player links switch the page: the id query parameter becomes playerId and the
                // page reloads, replacing any session id from registration. A link without that
                // parameter leaves playerId null, which string concatenation turns into the text
                // null in the URL.
                if (barcode.contains("player.example/list") || barcode.contains("player.example/client")) {
                    Uri intentUri = Uri.parse(barcode);
                    playerId = intentUri.getQueryParameter("id");
                    loadClientPage();
                } else {
                    // Any other content is shown as text; only a valid URL gets a button that
                    // opens it with an ACTION_VIEW intent, otherwise the same button just closes
                    // the dialog.
                    boolean isUrl = URLUtil.isValidUrl(barcode);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("");
                    builder.setMessage(barcode);
                    DialogInterface.OnClickListener onClickListener = isUrl ? new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(barcode));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    } : new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    builder.setPositiveButton(isUrl ? "Mở liên kết" : "Đóng", onClickListener);
                    builder.setNegativeButton("Sao chép", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The service can be null, in which case the copy is skipped but the
                            // toast still shows.
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("player", barcode);
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(clip);
                            }
                            Toast.makeText(getApplicationContext(), "Đã sao chép", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only when there is none does the two-press exit
        // logic apply.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (exitPending) {
            AppExitHelper.onAppExit();
            moveTaskToBack(true);
            finish();
            return;
        }
        exitPending = true;
        Toast.makeText(this, "Nhấn lần nữa để thoát...", Toast.LENGTH_SHORT).show();
        // A Handler made with no looper argument binds to the current, here the UI, thread, and
        // the flag clears after 2000 ms. A press at 0 ms and another at 1500 ms exits, while a
        // second press at 2500 ms only shows the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        Intent intent = getIntent();
        Uri intentUri = intent.getData();
        progressBar = findViewById(R.id.page_progress);
        // The bitwise test is nonzero only in debuggable builds, so remote inspection of page
        // content stays off in release builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != NO_FLAGS) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView = findViewById(R.id.mWebView);
        webView.setGeolocationEnabled(false);
        webView.setCookiesEnabled(true);
        webView.setThirdPartyCookiesEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Visible only while loading is partway: 0 and 100 both hide the bar, so it
                // disappears once a page completes.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress > 0 && newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only a page served over https from the player host can request media; a null
                // origin or any other scheme or host is denied without asking the user.
                Uri origin = request.getOrigin();
                if (origin == null
                        || !"https".equalsIgnoreCase(origin.getScheme())
                        || !"player.example".equalsIgnoreCase(origin.getHost())) {
                    request.deny();
                    return;
                }
                String[] requestedResources = request.getResources();
                for (String r : requestedResources) {
                    // For audio capture, the app's own RECORD_AUDIO runtime permission is asked
                    // for with request code 102 when missing; the prompt's outcome is not waited
                    // for here.
                    if (r.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    MainActivity.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    102);
                        }
                    }
                }
                // The grant covers every resource the page listed, not only audio.
                request.grant(request.getResources());
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Order matters: registerDevice sets deviceId before connectHub sends it, and the id from
        // the launching link is applied after registration, so it overrides the stored session id.
        // Both wait for the server, so they run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                registerDevice();
                connectHub();
                if (intentUri != null) {
                    playerId = intentUri.getQueryParameter("id");
                }
                loadClientPage();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hub connection ends with the activity, and its closed callback no longer starts it again.
        if (hubConnection != null) {
            hubConnection.closed(null);
            hubConnection.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            // Registration runs again before reloading, so pairing changes on the server show up
            // in the menu and page; it waits for the server, so both run off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    registerDevice();
                    loadClientPage();
                }
            }).start();
            return true;
        } else if (id == R.id.action_pair) {
            // The stored paired code, not the pairCode field, decides which dialog appears;
            // registerDevice writes both together. Empty means unpaired and shows the code input
            // dialog, otherwise a removal confirmation.
            final String paired = prefs.getString("paired", "");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final View pairView = getLayoutInflater().inflate(R.layout.layout_input_pair, null);
            if (paired.equals("")) {
                builder.setView(pairView);
                builder.setTitle("Nhập mã số trên trình phát");
                // A null listener here lets onShow replace the button's click handling, so the
                // dialog stays open on invalid input instead of dismissing on every press.
                builder.setPositiveButton("Gửi yêu cầu", null);
                builder.setCancelable(false);
            } else {
                builder.setTitle("Gỡ bỏ liên kết thiết bị?");
                builder.setPositiveButton("Xóa liên kết", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal is sent over the hub with the paired code and deviceId only
                        // once the connection has started; the server's reply arrives through the
                        // hub callbacks, not here.
                        if (connectionFuture.isDone()) {
                            hubProxy.invoke("rmp", paired, deviceId);
                            dialog.dismiss();
                        }
                    }
                });
            }
            builder.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // pairView is only shown in the input dialog, so the keyboard is hidden only
                    // in that case.
                    if (paired.equals("")) {
                        EditText inputText = pairView.findViewById(R.id.editTextPlayerId);
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(inputText.getWindowToken(), NO_FLAGS);
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            if (paired.equals("")) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface inputDialog) {
                        final EditText editTextCode = pairView.findViewById(R.id.editTextPlayerId);
                        editTextCode.requestFocus();
                        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            // Forces the keyboard up so the code can be typed at once after focus
                            // moves to the field.
                            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                        Button okButton = ((AlertDialog) inputDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    final String code = editTextCode.getText().toString();
                                    // parseInt throws on text that is empty, not a number or
                                    // beyond int range, and the catch turns that into the same
                                    // error toast as a non-positive value. "007" passes as 7, yet
                                    // the original text "007" is what gets sent.
                                    int c = Integer.parseInt(code);
                                    if (c > 0) {
                                        if (connectionFuture.isDone()) {
                                            // The request carries deviceId, the typed code and the
                                            // model set by registerDevice; the dialog closes only
                                            // after sending, and a tap before the hub connects
                                            // keeps it open with a toast.
                                            hubProxy.invoke("rqp", deviceId, code, deviceModel);
                                            if (inputManager != null) {
                                                inputManager.hideSoftInputFromWindow(editTextCode.getWindowToken(), NO_FLAGS);
                                            }
                                            inputDialog.dismiss();
                                        } else {
                                            Toast.makeText(context, "Chưa tải xong!", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "Mã số nhập vào không đúng!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "Mã số nhập vào không đúng!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
            dialog.show();
        } else if (id == R.id.action_qr_scan) {
            // The scan intent is built by hand from the integrator's settings so the custom
            // scanner activity is launched directly; the result returns to onActivityResult under
            // REQUEST_CODE.
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(CustomScannerActivity.class);
            integrator.addExtra("PROMPT_MESSAGE", "Quét mã QR trên trình phát");
            // Falls back to the library's default scanner if no capture activity is set.
            if (integrator.getCaptureActivity() == null) {
                integrator.setCaptureActivity(CaptureActivity.class);
            }
            Intent intent = new Intent(this, integrator.getCaptureActivity());
            intent.setAction("com.google.zxing.client.android.SCAN");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // copy the scanner extras into the intent with their matching types
            for (Map.Entry<String, ?> entry : integrator.getMoreExtras().entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                Serializable serializable;
                // Number and boolean values keep their types through the Serializable overload; a
                // Bundle goes in as a Bundle, and every other value is stored as its string form.
                if (value instanceof Integer) {
                    serializable = (Integer) value;
                } else if (value instanceof Long) {
                    serializable = (Long) value;
                } else if (value instanceof Boolean) {
                    serializable = (Boolean) value;
                } else if (value instanceof Double) {
                    serializable = (Double) value;
                } else if (value instanceof Float) {
                    serializable = (Float) value;
                } else if (value instanceof Bundle) {
                    intent.putExtra(key, (Bundle) value);
                    continue;
                } else {
                    intent.putExtra(key, value.toString());
                    continue;
                }
                intent.putExtra(key, serializable);
            }
            this.startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
            return true;
        } else if (id == R.id.action_help) {
            Intent intent = new Intent(context, HelpActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            LayoutInflater inflater = getLayoutInflater();
            View aboutView = inflater.inflate(R.layout.about_layout, null);
            builder.setView(aboutView);
            // The shown version is a fixed label and is not read from the installed package.
            String version = "Phiên bản 2.1";
            TextView lbl = aboutView.findViewById(R.id.textViewVersion);
            lbl.setText(version);
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        } else if (id == R.id.action_exit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Thoát ứng dụng?");
            builder.setMessage("");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Đồng ý",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // finish closes only this activity, unlike the double back press,
                            // which also moves the task to the back.
                            finish();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    "Hủy",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("ApplySharedPref")
    public final void registerDevice() {
        try {
            // The id is the platform ANDROID_ID with a c prefix, so an id of abc123 becomes
            // cabc123; connectHub later sends this same deviceId to the hub.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = "c" + deviceId;
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            deviceModel = Build.MODEL;
            String appVersion = "1.0";
            try {
                PackageInfo pInfo = manager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                // Concatenating with an empty string turns a null versionName into the text null
                // instead of throwing.
                appVersion = "" + pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // the default version is sent instead
            }
            // Uri.Builder encodes each value, so a model name with spaces reaches the server
            // escaped. The same encoded query is both appended to the URL and passed as the task's
            // second argument.
            String urlParams = new Uri.Builder()
                    .appendQueryParameter("deviceid", deviceId)
                    .appendQueryParameter("devicename", deviceModel)
                    .appendQueryParameter("appversion", appVersion)
                    .build().getEncodedQuery();
            FetchClientTask task = new FetchClientTask(context);
            task.execute("https://player.example/api/youtubeplayer/client?" + urlParams, urlParams);
            // get waits for the task's result, so this method blocks and is only called from
            // background threads.
            String result = task.get();
            JSONObject objResult = new JSONObject(result);
            String status = objResult.optString("status");
            // Only status OK with a positive isPair stores the session, pair code and name, and
            // playerId takes the session id so the client page opens that session. Any other
            // answer clears the stored values and fields but leaves playerId as it was.
            if (status.equals("OK")) {
                int isPairedInt = objResult.optInt("isPair");
                if (isPairedInt > 0) {
                    String session = objResult.optString("session");
                    String paired = objResult.optString("pair");
                    String pairedName = objResult.optString("name");
                    // Each value is committed synchronously in its own edit before the fields
                    // change.
                    prefs.edit().putString("session", session).commit();
                    prefs.edit().putString("paired", paired).commit();
                    prefs.edit().putString("name", pairedName).commit();
                    playerId = session;
                    pairCode = paired;
                    this.pairedName = pairedName;
                } else {
                    prefs.edit().putString("session", "").commit();
                    prefs.edit().putString("paired", "").commit();
                    prefs.edit().putString("name", "").commit();
                    pairCode = "";
                    pairedName = "";
                }
            } else {
                prefs.edit().putString("session", "").commit();
                prefs.edit().putString("paired", "").commit();
                prefs.edit().putString("name", "").commit();
                pairCode = "";
                pairedName = "";
            }
            // Rebuilds the menu so onCreateOptionsMenu shows the new pairing state.
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem pairedNameItem = menu.findItem(R.id.action_paired_name);
        MenuItem pair = menu.findItem(R.id.action_pair);
        String menuTitle;
        // With a pair code, the item offers removal and the title shows the paired name, falling
        // back to the code: code 4821 with an empty name shows 4821.
        if (!pairCode.equals("")) {
            pair.setTitle(getResources().getString(R.string.text_remove_pair));
            menuTitle = this.pairedName.equals("") ? pairCode : this.pairedName;
        } else {
            pair.setTitle(getResources().getString(R.string.text_pair));
            menuTitle = getResources().getString(R.string.text_no_pair);
        }
        pairedNameItem.setTitle(menuTitle);
        return true;
    }

    public final void connectHub() {
        // Each call builds a new connection and proxy and replaces connectionFuture, which until
        // then is the unfinished future from the field initializer.
        final HubConnection hubConnection = new HubConnection("https://player.example/ytplayer");
        this.hubConnection = hubConnection;
        hubProxy = hubConnection.createHubProxy("youTubePlayerDevicesHubs");
        // A dropped connection closes instead of being retried at once, again and again, by the client library, so
        // that ConnectionClosedRunnable starts it again after a pause.
        hubConnection.setReconnectOnError(false);
        connectionFuture = hubConnection.start(new ServerSentEventsTransport(hubConnection.getLogger()));
        hubConnection.closed(new Runnable() {
            @Override
            public void run() {
                // The closed callback may run off the UI thread, so the handling is posted to it.
                runOnUiThread(new ConnectionClosedRunnable(this, hubConnection));
            }
        });
        try {
            // Blocks until the hub has started; on failure the method returns before announcing
            // the device and before registering any server callbacks.
            connectionFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return;
        }
        if (connectionFuture.isDone()) {
            // Announces this deviceId to the hub; the shared handlers only receive the outcome of
            // the call.
            hubProxy.invoke("ccn", deviceId)
                    .done(DoneHandler.INSTANCE)
                    .onError(ErrorHandler.INSTANCE);
        }
        // Server callbacks: rsp delivers three strings and a boolean to the pairing handler, and
        // rsr delivers three strings to the remote result handler; both handlers are given this
        // activity.
        hubProxy.on("rsp", new PairCallbackHandler(this),
                String.class, String.class, String.class, Boolean.class);
        hubProxy.on("rsr", new ReceiveRemoteResultHandler(this),
                String.class, String.class, String.class);
    }

    public final void loadClientPage() {
        // Callers run on background threads, so the load is posted to the UI thread, where the
        // WebView must be used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // playerId is appended as it is, so an empty id loads the page with an empty
                    // id parameter.
                    webView.loadUrl("https://player.example/client?id=" + playerId);
                }
            }
        });
    }
}
