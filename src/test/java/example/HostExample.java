/*
 * Runs scanner setup, two denied permission requests and scanner stop against a started
 * HostActivity, and prints formats, stored states, the page's last JavaScript and what stays
 * bound, with no assertions. Unlike PluginRuntimeTest, it sends the permission callbacks to the
 * scanner's own handle and its checkPermissions method.
 */
package example;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.robolectric.Shadows.shadowOf;

import activity.HostActivity;
import android.view.View;
import android.view.ViewGroup;
import androidx.camera.lifecycle.ProcessCameraProvider;
import app.dispatch.CameraTaskRunnable;
import app.dispatch.UiTaskRunnable;
import app.handlers.PluginResultDispatcher;
import app.tauri.barcodescanner.BarcodeScannerPlugin;
import app.tauri.plugin.Invoke;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: starts HostActivity and drives the scanner and a permission request
 * through the real classes, printing what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        BarcodeScannerPlugin plugin = (BarcodeScannerPlugin) activity.scannerHandle.instance;
        ViewGroup parent = (ViewGroup) activity.webView.getParent();
        // previewView must be set before the kind 0 setup, which throws without it. The overlay
        // and the provider give stop something to remove.
        parent.addView(plugin.previewView = new View(activity));
        parent.addView(plugin.overlayView = new View(activity));
        plugin.cameraProvider = new ProcessCameraProvider();
        plugin.cameraProvider.bound.add("preview");
        new CameraTaskRunnable(plugin, 0, List.of(1, 16)).run();
        System.out.println("scanner formats: " + plugin.scanner.options.formats + ", vibrator: " + plugin.vibrator);
        for (String permission : new String[] {CAMERA, RECORD_AUDIO}) {
            Invoke invoke = new Invoke(7, new PluginResultDispatcher(activity.manager, 2));
            activity.manager.requestPermissions(activity.scannerHandle, invoke, "checkPermissions", new String[] {permission});
            // -1 is PERMISSION_DENIED, and each permission is answered on its own with request
            // code 0.
            activity.onRequestPermissionsResult(0, new String[] {permission}, new int[] {-1});
            System.out.println(permission + " denied; stored state: " + activity.getSharedPreferences("PluginPermStates", 0).getString(permission, null)
                    + "; page received: " + shadowOf(activity.webView).getLastEvaluatedJavascript());
        }
        // Stop is expected to leave only the WebView, so the printed count is 0 and the bound list
        // is empty.
        new UiTaskRunnable(0, plugin).run();
        System.out.println("after stop: views beside the page " + (parent.getChildCount() - 1) + ", bound to the camera " + plugin.cameraProvider.bound);
    }
}
