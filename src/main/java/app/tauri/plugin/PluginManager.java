package app.tauri.plugin;

import activity.HostActivity;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import app.handlers.PermissionResultHandler;

import org.json.JSONObject;

import java.util.Map;

/**
 * Joins the host activity and its plugins: e and f receive the results of the pending request,
 * and replies reach the page as calls of its callback functions.
 */
public final class PluginManager {
    public final HostActivity a;
    public RequestPermissionsCallback e;
    public ActivityResultCallback f;

    public PluginManager(HostActivity activity) {
        this.a = activity;
    }

    public void requestPermissions(PluginHandle handle, Invoke invoke, String methodName, String[] permissions) {
        e = new PermissionResultHandler(handle, invoke, methodName);
        a.requestPermissions(permissions, 0);
    }

    public void startActivityForResult(PluginHandle handle, Invoke invoke, String methodName, Intent intent) {
        f = new PermissionResultHandler(handle, methodName, invoke);
        a.startActivityForResult(intent, 0);
    }

    public static void b(PluginManager manager, long id, String message) {
        manager.send(id, JSONObject.quote(message));
    }

    public static void a(long unused, PluginManager manager, int state, long id, String data) {
        manager.send(id, state + ", " + JSONObject.quote(data));
    }

    private void send(long id, String arguments) {
        a.webView.evaluateJavascript("window['_" + id + "'](" + arguments + ")", null);
    }

    public interface ActivityResultCallback {
        void a(ActivityResult result);
    }

    public interface RequestPermissionsCallback {
        void b(Map map);
    }
}
