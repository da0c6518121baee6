/*
 * Holds the barcode scanner plugin's state. The activity and WebView are fixed at construction,
 * while the vibrator, both views, the scanner client and the camera provider stay null until
 * assigned.
 */
package app.tauri.barcodescanner;

import android.app.Activity;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import scanning.ScannerClient;

public final class BarcodeScannerPlugin {
    public final Activity activity;
    public final WebView webView;
    public Vibrator vibrator;
    public View previewView;
    public View overlayView;
    public ScannerClient scanner;
    public ProcessCameraProvider cameraProvider;

    public BarcodeScannerPlugin(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}
