/*
 * Puts a WebView on the whole screen, then builds the plugin manager and a handle for the barcode
 * scanner plugin, which shares this activity and that WebView. A permission result becomes a map
 * from permission name to granted flag, and an activity result becomes an ActivityResult. Each
 * then goes to a new PluginResultDispatcher over the same manager. onCreate must have run before
 * any result arrives, since both callbacks read manager.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;

import app.handlers.PluginResultDispatcher;
import app.tauri.barcodescanner.BarcodeScannerPlugin;
import app.tauri.plugin.PluginHandle;
import app.tauri.plugin.PluginManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the page in a WebView and hands permission and activity results to the plugin manager.
 */
public class HostActivity extends Activity {
    public WebView webView;
    public PluginManager manager;
    public PluginHandle scannerHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        manager = new PluginManager(this);
        scannerHandle = new PluginHandle(manager, new BarcodeScannerPlugin(this, webView));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // LinkedHashMap keeps the permissions in the order the system reported them. requestCode
        // is never consulted, so every result goes to the manager.
        Map<String, Boolean> granted = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            // PERMISSION_GRANTED is 0 and a denial is -1, so permissions [CAMERA] with
            // grantResults [-1] give {CAMERA=false}.
            granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        new PluginResultDispatcher(manager, 2).onActivityResult(granted);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        new PluginResultDispatcher(manager, 0).onActivityResult(new ActivityResult(resultCode, data));
    }
}
