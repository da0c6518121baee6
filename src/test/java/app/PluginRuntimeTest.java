/*
 * Robolectric tests that start HostActivity, take the barcode scanner plugin from its plugin
 * handle, and drive the plugin manager's permission and activity-result paths, page replies, side
 * sheet state changes and the numbered dispatch runnables. Each test gets a fresh activity from
 * start(). Replies to the page are read from the WebView shadow's last evaluated JavaScript.
 * Plugin callbacks are recorded in calls, which starts empty in every test because JUnit builds a
 * new test instance per test.
 */
package app;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.VIBRATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.HostActivity;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import androidx.activity.result.ActivityResult;
import androidx.camera.lifecycle.ProcessCameraProvider;
import app.dispatch.CameraTaskRunnable;
import app.dispatch.UiTaskRunnable;
import app.handlers.PluginResultDispatcher;
import app.handlers.SessionUpdateCallback;
import app.handlers.StateChangeHandler;
import app.tauri.barcodescanner.BarcodeScannerPlugin;
import app.tauri.plugin.ChannelDeserializer;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.PluginHandle;
import com.google.android.material.sidesheet.SideSheetBehavior;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginRuntimeTest {
    /**
     * Filled by the Plugin callbacks in call order. The assertions compare the whole list, so one
     * extra or missing callback fails them.
     */
    private final List<Object> calls = new ArrayList<>();
    private HostActivity activity;
    private BarcodeScannerPlugin plugin;
    private SharedPreferences states;

    // A plugin with a permission callback and an activity-result callback
    class Plugin {
        void permissionsDone(Invoke invoke) {
            calls.add(invoke);
        }

        void picked(Invoke invoke, ActivityResult result) {
            calls.add(result);
        }
    }

    @Before
    public void start() {
        activity = Robolectric.setupActivity(HostActivity.class);
        plugin = (BarcodeScannerPlugin) activity.scannerHandle.instance;
        // The preferences file where the permission path stores one state string per permission,
        // keyed by the permission name. Mode 0 is MODE_PRIVATE.
        states = activity.getSharedPreferences("PluginPermStates", 0);
    }

    /**
     * Only the most recent evaluation is returned, so each assertion must follow directly after
     * the reply it checks.
     */
    private String page() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /**
     * Starts a request whose Invoke has callback id 7 and a result dispatcher of kind 2, aimed at
     * Plugin.permissionsDone. The tests answer it with request code 0 through
     * onRequestPermissionsResult.
     */
    private Invoke request(String... permissions) {
        Invoke invoke = new Invoke(7, new PluginResultDispatcher(activity.manager, 2));
        activity.manager.requestPermissions(new PluginHandle(activity.manager, new Plugin()), invoke, "permissionsDone", permissions);
        return invoke;
    }

    @Test
    public void startShowsThePageWithTheScannerPlugin() {
        // The WebView is expected to be the first child of the content frame and the same object
        // the plugin holds.
        assertSame(activity.webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity.webView, plugin.webView);
    }

    @Test
    public void permissionResultStoresStatesAndCallsThePlugin() {
        // Seeds a stale "denied" for CAMERA so the test can show that a granted result removes the
        // stored state instead of keeping it.
        states.edit().putString(CAMERA, "denied").apply();
        // With the rationale flag on for VIBRATE, its denial is expected to be stored as
        // "prompt-with-rationale".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(VIBRATE, true);
        Invoke invoke = request(CAMERA, VIBRATE);
        activity.onRequestPermissionsResult(0, new String[] {CAMERA, VIBRATE}, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertNull(states.getString(CAMERA, null));
        assertEquals("prompt-with-rationale", states.getString(VIBRATE, null));
        // Although VIBRATE was denied, the callback still runs exactly once with the same Invoke.
        // Only the stored states record the denial.
        assertEquals(List.of(invoke), calls);
    }

    @Test
    public void undeclaredPermissionRejectsTheCallOnThePage() {
        // The test treats RECORD_AUDIO as undeclared, so its denial rejects the call instead of
        // reaching permissionsDone, and it is still stored as "denied".
        request(CAMERA, RECORD_AUDIO);
        activity.onRequestPermissionsResult(0, new String[] {CAMERA, RECORD_AUDIO}, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("denied", states.getString(RECORD_AUDIO, null));
        assertTrue(calls.isEmpty());
        // The rejection goes to window['_7'], the callback id given in request(). The header line
        // is followed by each missing permission on its own line.
        assertEquals("window['_7'](\"Missing the following permissions in AndroidManifest.xml:\\n" + RECORD_AUDIO + "\\n\")", page());
    }

    @Test
    public void activityResultReachesThePluginOnlyThroughKindZero() {
        Intent intent = new Intent("pick");
        activity.manager.startActivityForResult(new PluginHandle(activity.manager, new Plugin()), new Invoke(1, null), "picked", intent);
        // A dispatcher built with kind 1 does not forward to the plugin, so nothing is recorded.
        // Only the result received for the launched intent reaches picked.
        new PluginResultDispatcher(activity.manager, 1).onActivityResult(new ActivityResult(Activity.RESULT_OK, null));
        assertTrue(calls.isEmpty());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent("data"));
        // The data Intent given to receiveResult arrives unchanged inside the ActivityResult.
        assertEquals("data", ((ActivityResult) calls.get(0)).data.getAction());
    }

    @Test
    public void repliesReachThePage() {
        // The Long argument chooses the page callback and the constructor int comes first. For
        // example, handler 3 invoked with 4L and "ok" evaluates window['_4'](3, "ok").
        new StateChangeHandler(3, activity.manager).invoke(4L, "ok");
        assertEquals("window['_4'](3, \"ok\")", page());
        // The string is sent quoted as a JSON string, so callback 5 with "[1]" evaluates
        // window['_5']("[1]").
        new SessionUpdateCallback(5, new ChannelDeserializer(activity.manager)).invoke("[1]");
        assertEquals("window['_5'](\"[1]\")", page());
    }

    @Test
    public void sideSheetStateIsCheckedThenAppliedOrPosted() {
        SideSheetBehavior<View> behavior = new SideSheetBehavior<>();
        // States 1 and 2 are refused with IllegalArgumentException, and state 1 carries the
        // STATE_DRAGGING message. Without a view reference, an allowed state such as 3 is applied
        // at once.
        Exception error = assertThrows(IllegalArgumentException.class, () -> new StateChangeHandler(1, behavior).perform(null));
        assertEquals("STATE_DRAGGING should not be set externally.", error.getMessage());
        assertThrows(IllegalArgumentException.class, () -> new StateChangeHandler(2, behavior).perform(null));
        new StateChangeHandler(3, behavior).perform(null);
        assertEquals(3, behavior.state);
        View sheet = new View(activity);
        ((ViewGroup) activity.webView.getParent()).addView(sheet);
        // Attaching the view and setting viewRef is what sends the next state change down the
        // posted path.
        behavior.viewRef = new WeakReference<>(sheet);
        // The parent waits for a layout pass, so the state is posted
        new StateChangeHandler(5, behavior).perform(sheet);
        // The old state 3 remains until the main looper runs. Idling it then applies 5.
        assertEquals(3, behavior.state);
        shadowOf(getMainLooper()).idle();
        assertEquals(5, behavior.state);
    }

    @Test
    public void scannerIsSetUpForTheListedFormatsOnlyWithAPreview() {
        // Setup without a preview view throws, yet the vibrator is expected to be present
        // afterwards.
        assertThrows(Exception.class, () -> new CameraTaskRunnable(plugin, 0, List.of(1)).run());
        assertNotNull(plugin.vibrator);
        plugin.previewView = new View(activity);
        new CameraTaskRunnable(plugin, 0, List.of(1, 16)).run();
        // The listed formats are ORed into one mask together with 256. For List.of(1, 16) that
        // gives 256 | 1 | 16 = 273.
        assertEquals(256 | 1 | 16, plugin.scanner.options.formats);
    }

    @Test
    public void stopRemovesTheViewsAndUnbindsTheCamera() {
        ViewGroup parent = (ViewGroup) activity.webView.getParent();
        // Both views sit beside the WebView, so the child count shows whether stop removed them.
        parent.addView(plugin.previewView = new View(activity));
        parent.addView(plugin.overlayView = new View(activity));
        plugin.cameraProvider = new ProcessCameraProvider();
        plugin.cameraProvider.bound.add("preview");
        // Kind 0 with the plugin stops scanning. Only the WebView should remain, the provider is
        // unbound, and previewView is cleared.
        new UiTaskRunnable(0, plugin).run();
        assertEquals(1, parent.getChildCount());
        assertTrue(plugin.cameraProvider.bound.isEmpty());
        assertNull(plugin.previewView);
    }

    @Test
    public void loadUrlTaskLoadsThePage() {
        // Kind 5 with a WebView and a URL string loads that URL.
        new CameraTaskRunnable(activity.webView, 5, "http://localhost/").run();
        assertEquals("http://localhost/", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
